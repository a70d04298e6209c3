/*
 * Supplies a base ICustomParser that reports which device profile it serves and provides a shared
 * XML escaping helper. Every generate method here returns null, so real output comes only from
 * subclasses such as GenericParser, which set mType and override these methods.
 */
package es.ralsafen.core.content.parsers;

import es.ralsafen.core.net.firewall.device.IProfileData;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public class CustomParser implements ICustomParser
{
	
	/**
	 * Profile that canHandle matches against; it stays UNKNOWN until a subclass constructor
	 * assigns another.
	 */
	protected IProfileData.Profile		mType;
	
	public CustomParser()
	{
		mType	= IProfileData.Profile.UNKNOWN;
	}

	/**
	 * Escapes XML markup, e.g. "Tom & Jerry" becomes "Tom &amp; Jerry". Returns an empty string if
	 * the encoding step throws.
	 */
	protected String encodeUTF8 (String pString)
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
	
	@Override
	public boolean canHandle(IProfileData.Profile profile)
	{
		
		// Compares enum constants by identity, so a parser answers true for exactly one profile.
		return (mType == profile);

	}

	@Override
	public String generateBufferedXML(DIDLContent content)
	{
		return null;
	}

	@Override
	public String generateContainerXML(Container container)
	{
		return null;
	}

	@Override
	public String generateItemXML(Item item)
	{
		return null;
	}

	@Override
	public String generateResource(Res resource)
	{
		return null;
	}

	@Override
	public String generateXML(DIDLContent content)
	{
		return null;
	}

	

}
