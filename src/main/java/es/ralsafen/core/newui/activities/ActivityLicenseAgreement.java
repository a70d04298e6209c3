/*
 * Shows the license agreement layout and answers every fragment callback with an empty body.
 * Accepting, rejecting, a disabled feature or a finish request therefore changes nothing in this
 * activity.
 */
package es.ralsafen.core.newui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import es.ralsafen.core.R;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.newui.fragment.FragmentEventListener;
import es.ralsafen.core.newui.fragment.license.FragmentLicenseListener;

public class ActivityLicenseAgreement extends AppCompatActivity implements FragmentLicenseListener,
                                                                           FragmentEventListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // No fragment transaction runs here; the screen content comes from this layout alone.
        setContentView(R.layout.new_activity_license_agreement);
    }

    @Override
    public void onAgreementRejected(Bundle data)
    {
    }

    @Override
    public void onAgreementAccepted(Bundle data)
    {
    }

    @Override
    public void onFeatureDisabled(FeatureManager.Features feature)
    {
    }

    @Override
    public void onFinish(Bundle extra)
    {
    }
}
