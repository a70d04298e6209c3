/*
 * Receives start, stop and failure reports from each sub-service, told apart by the Service enum.
 */
package es.ralsafen.core.net.services;

public interface IMediaServerServiceListener {
	public enum Service {UPNP, HTTP}
	public void onServiceStarted(Service service);
	public void onServiceStoped(Service service);
	public void onServiceException(Service service, Exception e);
}
