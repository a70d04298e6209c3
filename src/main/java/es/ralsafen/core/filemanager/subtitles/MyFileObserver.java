/*
 * Watches one directory for all file events and turns those on .srt files into create or delete
 * callbacks for its registered observers. Created or moved-in files count as created, and deleted
 * or moved-out files as deleted. The watched directory being deleted or moved reports the
 * directory as gone. Names passed on have the four-character suffix stripped.
 */
package es.ralsafen.core.filemanager.subtitles;

import android.os.FileObserver;

import java.util.ArrayList;

  /**
 * 
 * Clase que observa si hay cambios en el directorio del parametro mAbsolutePath
 * Se notifica al estar interesado los cambios en los ficheros
 */
public class MyFileObserver extends FileObserver{

	public static String FILE_TYPE_SUBTITLE = ".srt";
	public String mAbsolutePath;
	
	public ArrayList<IFileSubtitleListener> mObservers = null;
	
	public MyFileObserver(String path) 
	{
		// ALL_EVENTS is requested, so onEvent filters by testing each bit itself.
		super(path, FileObserver.ALL_EVENTS);
		mAbsolutePath = path;
		mObservers = new ArrayList<IFileSubtitleListener>();
	}

	public void addObserver(IFileSubtitleListener observer)
	{
		if (observer != null)
		{
			// A listener already present is not added again, so each one gets an event once.
			if (!mObservers.contains(observer))
			{
				mObservers.add(observer);
			}
		}
	}
	
	public void removeObserver(IFileSubtitleListener observer)
	{
		if (observer != null)
		{
			if (mObservers.contains(observer))
			{
				mObservers.remove(observer);
			}
		}
	}
	
	
	private void notifyOnCreateSubtitle(String name)
	{
		for (IFileSubtitleListener listener : mObservers)
		{
			if (listener != null)
			{
				listener.onCreateSubtitleFile(name);
			}
		}
	}
	
	private void notifyOnDeleteSubtitle(String name)
	{
		for (IFileSubtitleListener listener : mObservers)
		{
			if (listener != null)
			{
				listener.onDeleteSubtitleFile(name);
			}
		}
	}
	
	private void notifyOnModifySubtitle(String name)
	{
		for (IFileSubtitleListener listener : mObservers)
		{
			if (listener != null)
			{
				listener.onModifySubtitleFile(name);
			}
		}
	}
	
	private void notifyOnDeletedSubtitleDirectory()
	{
		for (IFileSubtitleListener listener : mObservers)
		{
			if (listener != null)
			{
				listener.onDeletedSubtitleDirectory();
			};
		}
	}
	
	
	@Override
	public void onEvent(int event, String path) 
	{
		// Events without a path are dropped before any bit is checked.
		if (path == null)
		{
			return;
		}

		// Each bit is tested on its own, so one event with several bits set can raise several
		// notifications.
		if ((event & FileObserver.CREATE) != 0)						
		{
			if (path.endsWith(FILE_TYPE_SUBTITLE))
			{
				// E.g. "movie.srt" gives "movie". endsWith is case-sensitive, so "movie.SRT"
				// raises nothing.
				notifyOnCreateSubtitle(path.substring(0, path.length() - 4)); //-4 to delete the extension
			}
		}
		
		if ((event & FileObserver.DELETE) != 0)						
		{
			if (path.endsWith(FILE_TYPE_SUBTITLE))
			{
				notifyOnDeleteSubtitle(path.substring(0, path.length() - 4)); //-4 to delete the extension
			}
		}
		
		// Self events concern the watched directory itself, so no suffix check applies.
		if ((event & FileObserver.DELETE_SELF) != 0)
		{
			notifyOnDeletedSubtitleDirectory();
		}
		
		// A file moved out of the directory is reported as deleted, and one moved in as created.
		if ((event & FileObserver.MOVED_FROM) != 0)						
		{
			if (path.endsWith(FILE_TYPE_SUBTITLE))
			{
				notifyOnDeleteSubtitle(path.substring(0, path.length() - 4)); //-4 to delete the extension
			}
		}
		
		if ((event & FileObserver.MOVED_TO) != 0)						
		{
			if (path.endsWith(FILE_TYPE_SUBTITLE))
			{
				notifyOnCreateSubtitle(path.substring(0, path.length() - 4)); //-4 to delete the extension
			}
		}
		
		if ((event & FileObserver.MOVE_SELF) != 0)						
		{
			notifyOnDeletedSubtitleDirectory();
		}
	}

}
