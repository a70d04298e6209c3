/*
 * Callback that receives the UPnP service once its startup has run.
 */
package es.ralsafen.core.net.services.customupnp;

import org.jupnp.UpnpService;

public interface IThreadedUpnpService
{
	public void onServiceStarted(UpnpService upnpService);
}
