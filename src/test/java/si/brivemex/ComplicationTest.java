/*
 * Drives the complication provider through Robolectric as the watch would. Each test serves the
 * test frame from a local server, grants or withholds coarse location, asks for an update through
 * Watch and checks the image, the tap action or the broadcasts that follow. The permission tests
 * go through prompt, which leaves PermissionRequestActivity built and waiting for a result. The
 * tap test keeps one bound provider across updates, so the ring setting in Prefs carries from the
 * taps into the next image.
 */
package si.brivemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;

import com.android.volley.NetworkDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Paths;

/** The complication's jobs: the radar image, the permission prompt and the double tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComplicationTest {
    /**
     * The only permission the prompt may request, compared as a whole array.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each test gets a fresh server and the frame is published under
        // the radar URL for the current time.
        Watch.serveFrame(Paths.get("src/test/resources/frame.png"));
    }

    @Test
    public void sendsTheRadarAroundTheLocationWithATapActionForTheReceiver() {
        Watch.grantLocation();
        // 50.0, 14.0 lies at (194, 161) of the frame; the top edge is nearest, so the square is 322 px.
        Watch.setLastLocation(50.0, 14.0);

        ComplicationData data = Watch.update(1);

        Bitmap image = Watch.image(data);
        assertEquals(322, image.getWidth());
        assertEquals(322, image.getHeight());
        // The centre pixel must have the colour the test expects where the ring is drawn around
        // the location.
        assertEquals(0xFF2A93EE, image.getPixel(161, 161));
        // The crop starts at x = 194 − 161 = 33, y = 0, so image point (181, 131) is frame point
        // (214, 131), clear of the ring.
        assertEquals(Watch.frame().getPixel(194 + 20, 161 - 30), image.getPixel(161 + 20, 161 - 30));
        // The tap action must target ComplicationReceiver, which counts the taps.
        assertEquals(ComplicationReceiver.class.getName(),
                shadowOf(data.getTapAction()).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void sendsNothingWithoutAnyLocation() {
        Watch.grantLocation();
        // With no last known location the provider sends nothing, so the await in Watch.update
        // runs its full five seconds and returns null.
        assertNull(Watch.update(1));
    }

    /** Asks the provider for an update without the permission and opens the prompt it starts. */
    private PermissionRequestActivity prompt() {
        // A freshly set up service with no permission granted; complication 3 is the id later
        // checked in the update request.
        Robolectric.setupService(RadarBackgroundComplicationProvider.class)
                .onComplicationUpdate(3, ComplicationData.TYPE_LARGE_IMAGE, new ComplicationManager());
        Intent started = shadowOf(Watch.app()).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), started.getComponent().getClassName());
        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class, started)
                .setup().get();
        // Building the activity from the started intent makes it request coarse location at once.
        assertArrayEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        return activity;
    }

    @Test
    public void grantingThePromptRequestsAnUpdateOfThatComplication() {
        PermissionRequestActivity activity = prompt();
        Watch.grantLocation();
        // Grants first, as the system would before delivering the result, so the activity sees the
        // new permission state.
        activity.onRequestPermissionsResult(0, LOCATION, new int[] {PackageManager.PERMISSION_GRANTED});

        // The request is a broadcast naming this provider and complication 3, so the watch asks
        // for data again now that location is allowed.
        assertTrue(Watch.updateRequested(3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingOrCancellingThePromptRequestsNone() {
        // An empty result array is what Android delivers when the request is cancelled; both cases
        // must finish the activity without an update.
        for (int[] results : new int[][] {{PackageManager.PERMISSION_DENIED}, {}}) {
            PermissionRequestActivity activity = prompt();
            activity.onRequestPermissionsResult(0, results.length == 0 ? new String[0] : LOCATION, results);

            // updateRequested clears the broadcasts, so each pass of the loop starts with none.
            assertFalse(Watch.updateRequested(3));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void doubleTapTurnsTheRingOffAndAThirdQuickTapDoesNotTurnItBack() throws Exception {
        Watch.grantLocation();
        Watch.setLastLocation(50.0, 14.0);
        PendingIntent tapAction = Watch.update(2).getTapAction();
        // Counted after the first update has bound the provider and started its request threads.
        long volleyThreads = volleyThreads();

        // A single tap only arms the double tap: no update yet, and the ring stays on.
        Watch.tap(tapAction);
        assertFalse(Watch.updateRequested(2));
        assertTrue(new Prefs(Watch.app()).ring);

        Watch.tap(tapAction);
        assertTrue(Watch.updateRequested(2));
        assertFalse(new Prefs(Watch.app()).ring);

        // A third tap right after is not counted as a new double tap, so the ring stays off.
        Watch.tap(tapAction);
        assertFalse(Watch.updateRequested(2));
        assertFalse(new Prefs(Watch.app()).ring);

        // Without the ring the centre keeps the frame's pixel, (194, 161) for this location.
        assertEquals(Watch.frame().getPixel(194, 161), Watch.image(Watch.update(2)).getPixel(161, 161));
        // The bound provider's second update starts no more request threads.
        assertEquals(volleyThreads, volleyThreads());
    }

    private static long volleyThreads() {
        // Counts live Volley dispatcher threads in the whole JVM, so it is compared before and
        // after rather than against a fixed number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
