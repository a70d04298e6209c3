/*
 * Contract for the binder HttpServerService hands to clients: read the port and manage request
 * handlers by path.
 */
package es.ralsafen.core.net.services;

import org.apache.http.protocol.HttpRequestHandler;

public interface IHttpServerService {
	
	public int getLocalPort();

	public void addHandler(String path, HttpRequestHandler handler);	
	
	public void removeHandler(String path);
		
	
}
