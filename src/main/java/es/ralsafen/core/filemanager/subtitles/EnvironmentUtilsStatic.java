package es.ralsafen.core.filemanager.subtitles;

import android.os.Environment;

public class EnvironmentUtilsStatic 
{
	/** Chequea si el dispositivo puede leer y escribir en la memoria externa
	 * @return true si la memoria externa se encuentra montada false si no
	 */
	public static boolean is_external_storage_available()
	{
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}
}
