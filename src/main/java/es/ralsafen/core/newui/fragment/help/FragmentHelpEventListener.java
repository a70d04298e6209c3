/*
 * Callback a host implements to learn which help item was tapped.
 */
package es.ralsafen.core.newui.fragment.help;

import es.ralsafen.core.newui.help.IHelpItem;

public interface FragmentHelpEventListener {
    void onHelpItemSelected(IHelpItem helpItem);
}
