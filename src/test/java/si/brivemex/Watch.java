package si.brivemex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;
import android.support.wearable.complications.ProviderUpdateRequester;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.clockwork.tiles.TileData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import radar.RadarServer;

/** The watch's part for the tests and WatchExample: radar server, location, bindings. */
class Watch {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Serves the frame, if the file exists, as the current one of Utils.getRadarUrl. */
    static void serveFrame(Path frame) throws Exception {
        Path folder = Files.createTempDirectory("radar");
        if (Files.isRegularFile(frame)) {
            Path file = folder.resolve(URI.create(Utils.getRadarUrl()).getPath().substring(1));
            Files.createDirectories(file.getParent());
            Files.copy(frame, file);
        }
        System.setProperty("radar.base", "http://127.0.0.1:" + RadarServer.start(folder).getAddress().getPort());
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static void setLastLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    private static RadarBackgroundComplicationProvider provider;

    /** Asks the provider, bound once for each app as the watch keeps it, and waits for what it sends. */
    static ComplicationData update(int complicationId) {
        if (provider == null || provider.getApplication() != app()) {
            provider = Robolectric.setupService(RadarBackgroundComplicationProvider.class);
        }
        ComplicationManager manager = new ComplicationManager();
        provider.onComplicationUpdate(complicationId, ComplicationData.TYPE_LARGE_IMAGE, manager);
        return await(() -> manager.received.get(complicationId));
    }

    /** Whether the app asked for an update of the complication since the last call. */
    static boolean updateRequested(int complicationId) {
        ComponentName provider = new ComponentName(app(), RadarBackgroundComplicationProvider.class);
        boolean requested = false;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            requested |= ProviderUpdateRequester.ACTION_REQUEST_UPDATE.equals(intent.getAction())
                    && provider.equals(intent.getParcelableExtra(ProviderUpdateRequester.EXTRA_PROVIDER_COMPONENT))
                    && intent.getIntArrayExtra(ProviderUpdateRequester.EXTRA_COMPLICATION_IDS)[0] == complicationId;
        }
        shadowOf(app()).clearBroadcastIntents();
        return requested;
    }

    /** Taps the complication: sends its tap action and lets the receiver run. */
    static void tap(PendingIntent tapAction) throws Exception {
        tapAction.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the value is there, for five seconds at most. */
    static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 5000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        return value.get();
    }

    static Bitmap image(ComplicationData data) {
        return ((BitmapDrawable) data.getLargeImage().loadDrawable(app())).getBitmap();
    }

    /** The tile's RemoteViews applied to its layout, as the watch shows them. */
    static Bitmap image(TileData data) {
        ImageView img = data.getRemoteViews().apply(app(), new FrameLayout(app())).findViewById(R.id.img);
        return ((BitmapDrawable) img.getDrawable()).getBitmap();
    }

    /** The test frame, decoded as the app decodes it. */
    static Bitmap frame() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(Watch.class.getResourceAsStream("/frame.png"), null, options);
    }
}
