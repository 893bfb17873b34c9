/*
 * Runs the app end to end as a watch would, steered by system properties. It serves the given
 * frame, sets the last location, updates the complication, answers any permission prompt, taps
 * twice, updates the tile and writes each image under target. followUpdateRequest turns an
 * update-request broadcast into a new update. write prints either what was drawn or that nothing
 * was drawn.
 */
package si.brivemex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.wearable.complications.ComplicationData;

import com.google.android.clockwork.tiles.TileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

/**
 * The start: plays the watch for the app, out of the default test run.
 * mvn -q test -Dtest=WatchExample -Dframe=FRAME.png -Dlat=LATITUDE -Dlng=LONGITUDE [-Dgrant=false]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchExample {
    /**
     * Ids the watch would assign; the same complication id is used for the update, the prompt and
     * the taps.
     */
    private static final int COMPLICATION_ID = 1;
    private static final int TILE_ID = 1;

    @Test
    public void run() throws Exception {
        // Without a frame property the path is empty and not a regular file, so the server holds
        // no frame and answers 404.
        Watch.serveFrame(Paths.get(System.getProperty("frame", "")));
        // lat and lng are required: Double.parseDouble throws on a missing property.
        Watch.setLastLocation(Double.parseDouble(System.getProperty("lat")),
                Double.parseDouble(System.getProperty("lng")));

        System.out.println("complication: update");
        ComplicationData data = Watch.update(COMPLICATION_ID);
        // A started activity means the provider lacked the permission and opened the prompt.
        Intent prompt = shadowOf(Watch.app()).getNextStartedActivity();
        if (prompt != null) {
            // Any value but "false", including no value, grants.
            boolean grant = !"false".equals(System.getProperty("grant"));
            System.out.println("activity started: " + prompt.getComponent().getShortClassName()
                    + (grant ? ", granted" : ", refused"));
            if (grant) {
                Watch.grantLocation();
            }
            // Delivers the answer as the system would, after the grant, so the activity sees the
            // new state.
            Robolectric.buildActivity(PermissionRequestActivity.class, prompt).setup().get()
                    .onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                            new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
            // If the answer made the app request an update, the fresh data replaces what the first
            // update sent.
            data = followUpdateRequest(data);
        }
        write("complication", data == null ? null : Watch.image(data));

        if (data != null) {
            System.out.println("complication: two taps");
            Watch.tap(data.getTapAction());
            Watch.tap(data.getTapAction());
            // Two taps should turn the ring off and request an update; with null as the fallback,
            // no request means nothing is written.
            ComplicationData tapped = followUpdateRequest(null);
            write("complication-tapped", tapped == null ? null : Watch.image(tapped));
        }

        System.out.println("tile: update");
        // The tile runs with the permission as the prompt step left it.
        RadarTileProviderService tile = Robolectric.setupService(RadarTileProviderService.class);
        tile.onTileUpdate(TILE_ID);
        // Waits at most five seconds for the tile's data.
        TileData sent = Watch.await(() -> tile.sent.get(TILE_ID));
        write("tile", sent == null ? null : Watch.image(sent));
    }

    private static ComplicationData followUpdateRequest(ComplicationData data) {
        // updateRequested also clears the broadcasts, so any one request is followed once at most.
        if (!Watch.updateRequested(COMPLICATION_ID)) {
            return data;
        }
        System.out.println("update requested");
        return Watch.update(COMPLICATION_ID);
    }

    private static void write(String name, Bitmap image) throws Exception {
        if (image == null) {
            System.out.println(name + ": nothing drawn");
            return;
        }
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + ": " + image.getWidth() + "x" + image.getHeight() + " image, target/" + name + ".png");
    }
}
