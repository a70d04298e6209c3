/*
 * Builds the non-cancelable upgrade prompt that DialogFactory creates for UPDATE_TO_PRO.
 * onCreateDialog reads a feature subtype name from the arguments and picks the message for it.
 * Both buttons send that same subtype name back through the inherited listener helpers, so the
 * caller can tell which disabled feature triggered the prompt.
 */
package es.ralsafen.core.ui.fragments.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import es.ralsafen.core.R;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.ui.views.ICustomAlertDialogListener;

/**
 * Dialog showing the update warning
 * 
 */
public class UpdateFragmentDialog extends GenericFragmentDialog {

	// Dialog type
	ICustomAlertDialogListener.AlertDialogType mType = ICustomAlertDialogListener.AlertDialogType.UPDATE_TO_PRO;
	/**
	 * Fallback subtype; onCreateDialog always overwrites it, so this value only matters before the
	 * dialog is built.
	 */
	FeatureManager.Features mSubType = FeatureManager.Features.DISABLED_FILES;

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Get arguments
		Bundle args = getArguments();

		// Get extras and subtype
		if (args.containsKey(ICustomAlertDialogListener.DIALOG_SUBTYPE)) {
			// Expects arguments to have been set, as DialogFactory does. valueOf needs the exact
			// constant name; for example, the subtitle screen passes "DISABLED_SUBTITLES", which
			// selects the subtitles message below and is echoed back on either button.
			mSubType = FeatureManager.Features.valueOf(args.getString(ICustomAlertDialogListener.DIALOG_SUBTYPE));
		} else {
			mSubType = FeatureManager.Features.DISABLED_FILES;
		}

		// Create dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getString(R.string.label_update_to_pro));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);
		// Only these four subtypes set a message; any other feature leaves the dialog with just
		// its title and buttons.
		switch (mSubType) {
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
				// Pass the subtype back to the listener
				Bundle dataResponse = new Bundle();
				dataResponse.putString(ICustomAlertDialogListener.DIALOG_SUBTYPE, mSubType.name());

				UpdateFragmentDialog.this.fireOnPositiveButtonClick(mType, dataResponse);
			}
		});

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Pass the subtype back to the listener
				Bundle dataResponse = new Bundle();
				dataResponse.putString(ICustomAlertDialogListener.DIALOG_SUBTYPE, mSubType.name());

				// Same bundle shape as the positive path, so listeners can read the subtype
				// whichever button was pressed.
				UpdateFragmentDialog.this.fireOnNegativeButtonClick(mType, dataResponse);
				UpdateFragmentDialog.this.dismiss();
			}
		});

		// Return dialog instance
		return builder.create();
	}
}
