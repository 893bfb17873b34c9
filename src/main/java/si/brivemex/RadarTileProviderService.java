/*
 * Fills a watch tile with the radar frame cropped around the stored location, always with the ring
 * marker, through one RemoteViews layout reused for every update. Both update and focus events set
 * the shared id field and call sendRemoteViews. sendRemoteViews draws from the stored position
 * when there is one. If that position is stale, it also fetches the last known location and calls
 * itself again with it. The tile that receives the image is whichever id the field holds when the
 * download finishes.
 */
package si.brivemex;

import android.graphics.Bitmap;
import android.location.Location;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.clockwork.tiles.TileData;
import com.google.android.clockwork.tiles.TileProviderService;
import com.google.android.gms.tasks.OnSuccessListener;

public class RadarTileProviderService extends TileProviderService {
    private Prefs prefs;
    private RequestQueue requestQueue;
    private RemoteViews remoteViews;
    /**
     * Holds the last tile id asked for. Each update or focus overwrites it, so a later request can
     * redirect an earlier download's result.
     */
    int id;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = new Prefs(this);
        remoteViews = new RemoteViews(getPackageName(), R.layout.tile);
        requestQueue = Volley.newRequestQueue(this);
    }

    /**
     * Sends fresh content for the tile unless the id is only used for dummy data.
     *
     * @param tileId the id of the tile being updated
     */
    @Override
    public void onTileUpdate(int tileId) {
        // Ids for dummy data are skipped, so no download starts for them.
        if (!isIdForDummyData(tileId)) {
            id = tileId;
            sendRemoteViews();
        }
    }

    /**
     * Sends fresh content for the tile that got the focus.
     *
     * @param tileId the id of the tile being updated
     */
    @Override
    public void onTileFocus(int tileId) {
        super.onTileFocus(tileId);

        id = tileId;
        sendRemoteViews();
    }

    private void sendRemoteViews() {
        if(prefs.hasLocation()) {
            // Without a stored location no image is requested, but the location branch below can
            // still fetch one and retry.
            ImageRequest request = new ImageRequest(Utils.getRadarUrl(),
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            int[] pos = Utils.getPosition(prefs.latitude, prefs.longitude);
                            Bitmap square = Utils.createSquaredBitmap(bitmap, pos[0], pos[1], true);
                            remoteViews.setImageViewBitmap(R.id.img, square);
                            TileData.Builder builder = new TileData.Builder().setRemoteViews(remoteViews);
                            sendData(id, builder.build());
                        }
                    }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
            requestQueue.add(request);
        }
        if(!prefs.isLocationFresh()) {
            prefs.fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if(location != null) {
                                prefs.save(location);
                                // The repeat call downloads the frame again, this time cropped
                                // around the new fix.
                                sendRemoteViews();
                            }
                        }
                    });
        }
    }
}
