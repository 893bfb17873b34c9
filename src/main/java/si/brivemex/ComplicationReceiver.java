/*
 * Turns taps on the complication into a double-tap toggle. The provider attaches the broadcast
 * built by getIntent as the tap action, and onReceive counts taps through the default shared
 * preferences. Two taps less than a second apart flip the stored "ring" flag and ask the provider
 * to redraw, and the redraw reads that flag.
 */
package si.brivemex;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.wearable.complications.ProviderUpdateRequester;

import java.util.Date;

public class ComplicationReceiver extends BroadcastReceiver {
    public static final String EXTRA_PROVIDER_COMPONENT = "si.brivemex.wear.watchface.provider.action.PROVIDER_COMPONENT";
    public static final String EXTRA_COMPLICATION_ID = "si.brivemex.wear.watchface.provider.action.COMPLICATION_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        ComponentName provider = extras.getParcelable(EXTRA_PROVIDER_COMPONENT);
        int complicationId = extras.getInt(EXTRA_COMPLICATION_ID);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // A first tap stores its time. A second tap at 10,600 ms after one at 10,000 ms is below
        // 11,000, so it toggles. Resetting "tap" to 0 makes a third tap start a new pair instead
        // of toggling again.
        long lastTap = prefs.getLong("tap", 0);
        if(new Date().getTime() < lastTap + 1000) {
            editor.putLong("tap", 0);
            // A missing flag counts as true, so the first toggle turns the ring off.
            editor.putBoolean("ring", !prefs.getBoolean("ring", true));
            editor.apply();

            ProviderUpdateRequester requester = new ProviderUpdateRequester(context, provider);
            requester.requestUpdate(complicationId);

        } else {
            editor.putLong("tap", new Date().getTime());
            editor.apply();
        }
    }

    static PendingIntent getIntent(
            Context context, ComponentName provider, int complicationId) {

        Intent intent = new Intent(context, ComplicationReceiver.class);
        intent.putExtra(EXTRA_PROVIDER_COMPONENT, provider);
        intent.putExtra(EXTRA_COMPLICATION_ID, complicationId);

        return PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }
}
