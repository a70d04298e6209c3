package es.ralsafen.core.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import es.ralsafen.core.R;
import es.ralsafen.core.ui.fragments.Dialogs.DialogFactory;
import es.ralsafen.core.ui.fragments.Dialogs.GenericFragmentDialog;
import es.ralsafen.core.ui.views.ICustomAlertDialogListener;
import es.ralsafen.core.ui.views.UpdateToPro;

/**
 * Base Activity with common menu and dialog handling.
 */
public class ParentActivity extends Activity implements ICustomAlertDialogListener
{
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	int itemId = item.getItemId();

        if (itemId == R.id.menu_update_to_pro) {
        	UpdateToPro.update(this);
        	
        } else if (itemId == R.id.menu_help) {        	
        	Intent intentRequest = new Intent(getApplicationContext(), HelpActivity.class);
        	startActivity(intentRequest);
        }
        // Returns false even when an item was handled.
        return false;
    }	
    
	/**
	 * Display dialog to request confirmation and/or information to the user.
	 * 
	 * @param alertDialogType
	 *            Type of dialog 
	 * @param arguments
	 *            Resource strings that you need to display in this fragment
	 */
    protected void showFragmentDialog(final ICustomAlertDialogListener.AlertDialogType alertDialogType, Bundle arguments) 
    {
    	// Uses the parent activity's FragmentManager, so this assumes the activity is embedded and
    	// getParent() is not null.
    	final FragmentManager fragmentManager = getParent().getFragmentManager();
    	Fragment fragment = fragmentManager.findFragmentByTag(alertDialogType.name());

		// The dialog type's name is the fragment tag, so a second request of the same type while
		// one is showing is ignored.
		if (fragment == null) {

			// TODO : Identificar que tipo de dialogo en el caso de que ya este abierto, lo cierre y abra el nuevo. Lo mas
			//		  correcto es que si ya tenemos un dialogo abierto y queremos abrir otro, el primero lo cerremos y
			//		  se cree el solicitado.

			GenericFragmentDialog fragmentDialog = DialogFactory.getFragmentDialog(alertDialogType,arguments,this);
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
		
			default:
				break;
		}		
	}
}
