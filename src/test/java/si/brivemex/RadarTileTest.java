/*
 * Drives the tile service with the test frame and location permission set up before each test. It
 * checks the image the service sends and that dummy ids are ignored.
 */
package si.brivemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarTileTest {
    private RadarTileProviderService tile;

    @Before
    public void setUp() throws Exception {
        Watch.grantLocation();
        Watch.serveFrame(Paths.get("src/test/resources/frame.png"));
        tile = Robolectric.setupService(RadarTileProviderService.class);
    }

    @Test
    public void sendsTheRadarAroundTheLocationWithTheRing() {
        Watch.setLastLocation(50.0, 14.0);

        tile.onTileUpdate(7);

        // Same crop as the complication: a 322-pixel square with the ring at its centre.
        Bitmap image = Watch.image(Watch.await(() -> tile.sent.get(7)));
        assertEquals(322, image.getWidth());
        assertEquals(0xFF2A93EE, image.getPixel(161, 161));
    }

    @Test
    public void sendsNothingWithoutALocationOrForDummyData() {
        tile.onTileUpdate(7);
        // Without a location nothing is sent, so await gives up after five seconds and returns
        // null.
        assertNull(Watch.await(() -> tile.sent.get(7)));

        Watch.setLastLocation(50.0, 14.0);
        // A negative id is the preview's dummy data; idling the main looper lets any queued work
        // run, and still no location gets saved.
        tile.onTileUpdate(-1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new Prefs(Watch.app()).hasLocation());
    }
}
