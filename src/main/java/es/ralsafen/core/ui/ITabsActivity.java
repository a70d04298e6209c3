package es.ralsafen.core.ui;

/**
 * Implemented by activities that hold tabs, so children can ask them to change tab.
 */
public interface ITabsActivity {

	/**
	 * Allows switches between tabs
	 * @param aTab Identify a tab
	 */
	public void switchTab(int aTab);
}
