/*
 * Builds a non-cancelable upgrade prompt whose message depends on a feature named in the
 * arguments, and reports either button to the listener given through setListener. The feature name
 * is read from the arguments and copied into a response bundle under the same key, so the listener
 * learns which feature led to the prompt. With no arguments or no such key the prompt speaks of
 * disabled file selection. If no listener is set, button presses only close the dialog.
 */
package es.ralsafen.core.newui.fragment.Dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import es.ralsafen.core.R;
import es.ralsafen.core.features.FeatureManager;

/**
 * The update warning of the older screens' UpdateFragmentDialog, as a support dialog.
 */
public class UpdateFragmentDialog extends DialogFragment {

	/**
	 * Only setListener fills this; the arguments do not carry it.
	 */
	private ICustomAlertDialogListener mListener = null;

	public void setListener(ICustomAlertDialogListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// valueOf throws IllegalArgumentException if the stored string names no Features constant.
		// For example, a DIALOG_SUBTYPE of "DISABLED_FIREWALL" picks the firewall message, and a
		// missing bundle gives DISABLED_FILES.
		final FeatureManager.Features subType = args != null && args.containsKey(ICustomAlertDialogListener.DIALOG_SUBTYPE)
				? FeatureManager.Features.valueOf(args.getString(ICustomAlertDialogListener.DIALOG_SUBTYPE))
				: FeatureManager.Features.DISABLED_FILES;
		// Declared final so both anonymous button listeners can capture it, and both hand the
		// listener this same bundle.
		final Bundle dataResponse = new Bundle();
		dataResponse.putString(ICustomAlertDialogListener.DIALOG_SUBTYPE, subType.name());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.label_update_to_pro);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);
		// Any Features constant without a case here leaves the dialog with a title and buttons but
		// no message.
		switch (subType) {
			case DISABLED_FILES:
				builder.setMessage(R.string.label_functionality_disabled_file_selection);
				break;
			case DISABLED_SUBTITLES:
				builder.setMessage(R.string.label_functionality_disabled_subtitles);
				break;
			case DISABLED_FIREWALL:
				builder.setMessage(R.string.label_functionality_disabled_firewall);
				break;
			case DISABLED_FUNCTIONALITY:
				builder.setMessage(R.string.label_functionality_disabled);
				break;
		}
		builder.setPositiveButton(R.string.label_update_to_pro, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null)
					mListener.onPositiveButtonClick(ICustomAlertDialogListener.AlertDialogType.UPDATE_TO_PRO, dataResponse);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null)
					mListener.onNegativeButtonClick(ICustomAlertDialogListener.AlertDialogType.UPDATE_TO_PRO, dataResponse);
			}
		});
		return builder.create();
	}
}
