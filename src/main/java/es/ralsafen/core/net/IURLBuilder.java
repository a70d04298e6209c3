/*
 * Resolves URLs from DIDL objects or stream IDs, and object IDs from stream IDs.
 */
package es.ralsafen.core.net;

import org.jupnp.support.model.DIDLObject;

public interface IURLBuilder 
{
	public abstract String getURL(DIDLObject didl);
	public abstract String getURL(String streamID);	
	public abstract String getObjectId(String streamID);
}
