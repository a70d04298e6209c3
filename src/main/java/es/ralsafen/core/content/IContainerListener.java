package es.ralsafen.core.content;

import es.ralsafen.core.filemanager.IContentTypes;

/**
 * Interface for implementing the listening of the state of the stores which update
 * to the MediaStoreContent container.
 *
 */
public interface IContainerListener {
	/**
	 * Called when a content type's store begins rebuilding its part of the MediaStoreContent tree.
	 */
	public void onContainerStartRefresh(IContentTypes.ContentType contentType);
	
	/**
	 * Called once that content type's refresh has completed.
	 */
	public void onContainerFinnishRefresh(IContentTypes.ContentType contentType);
}
