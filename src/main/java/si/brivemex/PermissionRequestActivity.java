/*
 * Asks for coarse location on behalf of the complication provider. The provider starts this
 * activity with the same provider and complication extras that ComplicationReceiver uses. When the
 * user grants the permission, the activity asks for that complication to be refreshed so the
 * provider runs again with the permission in place. It closes whether or not the permission was
 * granted.
 */
package si.brivemex;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.wearable.complications.ProviderUpdateRequester;

import androidx.core.app.ActivityCompat;

public class PermissionRequestActivity extends Activity {
    ComponentName provider;
    int complicationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle intentExtras = getIntent().getExtras();
        provider = intentExtras.getParcelable(ComplicationReceiver.EXTRA_PROVIDER_COMPONENT);
        complicationId = intentExtras.getInt(ComplicationReceiver.EXTRA_COMPLICATION_ID);

        ActivityCompat.requestPermissions(
                this,
                new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);

        // An empty result array means the request was interrupted, and it is treated like a
        // denial.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            ProviderUpdateRequester requester = new ProviderUpdateRequester(this, provider);
            requester.requestUpdate(complicationId);
        }
        finish();
    }
}
