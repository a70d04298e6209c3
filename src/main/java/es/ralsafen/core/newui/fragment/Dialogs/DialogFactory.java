package es.ralsafen.core.newui.fragment.Dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Dialog factory of the newer screens, which show their dialogs through the support fragment
 * manager.
 */
public class DialogFactory {

	/**
	 * @throws IllegalArgumentException If there is no dialog for that type
	 */
	public static DialogFragment getFragmentDialog(ICustomAlertDialogListener.AlertDialogType type, Bundle args,
			ICustomAlertDialogListener listener) throws IllegalArgumentException {
		// Only UPDATE_TO_PRO has a dialog. The listener and arguments are handed over before the
		// fragment is shown.
		switch (type) {
			case UPDATE_TO_PRO:
				UpdateFragmentDialog dialog = new UpdateFragmentDialog();
				dialog.setListener(listener);
				dialog.setArguments(args);
				return dialog;
			default:
				// Every other type is refused here rather than returning null.
				throw new IllegalArgumentException("There is no dialog for: " + type.name());
		}
	}
}
