/*
 * Produces the same DIDL-Lite XML as GenericParser, but as a standalone class. It implements no
 * interface, holds no profile, has no canHandle, and keeps its own private escaping helper. The
 * whole-content calls open a root declaring the dc, dlna, upnp and sec namespaces, render sorted
 * containers and then sorted items, and close the root. generateXML renders items through
 * generateItemXML and generateResource, while generateBufferedXML appends XML that each item
 * already holds.
 */
package es.ralsafen.core.content.parsers;

import es.ralsafen.core.content.DidlContainerComparatorByTitle;
import es.ralsafen.core.content.IMediaStoreItem;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jupnp.support.model.DIDLAttribute;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public class MyCustomParser
{

	/**
	 * Holds the item count from the latest whole-content call and serves as that call's loop
	 * bound. It lives on the instance, so every call made on one object shares it.
	 */
	private int	mItemsToCreate	= 0;
	
	
	/**
	 * Needs no setup; mItemsToCreate is the only state the class keeps.
	 */
	public MyCustomParser ()
	{

	}
	
	
	public String	generateXML (DIDLContent	pContent)
	{
		String	result	= "";
		
	    result += "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
	    		+ "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
	    		+ "xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\" "
	    		+ "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
	    		+ "xmlns:sec=\"http://www.sec.co.kr/dlna\">"; 
	    
		List<Container> 	containers	= pContent.getContainers();
		List<Item> 			items		= null;
		
		// Sorting is done in place on the list returned by getContainers, before any container is
		// rendered.
		Collections.sort(containers, new DidlContainerComparatorByTitle());
		
		for(Container container : containers)
		{			
			// A null container is skipped, so it leaves no trace in the output.
			if (container == null)
			{
				continue;
			}
			
			result += generateContainerXML (container);

		}
		
	    items	= pContent.getItems();
		Collections.sort(items, new DidlContainerComparatorByTitle());
		
		// Example: a list of five items sets the bound to 5 and visits indices 0 through 4.
		mItemsToCreate	= items.size();

		for (int	index	= 0; index < mItemsToCreate; index ++)
		{
			Item	item	= items.get(index);
			
			if (item == null)
			{
				continue;
			}
			
			result += generateItemXML (item);
		}
	
		// Every container comes before every item because the two loops run one after the other
		// before this closing tag.
		result += "</DIDL-Lite>";
		
		return result;
	}

	
	/**
	 * Differs from generateXML only in the item loop, where each item supplies its own XML.
	 */
	public String generateBufferedXML(DIDLContent pContent)
	{
		String	result	= "";
		
	    result += "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
	    		+ "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
	    		+ "xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\" "
	    		+ "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
	    		+ "xmlns:sec=\"http://www.sec.co.kr/dlna\">"; 
	    
		List<Container> 	containers	= pContent.getContainers();
		List<Item> 			items		= null;
		
		Collections.sort(containers, new DidlContainerComparatorByTitle());
		
		for(Container container : containers)
		{			
			if (container == null)
			{
				continue;
			}
			
			result += generateContainerXML (container);

		}
		
	    items	= pContent.getItems();
		Collections.sort(items, new DidlContainerComparatorByTitle());
		
		mItemsToCreate	= items.size();

		for (int	index	= 0; index < mItemsToCreate; index ++)
		{
			Item				item		= items.get(index);
			IMediaStoreItem		storeItem	= null;
			
			if (item == null)
			{
				continue;
			}
			
			// Items are expected to render their own pre-built XML
			storeItem	= (IMediaStoreItem) item;
			// A non-null item that does not implement IMediaStoreItem makes the cast above throw
			// ClassCastException. The returned string is appended without escaping.
			result += storeItem.getXML();
		}
	
		result += "</DIDL-Lite>";
		
		return result;

	}	

	
	/**
	 * Private here, unlike the public override in GenericParser, so only the whole-content methods
	 * reach it.
	 */
	private String generateContainerXML(Container container)
	{

		// id, parentID, childCount and the two flags are written unescaped, while title and
		// creator are escaped. Example: "Rock <Live>" becomes "Rock &lt;Live&gt;".
		String	result	= "<container id=\"" + container.getId() + "\" "
                	   	+ "parentID=\"" + container.getParentID() + "\" "
                       	+ "childCount=\"" + container.getChildCount() + "\" "
                       	+ "restricted=\"" + Boolean.toString(container.isRestricted()) + "\" "
                       	+ "searchable=\"" + Boolean.toString(container.isSearchable()) + "\">" ;
		
		if (container.getTitle() != null)
		{
			result += "<dc:title>" + encodeUTF8 (container.getTitle()) + "</dc:title>";
		}

		if (container.getCreator() != null)
		{
			result += "<dc:creator>" + encodeUTF8 (container.getCreator()) + "</dc:creator>";
		}

		if (container.getWriteStatus() != null)
		{
			result += "<upnp:writeStatus>" + container.getWriteStatus() + "</upnp:writeStatus>";
		}
		
		if(container.getClazz() != null) {
			result += "<upnp:class>" + container.getClazz().getValue() + "</upnp:class>";
		}
		
		result += "</container>";

		return result;
	}

	
	/**
	 * Children are written in a fixed order: title, creator, class, writeStatus, upnp properties,
	 * dc properties, res elements, and finally sec properties.
	 */
	public String generateItemXML(Item item)
	{
		String	result	= "<item id=\"" + item.getId() + "\" "
				+ "parentID=\"" + item.getParentID() + "\" "
				+ "restricted=\"" + Boolean.toString(item.isRestricted()) + "\">";
		
		if (item.getTitle() != null)
		{
			result += "<dc:title>" + encodeUTF8 (item.getTitle()) + "</dc:title>";
		}
		
		if (item.getCreator() != null)
		{
			result += "<dc:creator>" + encodeUTF8 (item.getCreator()) + "</dc:creator>";
		}

		if (item.getClazz() != null)
		{
			result += "<upnp:class>" + item.getClazz().getValue() + "</upnp:class>";
		}

		
		if (item.getWriteStatus() != null)
		{
			result += "<upnp:writeStatus>" + item.getWriteStatus() + "</upnp:writeStatus>";
		}

	    // getValue().toString() is applied to every property in this loop and in the next two, so
	    // a null property value throws NullPointerException.
	    for (Object prop : item.getPropertiesByNamespace(DIDLObject.Property.UPNP.NAMESPACE.class))
	    {
	    	DIDLObject.Property	property	= (DIDLObject.Property)prop;
	 
	    	if (property.getDescriptorName().equals("albumArtURI"))
	    	{
		        // Only albumArtURI is given dlna:profileID="JPEG_TN".
		        result += "<upnp:" + property.getDescriptorName() + " dlna:profileID=\"JPEG_TN\">" + encodeUTF8 (property.getValue().toString()) + "</upnp:" + property.getDescriptorName() + ">";
	    	}
	    	else if (property.getDescriptorName().equals("artist"))
	    	{
	    		String	artist	= encodeUTF8 (property.getValue().toString());
	    		// The role attribute is fixed and empty. Example: an artist value "Band" yields
	    		// <upnp:artist role="">Band</upnp:artist>.
	    		result += "<upnp:" + property.getDescriptorName() + " role=\"" + "" + "\">" + artist + "</upnp:" + property.getDescriptorName() + ">";
	    	}
	    	else
	    	{
		        result += "<upnp:" + property.getDescriptorName() + ">" + encodeUTF8 (property.getValue().toString()) + "</upnp:" + property.getDescriptorName() + ">";

	    	}
	    }

	    for (Object prop : item.getPropertiesByNamespace(DIDLObject.Property.DC.NAMESPACE.class))
	    {
	    	DIDLObject.Property	property = (DIDLObject.Property)prop;
	   
	        result += "<dc:" + property.getDescriptorName() + ">" + encodeUTF8 (property.getValue().toString()) + "</dc:" + property.getDescriptorName() + ">";
	    }
	    
	    // Each resource becomes a res element through generateResource, placed between the dc and
	    // sec properties.
	    for (Res resource : item.getResources())
	    {
	    	result += generateResource (resource);
	    }
	    
	    for (Object prop : item.getPropertiesByNamespace(DIDLObject.Property.SEC.NAMESPACE.class))
	    {
	    	DIDLObject.Property	property	= (DIDLObject.Property)prop;
	    	String				attribute	= "";
	    		    	
	    	// When a sec property has a "type" attribute, it is written as a sec-prefixed
	    	// attribute, with the DIDLAttribute value inserted unescaped.
	    	DIDLObject.Property secAttribute = property.getAttribute("type");

		    if(secAttribute != null) {
		    	attribute = " sec:" + secAttribute.getDescriptorName() + "=\"" + ((DIDLAttribute)secAttribute.getValue()).getValue() + "\"";
		    }

		    result += "<sec:" + property.getDescriptorName() + attribute + ">" + encodeUTF8 (property.getValue().toString()) + "</sec:" + property.getDescriptorName() + ">";

	    }
	   
	    result += "</item>";
	    
		return result;
	}

	
	/**
	 * protocolInfo is always written and must be non-null. The other attributes follow in a fixed
	 * order, and each appears only when its getter returns a non-null value. Example: a size of
	 * 2048 with no duration gives size="2048" and no duration attribute.
	 */
	protected String generateResource(Res resource)
	{
		
		String	result	= "<res protocolInfo=\"" + resource.getProtocolInfo().toString() + "\"";

	    if (resource.getImportUri() != null) {
	    	result += " importUri=\"" + resource.getImportUri().toString() + "\"";
	    }
	    if (resource.getSize() != null) {
	    	result += " size=\"" + resource.getSize().toString() + "\"";
	    }
	    if (resource.getDuration() != null) {
	    	result += " duration=\"" + resource.getDuration() + "\"";
	    }
	    if (resource.getBitrate() != null) {
	    	result += " bitrate=\"" + resource.getBitrate().toString() + "\"";
	    }
	    if (resource.getSampleFrequency() != null) {
	    	result += " sampleFrequency=\"" + resource.getSampleFrequency().toString() + "\"";
	    }
	    if (resource.getBitsPerSample() != null) {
	    	result += " bitsPerSample=\"" + resource.getBitsPerSample().toString() + "\"";
	    }
	    if (resource.getNrAudioChannels() != null) {
	    	result += " nrAudioChannels=\"" + resource.getNrAudioChannels().toString() + "\"";
	    }
	    if (resource.getColorDepth() != null) {
	    	result += " colorDepth=\"" + resource.getColorDepth().toString() + "\"";
	    }
	    if (resource.getProtection() != null) {
	    	result += " protection=\"" + resource.getProtection() + "\"";
	    }
	    if (resource.getResolution() != null) {
	    	result += " resolution=\"" + resource.getResolution() + "\"";
	    }

		// Escaping the value keeps a character such as & in a URL query well-formed inside the
		// element text.
		result += ">" + encodeUTF8 (resource.getValue()) + "</res>";
		
		return result;
	}
	
	
	/**
	 * Escapes XML markup, e.g. "Tom & Jerry" becomes "Tom &amp; Jerry". Returns an empty string if
	 * the encoding step throws.
	 */
	private String encodeUTF8 (String pString)
	{
		String	ret	= "";
		
		try
		{
			ret	= new String (StringEscapeUtils.escapeXml(pString).getBytes("UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
}
