/*
 * Receives refresh start and finish callbacks, each with the content type involved; RootFolder
 * posts them through its Handler.
 */
package es.ralsafen.core.filemanager;

public interface IRootFolderListener {

	public static int EVENT_ON_CONTENT_CHANGED = 0;
	public static int EVENT_ON_START_REFRESH = 1;
	public static int EVENT_ON_FINNISH_REFRESH = 2;
	
	public void onStartRefresh(IContentTypes.ContentType aType);
	
	public void onFinnishRefresh(IContentTypes.ContentType aType);
	
}
