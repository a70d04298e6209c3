/*
 * Told when a file or folder changes sharing, along with a content type.
 */
package es.ralsafen.core.filemanager;

public interface ISharedItemListener {

	public void onFileSharedEvent(IFile aFile, IContentTypes.ContentType aType);

	public void onFolderSharedEvent(IFolder aFolder, IContentTypes.ContentType aType);

}
