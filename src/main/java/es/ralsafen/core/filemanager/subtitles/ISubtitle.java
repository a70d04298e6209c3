/*
 * A subtitle entry with a plain name, a Uri-encoded name, a selected flag and one selection
 * listener.
 */
package es.ralsafen.core.filemanager.subtitles;

public interface ISubtitle 
{
	public final static int TAG_SUBTITLE_NAME = 1;
	
	public void setName(String name);
	public String getName();
	public String getUriName(); //encoded
	public void setSelected(boolean selected);
	public boolean isSelected();
	public void setSubtitleListener(ISubtitleListener listener);
	public void removeSubtitleListener();
}
