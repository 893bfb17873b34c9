/*
 * Builds the radar frame URL for the current time and maps a latitude/longitude pair onto that
 * frame's pixel grid. It then cuts the largest square centred on that pixel and can draw a
 * location marker over it.
 */
package si.brivemex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils {

    private static final int RADAR_WIDTH = 596;
    private static final int RADAR_HEIGHT = 377;

    public static String getRadarUrl() {
        long t = new Date().getTime();
        t-= 5 * 60 * 1000;
        // Steps back five minutes, then down to a ten-minute mark. At 12:34 UTC this gives 12:29
        // and then 12:20, so the path ends in /12/20/0.png.
        t-= t % (10 * 60 * 1000);
        SimpleDateFormat pathFormat = new SimpleDateFormat("yyyy/MM/dd/HH/mm");
        pathFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The system property radar.base points the frames at another server, such as a stand-in.
        return System.getProperty("radar.base", "https://weather-radar.example") + "/data/radar/v1/" + pathFormat.format(new Date(t)) + "/0.png";
    }

    public static int[] getPosition(double lat, double lng) {
        int[] pos = new int[2];
        // Maps the longitude span 11.267–19.624 linearly onto 0–596 px and the latitude span onto
        // 377–0 px, with north at the top. Longitude 15.4455 gives x 298, and latitude 49.7525
        // gives y 188 after truncation.
        pos[0] = (int)((lng - 11.267) / (19.624-11.267) * RADAR_WIDTH);
        pos[1] = (int)(RADAR_HEIGHT-(lat - 48.047) / (51.458-48.047) * RADAR_HEIGHT);
        return pos;
    }

    public static Bitmap createSquaredBitmap(Bitmap srcBmp, int x, int y, boolean ring) {
        Log.d("pocasi", "centerX=" + x);
        Log.d("pocasi", "centerY=" + y);
        int maxHeight;
        if (y < RADAR_HEIGHT/2) {
            maxHeight = 2 * y;
        } else {
            maxHeight = 2 * (RADAR_HEIGHT-y);
        }
        int maxWidth;
        if (x < RADAR_WIDTH/2) {
            maxWidth = 2 * x;
        } else {
            maxWidth = 2 * (RADAR_WIDTH-x);
        }
        // The square's half side is the distance to the nearest edge, which keeps the point at the
        // centre. For x 298 and y 188 the size is min(378, 596) = 378, and the frame is drawn at
        // offset (-109, 1). The point must lie inside the frame, or size is not positive.
        int size = Math.min(maxHeight, maxWidth);
        Log.d("pocasi", "maxHeight=" + maxHeight);
        Log.d("pocasi", "maxWidth=" + maxWidth);
        Log.d("pocasi", "size=" + size);
        int halfSize = size/2;
        int dx = -(x - halfSize);
        int dy = -(y - halfSize);

        Bitmap dest = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(srcBmp, dx, dy, null);

        if(ring) {
            Paint paint = new Paint();
            paint.setStrokeWidth(1);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.argb(160, 0x88, 0x88, 0x88));
            // Draws a translucent grey circle of radius 100 px around the centre, then a white dot
            // with a smaller blue dot on top marking the location.
            canvas.drawCircle(halfSize, halfSize, 100, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawCircle(halfSize, halfSize, 5, paint);
            paint.setColor(Color.parseColor("#2A93EE"));
            canvas.drawCircle(halfSize, halfSize, 3.5f, paint);
        }

        return dest;
    }
}
