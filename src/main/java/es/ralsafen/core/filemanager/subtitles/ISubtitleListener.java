/*
 * Single callback raised when a subtitle's selected state changes.
 */
package es.ralsafen.core.filemanager.subtitles;

public interface ISubtitleListener 
{
	public void onSelectedChanged(ISubtitle subtitle);
}
