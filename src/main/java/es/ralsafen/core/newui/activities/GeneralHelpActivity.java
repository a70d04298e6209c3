/*
 * Hosts a tree of help screens in one container: a root list, three topic selectors and single
 * help items. Fragments report the chosen IHelpItem through onHelpItemSelected, which picks the
 * screen to show. Every select method replaces the container's content with a new fragment. All
 * screens but the root are pushed on the back stack, so back walks up the tree and, from the root,
 * closes the activity. The home key is mapped to the same back step.
 */
package es.ralsafen.core.newui.activities;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import es.ralsafen.core.R;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.newui.fragment.FragmentEventListener;
import es.ralsafen.core.newui.fragment.help.FragmentFileManagerScreensSelectorHelp;
import es.ralsafen.core.newui.fragment.help.FragmentFirewallScreensSelectorHelp;
import es.ralsafen.core.newui.fragment.help.FragmentGeneralHelp;
import es.ralsafen.core.newui.fragment.help.FragmentHelpEventListener;
import es.ralsafen.core.newui.fragment.help.FragmentHelpItem;
import es.ralsafen.core.newui.fragment.help.FragmentSettingsScreensSelectorHelp;
import es.ralsafen.core.newui.help.IHelpItem;

public class GeneralHelpActivity extends AppCompatActivity implements FragmentEventListener,
                                                                      FragmentHelpEventListener
{
    private static final String TAG = RemoteDeviceSettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_general_help);
        rootLayout = (ConstraintLayout) findViewById(R.id.rootLayout);

        // The root help screen is not put on the back stack, so pressing back from it closes the
        // activity. Only on a fresh start: after recreation the fragment manager restores the
        // screen that was shown.
        if (savedInstanceState == null) {
            this.selectGeneralHelpFragment();
        }
    }

    ConstraintLayout rootLayout = null;

    protected void selectGeneralHelpFragment()
    {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        FragmentGeneralHelp fragment = new FragmentGeneralHelp();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // replace removes whatever fragment the container holds, so only one help screen is
        // attached at a time; the class's simple name serves as its tag.
        transaction.replace(R.id.fragment,
                            fragment,
                            FragmentGeneralHelp.class.getSimpleName());
        transaction.commit();
    }

    protected void selectFileManagerScreensHelpFragment()
    {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        FragmentFileManagerScreensSelectorHelp fragment = new FragmentFileManagerScreensSelectorHelp();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        transaction.replace(R.id.fragment,
                            fragment,
                            FragmentFileManagerScreensSelectorHelp.class.getSimpleName());
        // The entry is named by the same simple name, so back from this selector returns to the
        // screen that opened it.
        transaction.addToBackStack(FragmentFileManagerScreensSelectorHelp.class.getSimpleName());
        transaction.commit();
    }

    protected void selectSettingsScreensHelpFragment()
    {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        FragmentSettingsScreensSelectorHelp fragment = new FragmentSettingsScreensSelectorHelp();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        transaction.replace(R.id.fragment,
                            fragment,
                            FragmentSettingsScreensSelectorHelp.class.getSimpleName());
        transaction.addToBackStack(FragmentSettingsScreensSelectorHelp.class.getSimpleName());
        transaction.commit();
    }

    protected void selectFirewallScreensHelpFragment()
    {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        FragmentFirewallScreensSelectorHelp fragment = new FragmentFirewallScreensSelectorHelp();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        transaction.replace(R.id.fragment,
                            fragment,
                            FragmentFirewallScreensSelectorHelp.class.getSimpleName());
        transaction.addToBackStack(FragmentFirewallScreensSelectorHelp.class.getSimpleName());
        transaction.commit();
    }

    protected void selectHelpFragmentItem(IHelpItem item)
    {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        FragmentHelpItem fragment = new FragmentHelpItem();
        Bundle args = new Bundle();
        // The item travels as a Parcelable under "HELP_ITEM", so IHelpItem must be a Parcelable
        // type for this call to compile.
        args.putParcelable("HELP_ITEM", item);
        fragment.setArguments(args);
        // Every item shares the tag and back-stack name "HelpItem", so entries for different items
        // cannot be told apart by name.
        transaction.replace(R.id.fragment,
                            fragment,
                            "HelpItem");
        transaction.addToBackStack("HelpItem");
        transaction.commit();
    }

    /**
     * Empty: disabled features trigger nothing from the help screens.
     */
    @Override
    public void onFeatureDisabled(FeatureManager.Features feature)
    {
    }

    /**
     * Empty: a finish request from a fragment does not close this activity.
     */
    @Override
    public void onFinish(Bundle param)
    {
    }

    @Override
    public void onHelpItemSelected(IHelpItem item)
    {
        // Worked cases: an item with id FIREWALL_SCREENS opens the firewall selector. VIDEO_HELP,
        // LEGAL_AGREEMENT and any other id all end in selectHelpFragmentItem, so the two explicit
        // cases act the same as default. A null item throws here.
        switch (item.getId())
        {
        case SETTINGS_SCREENS:
            this.selectSettingsScreensHelpFragment();
            break;
        case FILE_MANAGER_SCREENS:
            this.selectFileManagerScreensHelpFragment();
            break;
        case FIREWALL_SCREENS:
            this.selectFirewallScreensHelpFragment();
            break;
        case VIDEO_HELP:
        {
            this.selectHelpFragmentItem(item);
        }
            break;

        case LEGAL_AGREEMENT:
        {
            this.selectHelpFragmentItem(item);
        }
            break;
        default:
            this.selectHelpFragmentItem(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_HOME:
            // Home acts as a back step: it pops the last help screen, or closes the activity from
            // the root.
            this.onBackPressed();
            break;
        }
        // The key still goes to the superclass afterwards, so the return value is the default
        // handling's.
        return super.onKeyDown(keyCode, event);
    }
}
