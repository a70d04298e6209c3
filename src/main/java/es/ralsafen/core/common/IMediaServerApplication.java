/*
 * Contract for starting or stopping the media server, directly or through async callbacks, and
 * reading its started state.
 */
package es.ralsafen.core.common;

import es.ralsafen.core.asynctask.AsyncTaskListener;

public interface IMediaServerApplication {
	public void startServer();

	public void stopServer();
	
	public void startServerAsync(AsyncTaskListener callbacks) ;

	public void stopServerAsync(AsyncTaskListener callbacks) ;

	public boolean isServerStarted();

}
