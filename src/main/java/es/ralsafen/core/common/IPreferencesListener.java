package es.ralsafen.core.common;

/**
 * Listening of the preferences of the server
 */
public interface IPreferencesListener {
	/**
	 * Receives the full preference snapshot rather than just the changed key.
	 */
	public void onPreferencesChanged(PreferencesData data) ;
	
	public void onAdvertisementChanged(PreferencesData data) ;

}
