/*
 * Checks Prefs against the app's default shared preferences. A saved location is stored as text
 * and read back by a new Prefs, and a timestamp of the wrong type is dropped. Freshness and
 * presence of a location follow fixed rules.
 */
package si.brivemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    /**
     * The same store Prefs writes to, read directly to see the raw keys.
     */
    private final SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(Watch.app());

    @Test
    public void savedLocationLoadsBackFromItsTextAndIsFresh() {
        Location location = new Location("network");
        location.setLatitude(46.0569);
        location.setLongitude(14.5058);
        Prefs saved = new Prefs(Watch.app());
        saved.save(location);
        assertTrue(saved.isLocationFresh());

        // The latitude is stored as a string, not as a double.
        assertEquals("46.0569", stored.getString("latitude", null));
        Prefs prefs = new Prefs(Watch.app());
        assertEquals(46.0569, prefs.latitude, 0);
        assertEquals(14.5058, prefs.longitude, 0);
        assertTrue(prefs.isLocationFresh());
    }

    @Test
    public void timestampOfAnotherTypeIsDroppedAndTheLocationIsStale() {
        // A string where a long timestamp belongs; Prefs must reject it and remove the key rather
        // than fail.
        stored.edit().putString("timestamp", "12:00").apply();

        Prefs prefs = new Prefs(Watch.app());
        assertEquals(0, prefs.timestamp);
        assertFalse(stored.contains("timestamp"));
        assertFalse(prefs.isLocationFresh());
    }

    @Test
    public void freshForThirtyMinutes() {
        Prefs prefs = new Prefs(Watch.app());
        // 29 minutes back lies inside the 30-minute window, and 31 lies past it.
        prefs.timestamp = new Date().getTime() - 29 * 60 * 1000;
        assertTrue(prefs.isLocationFresh());
        prefs.timestamp = new Date().getTime() - 31 * 60 * 1000;
        assertFalse(prefs.isLocationFresh());
    }

    @Test
    public void aCoordinateOfZeroIsUnset() {
        Prefs prefs = new Prefs(Watch.app());
        // Either coordinate at zero counts as no location, so a point on the equator or the prime
        // meridian reads as unset.
        prefs.latitude = 46.0569;
        assertFalse(prefs.hasLocation());
        prefs.longitude = 14.5058;
        assertTrue(prefs.hasLocation());
        prefs.latitude = 0;
        assertFalse(prefs.hasLocation());
    }
}
