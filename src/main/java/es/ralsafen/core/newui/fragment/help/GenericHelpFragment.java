/*
 * Base for the help list fragments that holds the host activity as a FragmentHelpEventListener
 * while attached, so subclasses can report a selected help item.
 */
package es.ralsafen.core.newui.fragment.help;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import es.ralsafen.core.newui.fragment.GenericFragment;

public class GenericHelpFragment extends GenericFragment {

    FragmentHelpEventListener fragmentHelpEventListener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity instanceof FragmentHelpEventListener){
            fragmentHelpEventListener = (FragmentHelpEventListener)activity;
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so the detached activity is not kept; subclasses check for
        // null before calling it.
        fragmentHelpEventListener = null;
        super.onDetach();
    }
}
