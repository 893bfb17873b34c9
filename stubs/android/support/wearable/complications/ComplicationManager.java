// Stand-in for the watch's complication library: the watch face's end of updateComplicationData,
// which keeps the latest data sent for each complication id.
package android.support.wearable.complications;

import java.util.HashMap;
import java.util.Map;

public class ComplicationManager {
    public final Map<Integer, ComplicationData> received = new HashMap<>();

    public void updateComplicationData(int complicationId, ComplicationData data) {
        received.put(complicationId, data);
    }
}
