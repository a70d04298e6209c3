/*
 * Marks the listener type for the server settings fragment and adds no members of its own.
 */
package es.ralsafen.core.ui.fragments.settings;

import es.ralsafen.core.ui.fragments.Dialogs.IGenericFragmentListener;

public interface IServerSettingsFragmentListener extends IGenericFragmentListener {

}
