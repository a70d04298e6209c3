package es.ralsafen.core.ui.fragments.Dialogs;

import android.os.Bundle;

import es.ralsafen.core.ui.views.ICustomAlertDialogListener;

/**
 * Simple dialog factory
 * 
 */
public class DialogFactory {

	/**
	 * Get the proper dialog based on the type
	 * 
	 * @param type
	 *            Dialog tye
	 * @param args
	 *            Arguments for dialog
	 * @param listener
	 *            Listener will be notified of every button click
	 * @return Returns the final dialog
	 * @throws IllegalArgumentException
	 *             If there is no dialog for that type
	 */
	public static GenericFragmentDialog getFragmentDialog(ICustomAlertDialogListener.AlertDialogType type, Bundle args,
			ICustomAlertDialogListener listener) throws IllegalArgumentException {

		GenericFragmentDialog dialog;

		// Create dialog based on our type
		switch (type) {
			// Every type handled elsewhere needs a case here, or creating its dialog throws.
			case UPDATE_TO_PRO:
				dialog = new UpdateFragmentDialog();
				break;

			case NEED_TO_RESTART:
				dialog = new NeedToRestartServerFragmentDialog();
				break;

			case NEED_TO_REFRESH_CLIENTS:
				dialog = new NeedToRefreshFragmentDialog();
				break;
			case WARNING:
				dialog = new WarningFragmentDialog();
				break;
			default:
				throw new IllegalArgumentException("There is no dialog for: " + type.name());
		}

		// Prepare dialog for showing
		dialog.setListener(listener);
		// The listener is held only as a field and is not saved in the arguments, so a dialog
		// recreated by the system has a null listener and its button clicks reach no one.
		dialog.setArguments(args);

		return dialog;
	}
}
