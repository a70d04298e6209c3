package es.ralsafen.core.ui.fragments.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import es.ralsafen.core.R;
import es.ralsafen.core.ui.views.ICustomAlertDialogListener;

/**
 * Dialog informing that a server restart is required
 * 
 */
public class NeedToRestartServerFragmentDialog extends GenericFragmentDialog {

	// Dialog type
	ICustomAlertDialogListener.AlertDialogType mType = ICustomAlertDialogListener.AlertDialogType.NEED_TO_RESTART;

	/**
	 * Builds the dialog
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Create dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater adbInflater = getActivity().getLayoutInflater();

		// Use same preferences layout as our disclaimer
		final View eulaLayout = adbInflater.inflate(R.layout.layout_dialog_disclaimer_checkbox_preferences, null);

		// Use same checkbox as the disclaimer
		final CheckBox dontShowAgain = (CheckBox) eulaLayout.findViewById(R.id.skip);

		// Prepare dialog
		builder.setView(eulaLayout);
		builder.setTitle(getString(R.string.label_attention));
		// This reuses the disclaimer checkbox message as the body text.
		builder.setMessage(R.string.label_disclaimer_checkbox);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);

		// Set listener for the checkbox to save the setting right away
		dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Save the data right away
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NeedToRestartServerFragmentDialog.this.getActivity());
				SharedPreferences.Editor editor = prefs.edit();
				// The preference stores "show again", so it is the inverse of the checked box.
				editor.putBoolean("PREFERENCE_SHOW_NEED_TO_RESTART_SERVER_CHECKBOX", isChecked == false);
				editor.commit();
			}
		});

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Bundle dataResponse = new Bundle();

				NeedToRestartServerFragmentDialog.this.fireOnPositiveButtonClick(mType, dataResponse);
			}
		});

		// Return dialog instance
		return builder.create();
	}
}
