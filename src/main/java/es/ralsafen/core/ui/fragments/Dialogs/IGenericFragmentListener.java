package es.ralsafen.core.ui.fragments.Dialogs;

import android.support.v4.app.Fragment;

/**
 * Generic fragment listener
 */
public interface IGenericFragmentListener {

	/**
	 * Called when the fragment is attached to an activity
	 * 
	 * @param fragment
	 *            The instance of the proper fragment
	 */
	public void onFragmentAttached(Fragment fragment);

	/**
	 * Called when the fragment is detached to an activity
	 * 
	 * @param fragment
	 *            The instance of the proper fragment
	 */
	public void onFragmentDetached(Fragment fragment);

	/**
	 * Called when the fragment is resumed (visible)
	 * 
	 * @param fragment
	 *            The instance of the proper fragment
	 */
	public void onFragmentResumed(Fragment fragment);

	/**
	 * Called when the fragment is paused
	 * 
	 * @param fragment
	 *            The instance of the proper fragment
	 */
	public void onFragmentPaused(Fragment fragment);
}
