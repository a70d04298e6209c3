/*
 * Turns jupnp DIDL content into a DIDL-Lite XML string by concatenating text. generateXML writes
 * each container through generateContainerXML and each item through generateItemXML, which calls
 * generateResource for each resource. generateBufferedXML writes the same containers but takes
 * each item's XML ready-made from IMediaStoreItem.getXML. Element text goes through encodeUTF8,
 * while ids, parent ids and most attribute values are written exactly as they come. Both entry
 * points store the item count in mItemsToCreate before looping over the items.
 */
package es.ralsafen.core.content.parsers;

import es.ralsafen.core.content.IMediaStoreItem;
import es.ralsafen.core.net.firewall.device.IProfileData;

import java.util.Iterator;
import java.util.List;

import org.jupnp.support.model.DIDLAttribute;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public class SamsungParser extends CustomParser {

    /**
     * Holds the item count of the content most recently passed to either generate method, and
     * serves as the bound of the item loop that follows. Each call overwrites it.
     */
    private int mItemsToCreate = 0;

    /**
     * Stores the device profile in the inherited mType field, which only the public no-argument
     * constructor reaches.
     */
    private SamsungParser(IProfileData.Profile type) {
        mType = type;
    }

    public SamsungParser() {
        this(IProfileData.Profile.SAMSUNG);
    }

    @Override
    public String generateXML(DIDLContent metadata) {
        String out;

        out = "";
        // Declares only the default DIDL-Lite, upnp and dc namespaces. The buffered variant also
        // declares dlna and sec.
        out += "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" " + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\">";

        // Containers are written before any item, and null entries are skipped in both loops.
        for (Container cont : metadata.getContainers()) {
            if (cont == null)
                continue;
            out += generateContainerXML(cont);
        }

        List<Item> items = metadata.getItems();


        mItemsToCreate = items.size();
        for (int i = 0; i < mItemsToCreate; i++) {
            Item item = items.get(i);
            if (item == null)
                continue;
            out += generateItemXML(item);
        }

        out += "</DIDL-Lite>";

        return out;
    }

    @Override
    public String generateBufferedXML(DIDLContent metadata) {
        String out;

        out = "";
        // Declares the dlna and sec namespaces as well, because cached item XML can contain sec:
        // elements and dlna attributes.
        out += "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" " + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\" xmlns:sec=\"http://www.sec.co.kr/dlna\">";

        for (Container cont : metadata.getContainers()) {
            if (cont == null)
                continue;
            out += generateContainerXML(cont);
        }

        List<Item> items = metadata.getItems();


        mItemsToCreate = items.size();
        for (int i = 0; i < mItemsToCreate; i++) {
            Item item = items.get(i);
            if (item == null)
                continue;
            // Every non-null item must implement IMediaStoreItem, or this cast throws
            // ClassCastException. What gets written is the item's cached string, which for
            // MediaStorePhoto is empty until its generateItemXML has run.
            IMediaStoreItem msi = (IMediaStoreItem) item;
            out += msi.getXML();
        }

        out += "</DIDL-Lite>";

        return out;
    }

    @Override
    public String generateContainerXML(Container container) {
        String out;

        out = "";
        // The id, parentID, childCount, restricted and searchable attributes are always written.
        // Child elements are added only when their value is non-null.
        out += "<container id=\"" + container.getId() + "\" parentID=\"" + container.getParentID() + "\" childCount=\"" + container.getChildCount() + "\" restricted=\"" + Boolean.toString(container.isRestricted()) + "\" " + "searchable=\"" + Boolean.toString(container.isSearchable()) + "\">";

        // Title and creator are encoded, but writeStatus and class are written as they are.
        if (container.getTitle() != null)
            out += "<dc:title>" + encodeUTF8(container.getTitle()) + "</dc:title>";

        if (container.getCreator() != null)
            out += "<dc:creator>" + encodeUTF8(container.getCreator()) + "</dc:creator>";

        if (container.getWriteStatus() != null)
            out += "<upnp:writeStatus>" + container.getWriteStatus() + "</upnp:writeStatus>";

        if (container.getClazz() != null) {
            out += "<upnp:class>" + container.getClazz().getValue() + "</upnp:class>";
        }

        out += "</container>";

        return out;
    }

    @Override
    public String generateItemXML(Item item) {
        String out;

        out = "";
        // Unlike a container, an item carries no childCount or searchable attribute.
        out += "<item id=\"" + item.getId() + "\" parentID=\"" + item.getParentID() + "\" restricted=\"" + Boolean.toString(item.isRestricted()) + "\">";


        if (item.getTitle() != null)
            out += "<dc:title>" + encodeUTF8(item.getTitle()) + "</dc:title>";

        if (item.getCreator() != null)
            out += "<dc:creator>" + encodeUTF8(item.getCreator()) + "</dc:creator>";

        if (item.getClazz() != null) {
            out += "<upnp:class>" + item.getClazz().getValue() + "</upnp:class>";
        }

        if (item.getWriteStatus() != null)
            out += "<upnp:writeStatus>" + item.getWriteStatus() + "</upnp:writeStatus>";

        //upnp properties
        DIDLObject.Property p[] = item.getPropertiesByNamespace(DIDLObject.Property.UPNP.NAMESPACE.class);
        // albumArtURI gets a dlna:profileID of JPEG_TN and declares the dlna namespace itself, so
        // it stays valid under generateXML's root. artist gets an empty role attribute. Any other
        // upnp property becomes a plain element, for example album becomes <upnp:album>encoded
        // value</upnp:album>.
        for (int i = 0; i < p.length; i++) {
            DIDLObject.Property prop = p[i];

            if (prop.getDescriptorName().equals("albumArtURI")) {
                out += "<upnp:" + prop.getDescriptorName() + " xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\" dlna:profileID=\"JPEG_TN\">"
                        + encodeUTF8(prop.getValue().toString()) + "</upnp:" + prop.getDescriptorName() + ">";
            } else if (prop.getDescriptorName().equals("artist")) {
                String s = encodeUTF8(prop.getValue().toString());
                out += "<upnp:" + prop.getDescriptorName() + " role=\"\">"
                        + s + "</upnp:" + prop.getDescriptorName() + ">";
            } else {
                out += "<upnp:" + prop.getDescriptorName() + ">"
                        + encodeUTF8(prop.getValue().toString()) + "</upnp:" + prop.getDescriptorName() + ">";
            }
        }

        //dc properties
        p = item.getPropertiesByNamespace(DIDLObject.Property.DC.NAMESPACE.class);
        // dc properties follow the upnp ones. A date set through setDate, for example, comes out
        // as <dc:date>.
        for (int i = 0; i < p.length; i++) {
            DIDLObject.Property prop = p[i];

            out += "<dc:" + prop.getDescriptorName() + ">"
                    + encodeUTF8(prop.getValue().toString()) + "</dc:" + prop.getDescriptorName() + ">";
        }


        //resource
        Iterator iterator = item.getResources().iterator();
        // Resources come after all dc and upnp properties, each serialized by generateResource.
        while (iterator.hasNext()) {
            out += generateResource((Res) iterator.next());
        }

        // Samsung metadata
        p = item.getPropertiesByNamespace(DIDLObject.Property.SEC.NAMESPACE.class);
        // sec properties are written last. When a property has a "type" attribute, that
        // attribute's descriptor name and value become an attribute. For example, a type attribute
        // whose value is X produces <sec:name sec:type="X">.
        for (int i = 0; i < p.length; i++) {
            DIDLObject.Property prop = p[i];
            String attr = "";

            DIDLObject.Property type = prop.getAttribute("type");

            if (type != null) {
                attr = " sec:" + type.getDescriptorName() + "=\"" + ((DIDLAttribute) type.getValue()).getValue() + "\"";
            }

            out += "<sec:" + prop.getDescriptorName() + "" + attr + ">"
                    + encodeUTF8(prop.getValue().toString()) + "</sec:" + prop.getDescriptorName() + ">";
        }

        out += "</item>";


        return out;
    }

    @Override
    public String generateResource(Res res) {
        String out;

        out = "";
        // protocolInfo is always written, so every resource needs one. The optional attributes
        // follow in this fixed order, each only when non-null.
        out += "<res protocolInfo=\"" + res.getProtocolInfo().toString() + "\"";

        if (res.getImportUri() != null)
            out += " importUri=\"" + res.getImportUri().toString() + "\"";

        if (res.getSize() != null)
            out += " size=\"" + res.getSize().toString() + "\"";

        if (res.getDuration() != null)
            out += " duration=\"" + res.getDuration() + "\"";

        if (res.getBitrate() != null)
            out += " bitrate=\"" + res.getBitrate().toString() + "\"";

        if (res.getSampleFrequency() != null)
            out += " sampleFrequency=\"" + res.getSampleFrequency().toString() + "\"";

        if (res.getBitsPerSample() != null)
            out += " bitsPerSample=\"" + res.getBitsPerSample().toString() + "\"";

        if (res.getNrAudioChannels() != null)
            out += " nrAudioChannels=\"" + res.getNrAudioChannels().toString() + "\"";

        if (res.getColorDepth() != null)
            out += " colorDepth=\"" + res.getColorDepth().toString() + "\"";

        if (res.getProtection() != null)
            out += " protection=\"" + res.getProtection() + "\"";

        if (res.getResolution() != null)
            out += " resolution=\"" + res.getResolution() + "\"";

        // The element text is whatever res.getValue() returns at this moment. For MediaStorePhoto
        // resources, that URL is computed by the URL builder on every call.
        out += ">" + encodeUTF8(res.getValue()) + "</res>";

        return out;
    }


}
