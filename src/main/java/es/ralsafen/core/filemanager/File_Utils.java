/*
 * Small static path helpers that pull a file's extension or its last parent folder name out of a
 * slash-separated path string.
 */
package es.ralsafen.core.filemanager;

import java.util.ArrayList;

public class File_Utils {

	public static String MIME_TYPE_MKV="video/x-matroska";
	public static String MIME_TYPE_AVI="video/avi";
	
	public static String EXTENSION_MKV="mkv";
	public static String EXTENSION_AVI="avi";
	public static String EXTENSION_FLV="flv";
	
	/**
	 * The text after the last dot anywhere in the path is returned, for example "x/film.mkv" gives
	 * "mkv". A path with no dot, or null, gives "".
	 */
	public static String getExtensionFileFromPath(String sPath) {
		String format = "";
		if (sPath != null) {
			int index;
			index = sPath.lastIndexOf(".");

			if (index > -1) {
				index++;
				format = sPath.substring(index, sPath.length());
			}
		}
		return format;
	}
	
	/**
	 * For "/sdcard/Movies/film.avi" each loop strips one leading segment, and "Movies" is kept
	 * when only one slash remains, so "Movies" is returned. With no folder found, the rest of the
	 * path is returned, for example "a/b" gives "b" and null gives null.
	 */
	public static String getLastParentFolderFromPath(String sPath) {
		
		ArrayList <String> lFolders= new ArrayList <String> ();
		String sPathAux=sPath;
		int index;
		String sLastFolder="";
		
		if (sPathAux!= null) {
				
			index = sPathAux.indexOf("/");
			
			while (index>-1) {
				
				sPathAux = sPathAux.substring(index + 1,
						sPathAux.length());
	    
			    index = sPathAux.indexOf("/");
			    
				if (index>-1&&sPathAux.lastIndexOf("/")==index)
					lFolders.add(sPathAux.substring(0,index));			
						
			}
			
			
			
		}
		
		if (lFolders.size()>0)
			sLastFolder= lFolders.get(lFolders.size()-1);
		else
			sLastFolder=sPathAux;
		
		return sLastFolder;
		
	}
	
}
