// Stand-in for the watch's complication library, which no registry here serves: the service that
// the watch face's complication system binds and asks for data.
package android.support.wearable.complications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class ComplicationProviderService extends Service {
    /** The watch calls this when complication complicationId of the given type wants data. */
    public abstract void onComplicationUpdate(int complicationId, int type, ComplicationManager manager);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
