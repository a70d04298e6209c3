/*
 * Declares what a DIDL-Lite XML renderer offers: plain and buffered rendering of whole content,
 * rendering of a single container, item or resource, and canHandle to match the renderer to a
 * device profile.
 */
package es.ralsafen.core.content.parsers;

import es.ralsafen.core.net.firewall.device.IProfileData;

import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public interface ICustomParser
{

	public String generateXML(DIDLContent content);
	public String generateBufferedXML(DIDLContent content);
	public String generateContainerXML (Container	pContainer);
	public String generateItemXML (Item	pItem);
	public String generateResource (Res	pResource);
	
	public boolean canHandle (IProfileData.Profile	pProfile);
	
}
