/*
 * Events a subtitle manager sends its observers: added, deleted or changed entries, lost
 * directory, finished loading, missing storage.
 */
package es.ralsafen.core.filemanager.subtitles;

public interface ISubtitleManagerListener 
{
	public void onAddedSubtitle(ISubtitle subtitle);
	public void onDeletedSubtitle(ISubtitle subtitle);
	public void onDeletedSubtitleDirectory();
	public void onModifiedSubtitle(ISubtitle subtitle);
	public void onLoadedSubtitles();
	public void onExternalStorageNotAvailable();
	public void onSubtitleSharedChanged(ISubtitle subtitle);
}
