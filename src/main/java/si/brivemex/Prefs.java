/*
 * Mirrors the last known location, its save time and the ring flag from the default shared
 * preferences, and holds the fused location client both radar services use for new fixes. The
 * constructor loads the stored values; callers read the public fields, call load again to see
 * values written elsewhere, and call save to store a new fix stamped with the current time.
 */
package si.brivemex;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import java.util.Date;

public class Prefs {
    private SharedPreferences mSharedPreferences;
    public FusedLocationProviderClient fusedLocationClient;

    public long timestamp;
    public double latitude;
    public double longitude;
    public boolean ring;

    public Prefs(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        load();
    }

    boolean hasLocation() {
        // Both coordinates default to 0 when nothing has been saved, so a 0 in either counts as no
        // location.
        return latitude != 0 && longitude != 0;
    }

    boolean isLocationFresh() {
        // 1000 * 60 * 30 is 30 minutes in milliseconds; a timestamp of 0 is never fresh.
        return new Date().getTime() < timestamp + 1000 * 60 * 30;
    }

    public void load() {
        try {
            // If the stored "timestamp" cannot be read as a long, the catch drops the key so later
            // loads succeed and treats the location as stale.
            timestamp = mSharedPreferences.getLong("timestamp", 0);
        } catch (Exception e) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove("timestamp");
            editor.apply();
            timestamp = 0;
        }

        // Coordinates are stored as strings because shared preferences have no double type; the
        // "0.0" default leaves hasLocation false.
        latitude = Double.parseDouble(mSharedPreferences.getString("latitude", "0.0"));
        longitude = Double.parseDouble(mSharedPreferences.getString("longitude", "0.0"));
        ring = mSharedPreferences.getBoolean("ring", true);
    }

    public void save(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The assignment inside the call keeps the field and the stored value identical.
        editor.putLong("timestamp", timestamp = new Date().getTime());
        editor.putString("latitude", Double.toString(latitude));
        editor.putString("longitude", Double.toString(longitude));
        editor.apply();
    }
}
