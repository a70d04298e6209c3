package es.ralsafen.core.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import es.ralsafen.core.R;
import es.ralsafen.core.common.Preferences;
import es.ralsafen.core.ui.fragments.Dialogs.DialogFactory;
import es.ralsafen.core.ui.fragments.Dialogs.GenericFragmentDialog;
import es.ralsafen.core.ui.views.ICustomAlertDialogListener;
import es.ralsafen.core.ui.views.IWarningDialog;
import es.ralsafen.core.ui.views.UpdateToPro;

/**
 * Lets the user edit the server name stored under PREFERENCE_SERVER_NAME. Invalid input is never
 * saved.
 */
public class ServerNameActivity extends Activity implements ICustomAlertDialogListener {

	// Log tag
	private static final String TAG = ServerNameActivity.class.getSimpleName();

	public static String SHOW_WARNING_FORMAT_DIALOG = "show_warning_format_dialog";

	// UI
	private EditText mEditServerName = null;
	private Button mButtonAccept = null;
	private Button mButtonCancel = null;
	private Button mButtonDefault = null;

	/** OnCreate */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_server_name_activity);
		
		initComponents();
	}

	private void initComponents() {
		// Get views from layout
		mEditServerName = (EditText) findViewById(R.id.editTextServerName);
		mButtonAccept = (Button) findViewById(R.id.buttonAccept);
		mButtonCancel = (Button) findViewById(R.id.buttonCancel);
		mButtonDefault = (Button) findViewById(R.id.buttonDefault);

		// Attach box listener
		mButtonAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClickedAccept();
			}
		});
		// Attach box listener
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClickedCancel();
			}
		});

		// Attach box listener
		mButtonDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClickedDefault();
			}
		});

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// When no name is stored yet, the resource default is shown.
		String serverName = prefs.getString(Preferences.PREFERENCE_SERVER_NAME,
				getResources().getString(R.string.preference_default_server_name));		
		
		mEditServerName.setText(serverName);
		
	}

	/** OnResume */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/** OnDestroy */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Validate and save the server name
	 */
	private void onButtonClickedAccept() {
		// validate trims the text, so the trimmed text is what gets saved.
		String newName = mEditServerName.getText().toString();
		if (validate(newName)) {

			// Guardar los cambios en Shared Preferences
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(Preferences.PREFERENCE_SERVER_NAME, newName.trim());
			// commit writes synchronously, so the value is stored before finish returns control to
			// the previous screen.
			editor.commit();

			this.finish();
		} else {
			// Mostramos aviso de nombre inválido
			showWarningDialog();
		}
	}

	private void onButtonClickedCancel() {
		this.finish();
	}

	private void onButtonClickedDefault() {
		// This uses R.string.server_name, not the preference default shown at startup. The field
		// is only filled here; nothing is saved until Accept.
		mEditServerName.setText(getString(R.string.server_name));
	}

	/**
	 * The input is accepted only if, after trimming, it is 4 to 11 ASCII letters. For example
	 * "Living" passes, while "TV1", "my tv" and "abc" fail. Null gives false.
	 */
	private boolean validate(String aText) {
		boolean value = false;
		String temp = null;
		if (aText != null) {
			temp = aText.trim();
		}

		// Validamos: no vacio, y dentro de lo validos: solo letras del abecedario y
		// longitud entre 4 y 11
		if ((temp != null) && (temp.length() > 3) && (temp.length() < 12) 
				&& (temp.matches("^[a-zA-Z]+$"))) {
			value = true;
		}
		return value;
	}

	/**
	 * Show fragment dialog
	 * 
	 * @param alertDialogType
	 *            , aplication alert dialog type
	 */
	protected void showFragmentDialog(AlertDialogType alertDialogType, Bundle arguments) {
		// Choose and display fragment dialog for dialogType
		FragmentManager fragmentManager = getFragmentManager();

		// Get the dialog referent to dialogType
		Fragment fragmentByTag = fragmentManager.findFragmentByTag(alertDialogType.name());

		// If the dialog is not already on the activity, chose fragement dialog
		if (fragmentByTag == null) {
			// Create the dialog fragment using the dialog factory
			GenericFragmentDialog fragmentDialog = DialogFactory.getFragmentDialog(alertDialogType, arguments, this);
			// Add transaction to show the dialogs
			fragmentDialog.show(fragmentManager, alertDialogType.name());
		}
	}

	@Override
	public void onPositiveButtonClick(AlertDialogType aType, Bundle aData) {
		switch (aType) {
		case UPDATE_TO_PRO:
			UpdateToPro.update(this);
			break;
		default:
			break;
		}

	}

	@Override
	public void onNegativeButtonClick(AlertDialogType aType, Bundle aData) {
		switch (aType) {
		case UPDATE_TO_PRO:
			break;
		default:
			break;
		}
	}

	/**
	 * Show invalid server name warning to user
	 */
	private void showWarningDialog() {
		// Show the warning unless the disclaimer checkbox preference is set
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The warning is shown only while this preference is false. When it is true, an invalid
		// name is silently rejected and the activity stays open.
		boolean isDisclaimerCheckBox = prefs.getBoolean(Preferences.PREFERENCE_SHOW_DISCLAIMER_CHECKBOX,
				getResources().getBoolean(R.bool.preference_default_show_disclaimer_check_box));
		if (!isDisclaimerCheckBox) {
			Bundle arguments = new Bundle();
			arguments.putString(ICustomAlertDialogListener.DIALOG_SUBTYPE, IWarningDialog.SubType.SERVER_NAME_FORMAT.name());
			showFragmentDialog(AlertDialogType.WARNING, arguments);
		}
	}

}
