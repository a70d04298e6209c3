/*
 * Shows the settings of one remote device in a single properties fragment, built from the UUID and
 * pending flag in the launching intent. When the fragment reports a disabled feature, the activity
 * opens an upgrade dialog; when it asks to finish, the activity closes. Dialog buttons come back
 * through onPositiveButtonClick, where only the upgrade type leads to the upgrade flow.
 */
package es.ralsafen.core.newui.activities;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import es.ralsafen.core.R;
import es.ralsafen.core.common.SharedData;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.newui.fragment.Dialogs.DialogFactory;
import es.ralsafen.core.newui.fragment.Dialogs.ICustomAlertDialogListener;
import es.ralsafen.core.newui.fragment.FragmentEventListener;
import es.ralsafen.core.newui.fragment.firewall.RemoteDevicePropertiesFragment;
import es.ralsafen.core.ui.views.UpdateToPro;

public class RemoteDeviceSettingsActivity extends AppCompatActivity implements FragmentEventListener,
                                                                               ICustomAlertDialogListener
{
    private static final String TAG = "RemoteDeviceSettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_remote_device_settings);
        rootLayout = (ConstraintLayout) findViewById(R.id.rootLayout);

        // Runs on every create, including recreation after a configuration change, so a new
        // properties fragment replaces any one the fragment manager restored.
        this.selectPropertiesFragment();
    }

    ConstraintLayout rootLayout = null;

    protected void selectPropertiesFragment()
    {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        RemoteDevicePropertiesFragment fragment = new RemoteDevicePropertiesFragment();
        Bundle args = new Bundle();
        // Copies the intent extras into the fragment arguments; a missing UUID becomes null and a
        // missing pending flag becomes false.
        args.putString(SharedData.KEY_UUID, getIntent().getStringExtra(SharedData.KEY_UUID));
        args.putBoolean(SharedData.KEY_PENDING, getIntent().getBooleanExtra(SharedData.KEY_PENDING, false));
        fragment.setArguments(args);
        transaction.replace(R.id.fragment,
                            fragment,
                            "properties");
        transaction.commit();
    }

    @Override
    public void onFeatureDisabled(FeatureManager.Features feature)
    {
        Bundle extra = new Bundle();
        // Only the subtype differs: for example, DISABLED_FIREWALL puts "DISABLED_FIREWALL" under
        // DIALOG_SUBTYPE. Any other feature leaves the bundle empty, yet the upgrade dialog is
        // still shown.
        switch (feature)
        {
        case DISABLED_FILES:
            extra.putString(DIALOG_SUBTYPE, FeatureManager.Features.DISABLED_FILES.name());
            break;
        case DISABLED_FIREWALL:
            extra.putString(DIALOG_SUBTYPE, FeatureManager.Features.DISABLED_FIREWALL.name());
            break;
        case DISABLED_SUBTITLES:
            extra.putString(DIALOG_SUBTYPE, FeatureManager.Features.DISABLED_SUBTITLES.name());
            break;
        case DISABLED_FUNCTIONALITY:
            extra.putString(DIALOG_SUBTYPE, FeatureManager.Features.DISABLED_FUNCTIONALITY.name());
            break;
        default:
            break;
        }

        this.showFragmentDialog(AlertDialogType.UPDATE_TO_PRO, extra);
    }

    @Override
    public void onFinish(Bundle param)
    {
        this.finish();
    }

    protected void showFragmentDialog(AlertDialogType type, Bundle extra)
    {
        FragmentManager fm = this.getSupportFragmentManager();
        // The dialog's tag is the type name, so a second request while an UPDATE_TO_PRO dialog is
        // attached shows nothing new.
        if (fm.findFragmentByTag(type.name()) == null)
        {
            DialogFactory.getFragmentDialog(type, extra, this).show(fm, type.name());
        }
    }

    @Override
    public void onPositiveButtonClick(AlertDialogType type, Bundle extra)
    {
        switch (type)
        {
        case UPDATE_TO_PRO:
            // Only UPDATE_TO_PRO has a positive action; other types are ignored.
            UpdateToPro.update(this);
            break;
        default:
            break;
        }
    }

    /**
     * Empty: a negative click on any dialog type triggers nothing here.
     */
    @Override
    public void onNegativeButtonClick(AlertDialogType type, Bundle extra)
    {
    }
}
