package es.ralsafen.core.content;

import org.apache.http.protocol.HttpRequestHandler;
import org.jupnp.support.model.DIDLObject;

/**
 * Abstracted access interface to the underlying content provider.
 *
 */
public interface Content extends HttpRequestHandler {
	/**
	 * Returns the DIDL object for the given id; callers treat a null result as an unknown id.
	 */
	public DIDLObject findObjectWithId(String objectId);
}
