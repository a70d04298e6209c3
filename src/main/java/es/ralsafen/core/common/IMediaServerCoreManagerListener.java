/*
 * Listener with a single no-argument notification callback.
 */
package es.ralsafen.core.common;

public interface IMediaServerCoreManagerListener {
	public void onNotification() ;	
	
}
