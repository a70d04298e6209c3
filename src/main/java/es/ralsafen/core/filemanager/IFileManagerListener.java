package es.ralsafen.core.filemanager;

/**
 * Callbacks for indexing progress and content changes, by content type.
 */
public interface IFileManagerListener {

	/**
	 * Se lanza cuando se empieza a indexar
	 * @param type que se está indexando
	 */
	public void onStartRefreshContent(IContentTypes.ContentType type);

	/**
	 * Se lanza cuando se ha terminado de indexar
	 * @param type que ha terminado de ser indexado
	 */
	public void onFinnishRefreshContent(IContentTypes.ContentType type);

	/**
	 * Se lanza cuando hay un cambio en un tipo de contenido
	 * @param aType que ha cambiado
	 */
	public void onContentProvidersChanged(IContentTypes.ContentType aType);

	/**
	 * Se lanza cuando ha cambiado un tipo de contenido
	 */ 
	public void onContentChanged(IContentTypes.ContentType aType);
	
}
