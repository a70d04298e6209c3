package es.ralsafen.core.ui.fragments.Dialogs;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import es.ralsafen.core.ui.views.ICustomAlertDialogListener;

public class GenericFragmentDialog extends DialogFragment {
	protected ICustomAlertDialogListener mListener = null;

	/**
	 * Set widget listener
	 * 
	 * @param listener
	 *            Widget listener
	 */
	public void setListener(ICustomAlertDialogListener listener) {
		mListener = listener;
	}

	/**
	 * Helper method for firing alert dialog events
	 * 
	 * @param type
	 *            Dialog type
	 * @param data
	 *            Data to pass to the listener
	 */
	protected void fireOnPositiveButtonClick(ICustomAlertDialogListener.AlertDialogType type, Bundle data) {
		// The null check makes clicks a no-op when no listener is set, for example after
		// recreation.
		if (mListener != null)
			mListener.onPositiveButtonClick(type, data);
	}

	/**
	 * Helper method for firing alert dialog events
	 * 
	 * @param type
	 *            Dialog type
	 * @param data
	 *            Data to pass to the listener
	 */
	protected void fireOnNegativeButtonClick(ICustomAlertDialogListener.AlertDialogType type, Bundle data) {
		if (mListener != null)
			mListener.onNegativeButtonClick(type, data);
	}

	/**
	 * Override DialogFragment show method so the dialog is added through a transaction committed allowing state loss
	 * 
	 * @param manager
	 * @param tag
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		// Replaces the default show so that calling it after onSaveInstanceState does not throw.
		// The dialog may then be lost if state is restored.
		FragmentTransaction ft = manager.beginTransaction();

		// Commit allowing state loss so showing does not fail once the host activity has saved its state
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}
}
