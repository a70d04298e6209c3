/*
 * Shows the license agreement screen and, on creation, applies the stored analytics privacy
 * consent to Firebase collection. The screen's fragments report back through listener callbacks:
 * acceptance opens the main activity and closes this one, while rejection only closes it.
 */
package es.alvato.newui.activities.license;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.ralsafen.core.common.Preferences;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.newui.fragment.FragmentEventListener;
import es.ralsafen.core.newui.fragment.license.FragmentLicenseListener;
import es.alvato.R;
import es.alvato.newui.activities.MainActivity;

public class ActivityLicenseAgreement  extends AppCompatActivity implements FragmentLicenseListener, FragmentEventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.new_activity_license_agreement);

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        // The stored consent falls back to a resource default when no preference is saved;
        // matching ignores case, and a value equal to neither the enable nor the disable string
        // leaves the collection setting unchanged.
        String newConsentStatus =
                sharedPreferences.getString(
                        Preferences.PREFERENCE_FIREBASE_PRIVACY_CONSENT,
                        getString(R.string.preference_default_firebase_privacy_consentStatus));

        if (newConsentStatus.equalsIgnoreCase(getString(R.string.firebase_privacy_consent_status_enable))) {
            //Enable analytics
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(Boolean.TRUE);
        } else if (newConsentStatus.equalsIgnoreCase(getString(R.string.firebase_privacy_consent_status_disable))) {
            //Disable analytics
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(Boolean.FALSE);
        }

    }

    @Override
    public void onAgreementAccepted(Bundle bundle) {
        //Start main activity
        Intent intent = new Intent(ActivityLicenseAgreement.this, MainActivity.class);
        startActivity(intent);
        // Finishing here removes this activity from the back stack, so Back from the main activity
        // does not return to the agreement.
        finish();
    }

    @Override
    public void onAgreementRejected(Bundle bundle) {
        finish();
    }

    /**
     * Both remaining callbacks take no action on this screen.
     */
    @Override
    public void onFinish(Bundle bundle) {

    }

    @Override
    public void onFeatureDisabled(FeatureManager.Features feature) {

    }
}
