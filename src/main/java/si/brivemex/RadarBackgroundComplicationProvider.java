/*
 * Supplies a complication whose large image is the current radar frame, cropped around the
 * device's stored location. onComplicationUpdate checks the location permission and hands off to
 * PermissionRequestActivity when it is missing. Otherwise it draws from the stored position and
 * fetches a newer fix when the stored one is stale. Drawing downloads the frame through a Volley
 * queue that lives from onCreate to onDestroy, and the tap action is the ComplicationReceiver
 * broadcast that toggles the ring overlay. The last complication id, type and manager are kept in
 * fields so the asynchronous location callback can redraw the same complication.
 */
package si.brivemex;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.location.Location;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;
import android.support.wearable.complications.ComplicationProviderService;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Complication provider that shows the radar image around the last known location
 * as the large image of a complication.
 */
public class RadarBackgroundComplicationProvider extends ComplicationProviderService {
    private ComponentName thisProvider;
    Prefs prefs;
    /**
     * Copied from the latest onComplicationUpdate call and read by the location callback in
     * getLastLocation.
     */
    int complicationId;
    int type;
    ComplicationManager manager;
    RequestQueue queue;

    @Override
    public void onCreate() {
        super.onCreate();

        thisProvider = new ComponentName(this, getClass());
        prefs = new Prefs(this);
        queue = Volley.newRequestQueue(this);
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatchers so no further queued downloads are processed once the
        // service is destroyed.
        queue.stop();
        super.onDestroy();
    }

    /*
     * Refreshes the complication; asks for the location permission first if it is missing.
     */
    @Override
    public void onComplicationUpdate(int complicationId, int type, ComplicationManager manager) {
        Log.d("pocasi", "onComplicationUpdate()");
        // ComplicationReceiver may have toggled the stored ring since the last update.
        prefs.load();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            // With a stale but present location the complication is drawn twice: now with the
            // stored position, and again once a new fix arrives.
            if(!prefs.isLocationFresh()) {
                getLastLocation();
            }
            if(prefs.hasLocation()) {
                updateComplication(complicationId, type, manager);
            }

            this.complicationId = complicationId;
            this.type = type;
            this.manager = manager;

        } else {
            // The activity gets the same extras as the tap broadcast, so it can ask for this
            // complication to be refreshed after the permission is granted.
            Intent intent = new Intent(this, PermissionRequestActivity.class);
            intent.putExtra(ComplicationReceiver.EXTRA_PROVIDER_COMPONENT, thisProvider);
            intent.putExtra(ComplicationReceiver.EXTRA_COMPLICATION_ID, complicationId);
            startActivity(intent);
        }
    }

    void updateComplication(int complicationId, int type, ComplicationManager manager) {
        PendingIntent pendingIntent = ComplicationReceiver.getIntent(this, thisProvider, complicationId);

        // A width and height of 0 leave the frame unscaled, and getPosition's pixel coordinates
        // depend on that. RGB_565 decodes the frame without an alpha channel.
        queue.add(new ImageRequest(Utils.getRadarUrl(),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        int[] pos = Utils.getPosition(prefs.latitude, prefs.longitude);
                        // The ring flag read here is the one ComplicationReceiver toggles.
                        Bitmap square = Utils.createSquaredBitmap(bitmap, pos[0], pos[1], prefs.ring);
                        Icon icon = Icon.createWithBitmap(square);
                        manager.updateComplicationData(complicationId, new ComplicationData.Builder(type)
                                .setLargeImage(icon)
                                .setTapAction(pendingIntent).build());}
                }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a failed download the complication keeps whatever it showed before.
                        error.printStackTrace();
                    }
                }));
    }

    void getLastLocation() {
        prefs.fusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if(location != null) {
                            prefs.save(location);
                            updateComplication(RadarBackgroundComplicationProvider.this.complicationId,
                                    RadarBackgroundComplicationProvider.this.type,
                                    RadarBackgroundComplicationProvider.this.manager);
                        }
                    }
                });
    }
}
