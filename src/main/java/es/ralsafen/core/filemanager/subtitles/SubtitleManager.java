package es.ralsafen.core.filemanager.subtitles;

import android.content.Context;
import android.os.Environment;

import es.ralsafen.core.R;
import es.ralsafen.core.filemanager.database.FileSubtitlesDataBaseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubtitleManager implements IFileSubtitleListener, ISubtitleListener {
	private Context mContext = null;
	
	//Lista donde esta almacenado los ficheros de subtitulos
	private CopyOnWriteArrayList<ISubtitle> mSubtitles = null;
	
	//Listado de clases que estan interesadas en recibir informacion sobr cambio de ficheros de subtitulos
	private ArrayList<ISubtitleManagerListener> mListeners = null;
	
	//Clase encargado de almacenar el fichero en la base de datos
	private FileSubtitlesDataBaseHandler mFileSubtitlesDataBaseHandler = null;
	
	//Directorio que vamos a observar
	private MyFileObserver mSubsDirectory;
	
	public SubtitleManager(Context context)
	{
		this.mContext = context;
		mSubtitles = new CopyOnWriteArrayList<ISubtitle>();
		mListeners = new ArrayList<ISubtitleManagerListener>(); 
		mFileSubtitlesDataBaseHandler = new FileSubtitlesDataBaseHandler(mContext);
	}
	
	/**
	 * Inicia el fichero de subtitulos.
	 */
	private void init()
	{
		if (!EnvironmentUtilsStatic.is_external_storage_available())
		{
			notifyOnExternalStorageNotAvailable();
			return;//return external storage is not available;
		}
		
		// Subtitles live in a localized folder name at the root of external storage.
		String mPath = Environment.getExternalStorageDirectory() + File.separator + mContext.getResources().getString(R.string.new_folder_subtitles) + File.separator;
	
		//creamos el directorio donde se almacenaran los ficheros de subtitulos
		File mFile = new File(mPath); 
		if (mFile == null) 
		{
			//borramos todos los ficheros
			mSubtitles.clear();
			mFileSubtitlesDataBaseHandler.deleteAllFiles();
			if (mSubsDirectory != null)
			{
				mSubsDirectory.stopWatching();
			}
			mSubsDirectory = null;
			return;
		}

		// The result is ignored; the isDirectory check below decides whether to go on.
		mFile.mkdirs();
		
		if (mFile.isDirectory()) 
		{ 
			mSubsDirectory = new MyFileObserver(mFile.getAbsolutePath());
			mSubsDirectory.addObserver(this);
			//recorremos el directorio para almacenar la informacion sobre el fichero de subtitulos
			List<ISubtitle> storedSubtitles = mFileSubtitlesDataBaseHandler.getAllSubtitleFiles();
			String[] fileNames = mFile.list();
			if (fileNames != null)
			{
				for(int i = 0; i < fileNames.length; i++)
				{
					String fileName = fileNames[i];
					if (fileName.endsWith(MyFileObserver.FILE_TYPE_SUBTITLE))
					{
						// Strips ".srt", e.g. "movie.srt" becomes "movie".
						String name = fileName.substring(0, fileName.length() - 4); //-4 to delete the extension
						ISubtitle subtitle = new Subtitle();
						subtitle.setName(name);
						subtitle.setSelected(false);
						if(!mSubtitles.contains(subtitle))
						{
							//sincronizamos con la base de datos si hay un nuevo fichero
							for (ISubtitle otherSubtitle: storedSubtitles)
							{
								if (otherSubtitle.getName().equals(subtitle.getName()))
								{
									// A file already known to the database keeps its stored
									// selection; new files start unselected.
									subtitle.setSelected(otherSubtitle.isSelected());
								}
							}
							mSubtitles.add(subtitle);
							// The listener is attached after the selected state is restored, so
							// restoring does not trigger a database update.
							subtitle.setSubtitleListener(this);
						}
					}
				}
			}
			//refrescamos la base de datos con los datos actuales
			mFileSubtitlesDataBaseHandler.deleteAllFiles();
			mFileSubtitlesDataBaseHandler.addCollectionOfFiles(mSubtitles);
			notifyOnLoadedSubtitles();
		}
	}
	
	/**
	 * Empieza a observar el directorio donde se almacenan los ficheros de subtitulos
	 */
	public void startMonitoring()
	{
		// Initialization is lazy and retried while no observer exists, for example after storage
		// was unavailable.
		if (mSubsDirectory == null)
		{
			init();
		}
		if (mSubsDirectory != null)
		{
			mSubsDirectory.startWatching();
		}
	}
	
	/** 
	 * Para de observar el directorio donde se almacenan los ficheros de subtitulos
	 */
	public void stopMonitoring()
	{
		if (mSubsDirectory != null)
		{
			mSubsDirectory.stopWatching();
		}
	}

	/**
	 * Agrega un fichero de subtitulos a la lista de subtitulos
	 * @param subtitle Fichero
	 */
	public void addSubtitle(ISubtitle subtitle)
	{
		if (subtitle != null)
		{
			if (!this.mSubtitles.contains(subtitle))
			{
				mSubtitles.add(subtitle);
				//Almacenamos el fichero en la base de datos
				mFileSubtitlesDataBaseHandler.addFileSubtitle(subtitle);
				subtitle.setSubtitleListener(this);
				notifyOnAddedSubtitle(subtitle);
			}
		}
	}
	
	/**
	 * Borra el fichero de subtitulo de la lista de subtitulos
	 * 
	 * @param subtitle Objeto a eliminar.
	 */
	public void removeSubtitle(ISubtitle subtitle)
	{
		if (subtitle != null)
		{
			if (this.mSubtitles.contains(subtitle))
			{
				mSubtitles.remove(subtitle);	
				subtitle.removeSubtitleListener();
				//borramos de la base de datos fichero
				mFileSubtitlesDataBaseHandler.deleteSubtitleFile(subtitle);
				notifyOnDeletedSubtitle(subtitle);
			}
		}
	}
	
	/**
	 * Se crea un fichero de subtitulo
	 */
	@Override
	public void onCreateSubtitleFile(String name) 
	{
		ISubtitle subtitle = new Subtitle();
		subtitle.setName(name);
		subtitle.setSelected(false);
		addSubtitle(subtitle);
	}

	/**
	 * Se borra un fichero de subtitulo
	 */
	@Override
	public void onDeleteSubtitleFile(String name) 
	{
		ISubtitle subtitle = new Subtitle();
		subtitle.setName(name);
		subtitle.setSelected(false);
		// Removal relies on name equality, so this throwaway instance matches the stored subtitle.
		removeSubtitle(subtitle);
	}

	/**
	 * Las modificaciones de ficheros de subtitulos se ignoran
	 */
	@Override
	public void onModifySubtitleFile(String name) 
	{
	}
	
	/**
	 * Se borra el directorio de subtitulos
	 */
	@Override
	public void onDeletedSubtitleDirectory()
	{
		//borramos todos los ficheros
		mSubtitles.clear();
		mFileSubtitlesDataBaseHandler.deleteAllFiles();
		
		// Watching stops and mSubsDirectory is dropped, so a later startMonitoring creates the
		// directory again and rescans it.
		stopMonitoring();
		mSubsDirectory = null;
		
		notifyOnDeletedSubtitleDirectory();
	}

	/**
	 * Agrega un observador para obtener informacion de cambio sobre el modulo
	 * @param observer
	 */
	public void addObserver(ISubtitleManagerListener observer)
	{
		if (observer != null)
		{
			if (!mListeners.contains(observer))
			{
				mListeners.add(observer);
			}
		}
	}
	
	/**
	 * Elimina un observador para obtener informacion de cambio sobre el modulo
	 * @param observer
	 */
	public void removeObserver(ISubtitleManagerListener observer)
	{
		if (observer != null)
		{
			if (mListeners.contains(observer))
			{
				mListeners.remove(observer);
			}
		}
	}
	
	private void notifyOnAddedSubtitle(ISubtitle subtitle)
	{
		for (ISubtitleManagerListener listener:mListeners)
		{
			if (listener != null)
			{
				listener.onAddedSubtitle(subtitle);
			}
		}
	}
	
	private void notifyOnDeletedSubtitle(ISubtitle subtitle)
	{
		for (ISubtitleManagerListener listener:mListeners)
		{
			if (listener != null)
			{
				// Detaching the listener before deselecting keeps this change from writing to the
				// database; it runs once per listener.
				subtitle.setSubtitleListener(null);
				subtitle.setSelected(false);
				listener.onDeletedSubtitle(subtitle);
			}
		}
	}
	
	private void notifyOnModifiedSubtitle(ISubtitle subtitle)
	{
		for (ISubtitleManagerListener listener:mListeners)
		{
			if (listener != null)
			{
				listener.onModifiedSubtitle(subtitle);
			}
		}
	}
	
	private void notifyOnDeletedSubtitleDirectory()
	{
		for (ISubtitleManagerListener listener:mListeners)
		{
			if (listener != null)
			{
				listener.onDeletedSubtitleDirectory();
			}
		}
	}
	
	private void notifyOnLoadedSubtitles()
	{
		for (ISubtitleManagerListener listener:mListeners)
		{
			if (listener != null)
			{
				listener.onLoadedSubtitles();
			}
		}
	}
	
	private void notifyOnExternalStorageNotAvailable()
	{
		for (ISubtitleManagerListener listener:mListeners)
		{
			if (listener != null)
			{
				listener.onExternalStorageNotAvailable();
			}
		}
	}
	
	private void notifyOnSubtitleSharedChanged(ISubtitle subtitle)
	{
		for (ISubtitleManagerListener listener:mListeners)
		{
			if (listener != null)
			{
				listener.onSubtitleSharedChanged(subtitle);
			}
		}
	}
	
	/**
	 * Se comprueba si existe el fichero de subtitulo pasado como parametro dentro de los ficheros de subtitulos almacenado
	 * 
	 * @param name Nombre del fichero de subtitulo
	 * @return true si existe el fichero de subtitulo en los ficheros de subtitulos
	 * false si no existe
	 */
	public boolean hasSubtitles(String name) {
		for (ISubtitle subtitle: mSubtitles)
		{
			if (subtitle.getName().equals(name))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Se obtiene un fichero de subtitulo a traves del nombre del fichero
	 * 
	 * @param name Nombre del fichero de subtitulos
	 * @return el fichero si lo encuentra sino retorna null
	 */
	public ISubtitle getSubtitle(String name)
	{
		for (ISubtitle subtitle: mSubtitles)
		{
			if (subtitle.getName().equals(name))
			{
				return subtitle;
			}
		}
		return null;
	}

	/**
	 * Obtenemos la lista de ficheros de subtitulos
	 */
	public List<ISubtitle> listSubtitles() 
	{
		// The live copy-on-write list is returned, so callers can iterate it safely while it
		// changes.
		return mSubtitles;
	}

	@Override
	public void onSelectedChanged(ISubtitle subtitle)
	{
		//comprobamos si existe
		if (this.mSubtitles.contains(subtitle))
		{
			//update database
			mFileSubtitlesDataBaseHandler.updateSubtitleFile(subtitle);
			notifyOnSubtitleSharedChanged(subtitle);
		}
	}
}
