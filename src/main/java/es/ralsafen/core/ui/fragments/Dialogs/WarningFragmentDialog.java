/*
 * Shows a non-cancelable attention dialog whose message depends on a warning subtype taken from
 * the fragment arguments. Pressing OK reports the WARNING type and the subtype name to the
 * listener set through GenericFragmentDialog, so one listener can handle several kinds of warning.
 */
package es.ralsafen.core.ui.fragments.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import es.ralsafen.core.R;
import es.ralsafen.core.ui.views.ICustomAlertDialogListener;
import es.ralsafen.core.ui.views.IWarningDialog;

/**
 * Simple fragment dialog showing a warning message
 * 
 */
public class WarningFragmentDialog extends GenericFragmentDialog {

	// Dialog type and subtype
	ICustomAlertDialogListener.AlertDialogType mType = ICustomAlertDialogListener.AlertDialogType.WARNING;
	IWarningDialog.SubType mSubType = IWarningDialog.SubType.SERVER_ERROR;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//
		// Get subType from arguments
		//
		Bundle args = getArguments();

		// Get extras and subtype
		if (args.containsKey(ICustomAlertDialogListener.DIALOG_SUBTYPE)) {
			// The argument must hold the exact name of an IWarningDialog.SubType constant,
			// otherwise valueOf throws IllegalArgumentException; with no key present the dialog
			// falls back to SERVER_ERROR.
			mSubType = IWarningDialog.SubType.valueOf(args.getString(ICustomAlertDialogListener.DIALOG_SUBTYPE));
		} else {
			mSubType = IWarningDialog.SubType.SERVER_ERROR;
		}

		//
		// Create dialog builder and configure it depending on our subtype
		//
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getString(R.string.label_attention));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);
		// Subtypes not listed here leave the dialog without a message.
		switch (mSubType) {
			case SERVER_ERROR:
				builder.setMessage(R.string.message_initialization_error);
				break;
			case SERVER_NAME_FORMAT:
				builder.setMessage(R.string.label_server_name_format);
				break;
		}
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Create response with the subtype
				Bundle dataResponse = new Bundle();
				// For example, a SERVER_NAME_FORMAT warning sends back "SERVER_NAME_FORMAT" under
				// DIALOG_SUBTYPE.
				dataResponse.putString(ICustomAlertDialogListener.DIALOG_SUBTYPE, mSubType.name());

				WarningFragmentDialog.this.fireOnPositiveButtonClick(mType, dataResponse);
			}
		});

		// Return dialog instance
		return builder.create();
	}
}
