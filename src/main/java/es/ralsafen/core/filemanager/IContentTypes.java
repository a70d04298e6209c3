/*
 * Kinds of media a root folder indexes, plus ALL and UNKNOWN.
 */
package es.ralsafen.core.filemanager;

public interface IContentTypes {

	public static enum ContentType{
		IMAGES,
		AUDIO,
		VIDEO,	
		ALL, 
		SUBTITLE,
		UNKNOWN
	}
	
}
