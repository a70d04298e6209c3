/*
 * Shows the license terms with accept and reject controls, as both buttons and options-menu items,
 * and records the answer in the default shared preferences under the disclaimer flag. If the
 * hosting activity implements FragmentLicenseListener, it is captured on attach, cleared on detach
 * and told of each answer. On a fresh view creation, a stored acceptance notifies that listener at
 * once, without any user action. Before inflating, the view falls back to a built-in theme when
 * the activity theme lacks a version, and the theme may supply the terms text.
 */
package es.ralsafen.core.newui.fragment.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import es.ralsafen.core.R;
import es.ralsafen.core.common.Preferences;
import es.ralsafen.core.newui.fragment.GenericFragment;

public class FragmentLicenseAgreement extends GenericFragment {

    private static final String TAG = FragmentLicenseAgreement.class.getSimpleName();

    TextView textViewLicense;
    Button buttonPositive;
    Button buttonNegative;
    Toolbar toolbar;

    protected FragmentLicenseListener fragmentLicenseListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            final int[] attrs = new int[] { R.attr.themeVersion };
            // If the theme lacks the attribute, this yields resource ID 0. Looking up a string by
            // ID 0 throws, and that is how the fallback in the catch is reached.
            TypedArray ta = getActivity().getTheme().obtainStyledAttributes(attrs);
            int themeRes = ta.getResourceId(0, 0);
            ta.recycle();

            // Throws when the current theme does not define a version, so the default theme is applied
            getResources().getString(themeRes);
        } catch (Exception e) {
            // The theme is set before the layout is inflated, so the views below pick up the
            // fallback style.
            getActivity().setTheme(R.style.MediaServerCoreTheme);
        }

        View view = inflater.inflate(R.layout.new_fragment_license_agreement, container, false);

        textViewLicense = (TextView) view.findViewById(R.id.message);

        buttonPositive = (Button) view.findViewById(R.id.buttonPositive);

        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLicenseAccepted();
            }
        });

        buttonNegative = (Button) view.findViewById(R.id.buttonNegative);

        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLicenseRejected();
            }
        });

        int resLicense;
        try {
            // The theme may supply its own terms text; if it has none or reading it throws, the
            // built-in legal agreement string is used.
            final int[] attrs = new int[] { R.attr.termsAndConditions };
            TypedArray ta = getActivity().getTheme().obtainStyledAttributes(attrs);
            resLicense = ta.getResourceId(0, R.string.new_help_message_legal_agreement);
            ta.recycle();
        } catch (Exception e) {
            resLicense = R.string.new_help_message_legal_agreement;
        }

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.new_help_item_legal_agreement));

        textViewLicense.setText(getString(resLicense));

        // This check runs only when there is no saved state, so a recreated fragment, for example
        // after rotation, does not announce acceptance again. onAttach runs before this, so the
        // listener is already set. When no value is stored, the default comes from a boolean
        // resource.
        if (savedInstanceState == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean disclaimerAccepted = prefs.getBoolean(Preferences.PREFERENCE_DISCLAIMER_ACCEPTED,
                    getResources().getBoolean(R.bool.preference_default_disclaimer_accepted));

            if (disclaimerAccepted) {
                if (fragmentLicenseListener != null) {
                    fragmentLicenseListener.onAgreementAccepted(new Bundle());
                }
            }
        }

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();

        // An activity that does not implement FragmentLicenseListener gets no agreement callbacks.
        if (activity instanceof FragmentLicenseListener) {
            fragmentLicenseListener = (FragmentLicenseListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Dropping the reference keeps later accept or reject actions from reaching an activity
        // the fragment has left.
        fragmentLicenseListener = null;

        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_license, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemAction = item.getItemId();

        if (itemAction == R.id.action_accept) {
            onLicenseAccepted();
        }
        else if (itemAction == R.id.action_cancel) {
            onLicenseRejected();
        }

        // True is returned for every item, including ones this menu does not handle, so every
        // selection is treated as consumed.
        return true;
    }

    protected void onLicenseAccepted() {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        prefs.putBoolean(Preferences.PREFERENCE_DISCLAIMER_ACCEPTED, true);
        // commit writes synchronously, so the stored flag is already true when the listener is
        // notified.
        prefs.commit();

        if (fragmentLicenseListener != null) {
            fragmentLicenseListener.onAgreementAccepted(new Bundle());
        }
    }

    protected void onLicenseRejected() {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        // Storing false rather than removing the key means the resource default no longer applies,
        // so the next fresh view creation does not notify acceptance.
        prefs.putBoolean(Preferences.PREFERENCE_DISCLAIMER_ACCEPTED, false);
        prefs.commit();

        if (fragmentLicenseListener != null) {
            fragmentLicenseListener.onAgreementRejected(new Bundle());
        }
    }
}
