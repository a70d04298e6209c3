/*
 * Callbacks from MyFileObserver; names are subtitle file names with the .srt suffix removed.
 */
package es.ralsafen.core.filemanager.subtitles;

public interface IFileSubtitleListener 
{
	public void onCreateSubtitleFile(String name);
	public void onDeleteSubtitleFile(String name);
	public void onModifySubtitleFile(String name);
	public void onDeletedSubtitleDirectory();
}
