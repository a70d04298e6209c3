/*
 * A file entry: adds to IItem a content type, a jupnp DIDL item, a file extension and the folder
 * name used to group it.
 */
package es.ralsafen.core.filemanager;

import org.jupnp.support.model.item.Item;

public interface IFile extends IItem {

	public IContentTypes.ContentType getContentType();

	public void setContentType(IContentTypes.ContentType type);
	
	public Item getDidlObject();
	
	public void setDidlObject(Item item);
	
	public String getFileExtension();
	
	public void setFileExtension(String fileExtension);
	
	public String getFolderName();
	
	public void setFolderName(String folderName);
	
}
