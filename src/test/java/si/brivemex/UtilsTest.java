/*
 * Tests three Utils helpers under Robolectric with native graphics: the radar frame URL, the
 * mapping of latitude and longitude to map pixels, and the square crop around a map point. The
 * time zone and system property changes in the first test are restored or overridden before it
 * ends.
 */
package si.brivemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {
    private static final String PATH = "/data/radar/v1/";

    @Test
    public void radarUrlNamesTheTenMinuteMarkFiveToFifteenMinutesBackInUtc() throws Exception {
        TimeZone local = TimeZone.getDefault();
        // A zone far from UTC makes the test fail if the frame path were built from local time
        // rather than UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        try {
            // With no override, the default host is expected.
            System.clearProperty("radar.base");
            long before = new Date().getTime();
            String url = Utils.getRadarUrl();
            long after = new Date().getTime();
            assertTrue(url, url.startsWith("https://weather-radar.example" + PATH) && url.endsWith("/0.png"));

            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH/mm");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The parse reads the timestamp after the path and ignores the trailing "/0.png".
            long frame = format.parse(url.substring(url.indexOf(PATH) + PATH.length())).getTime();
            assertEquals(0, frame % (10 * 60 * 1000));
            // Taking the time before and after the call keeps the check from failing when the
            // clock moves during it.
            assertTrue(url, frame <= after - 5 * 60 * 1000 && frame > before - 15 * 60 * 1000);

            // The property replaces only the scheme and host, and the path stays the same.
            System.setProperty("radar.base", "http://127.0.0.1:1");
            assertTrue(Utils.getRadarUrl().startsWith("http://127.0.0.1:1" + PATH));
        } finally {
            TimeZone.setDefault(local);
        }
    }

    @Test
    public void positionMapsTheCornersAndTheCentreOfTheMap() {
        assertArrayEquals(new int[] {0, 0}, Utils.getPosition(51.458, 11.267));
        // The bottom-right corner maps to the full map size of 596 by 377.
        assertArrayEquals(new int[] {596, 377}, Utils.getPosition(48.047, 19.624));
        assertArrayEquals(new int[] {298, 188}, Utils.getPosition(49.7525, 15.4455));
    }

    @Test
    public void cropIsTheLargestSquareCentredOnThePoint() {
        Bitmap frame = Bitmap.createBitmap(596, 377, Bitmap.Config.ARGB_8888);
        // {x, y, size}, the nearest edge being the bottom, the right, the left and the top.
        for (int[] crop : new int[][] {{100, 300, 154}, {550, 150, 92}, {30, 40, 60}, {300, 20, 40}}) {
            frame.setPixel(crop[0], crop[1], 0xFFFF0000);
            // For {100, 300}, the bottom is 377 - 300 = 77 away, so the side is 2 × 77 = 154.
            Bitmap square = Utils.createSquaredBitmap(frame, crop[0], crop[1], false);
            assertEquals(crop[2], square.getWidth());
            assertEquals(crop[2], square.getHeight());
            assertEquals(0xFFFF0000, square.getPixel(crop[2] / 2, crop[2] / 2));
        }
        // At x = 0 the nearest edge is 0 away, so there is no square to cut and the call throws.
        assertThrows(IllegalArgumentException.class, () -> Utils.createSquaredBitmap(frame, 0, 100, false));
    }
}
