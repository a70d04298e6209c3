/*
 * Callbacks telling clients how the combined media server's state changes.
 */
package es.ralsafen.core.net.services;

public interface IMediaServerListener {
	public void onServerError();
	public void onServerStarted();
	public void onServerStarting();
	public void onServerStoped();
	public void onServerStopping();
}
