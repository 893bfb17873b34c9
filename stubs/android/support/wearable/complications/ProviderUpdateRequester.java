// Stand-in for the watch's complication library: asks the watch's complication system, by a
// broadcast, to request new data for complications of one provider.
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ProviderUpdateRequester {
    public static final String ACTION_REQUEST_UPDATE =
            "android.support.wearable.complications.ACTION_REQUEST_UPDATE";
    public static final String EXTRA_PROVIDER_COMPONENT = "provider";
    public static final String EXTRA_COMPLICATION_IDS = "complication_ids";

    private final Context context;
    private final ComponentName provider;

    public ProviderUpdateRequester(Context context, ComponentName provider) {
        this.context = context;
        this.provider = provider;
    }

    public void requestUpdate(int... complicationIds) {
        Intent intent = new Intent(ACTION_REQUEST_UPDATE);
        intent.putExtra(EXTRA_PROVIDER_COMPONENT, provider);
        intent.putExtra(EXTRA_COMPLICATION_IDS, complicationIds);
        context.sendBroadcast(intent);
    }
}
