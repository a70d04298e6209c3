package es.ralsafen.core.filemanager.subtitles;

import android.net.Uri;

/**
 * 
 * Esta clase es una representacion del fichero de subtitulo.
 * Almacena el nombre y si es visible o no
 */
public class Subtitle implements ISubtitle
{
	private String mName = ""; //Nombre real sin codificar que tiene el fichero
	private String mNameEncodedUTF8 = ""; //Nombre codificado que tiene el fichero
	private boolean mSelected = false; //Indicador de si el fichero de subtitulo esta seleccionado
	private ISubtitleListener mListener = null;
	
	/**
	 * The listener is set after this() so the default constructor's reset does not clear it.
	 */
	public Subtitle(ISubtitleListener listener)
	{
		this();
		this.mListener = listener;
	}
	
	public Subtitle()
	{
		mName = "";
		mSelected = false;
	}
	
	/**
	 * Establece el nombre de este fichero de subtitulo
	 */
	public void setName(String originalName)
	{
		// The encoded form is recomputed on every set so getUriName stays in step with the name.
		mName = originalName;
		mNameEncodedUTF8 = encodeUTF8(originalName);
	}
	
	/**
	 * Obtiene el nombre de este fichero de subtitulo
	 * @return  nombre de este fichero de subtitulo
	 */
	public String getName()
	{
		return mName;
	}
	
	/**
	 * Obtiene el nombre del fichero de subtitulo codificado para usarlo en una uri
	 */
	public String getUriName()
	{
		return mNameEncodedUTF8;
	}
	
	/**
	 * Establece el estado de seleccion del fichero
	 */
	public void setSelected(boolean selected)
	{
		boolean tempSelected = this.mSelected;
		this.mSelected = selected;
		// Listeners fire only on a real change; setting the same value twice notifies nothing.
		if (tempSelected != this.mSelected)
		{
			//estado anterior es distinto que el actual
			fireOnSelectedChanged();
		}
	}

	/**
	 * Obtiene el estado de seleccion del fichero
	 */
	public boolean isSelected() 
	{
		return mSelected;
	}
	
	public String toString()
	{
		return mName;
	}
	
	/**
	 * Se comprueba que sean de la misma clase y tengan el mismo nombre
	 * @param obj
	 * @returns true si los dos subtitulos son iguales y false en caso contrario
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Two subtitles are equal when their names match, which lets a fresh Subtitle built from a
		// file name find and remove the stored one; a null argument throws here.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		if (((Subtitle)obj).getName().equals(getName()))
		{
			return true;
		}

		return false;
	}
	
	/**
	 * 
	 * Encodes an url based on the escape rules of {@link Uri rfc2396}.
	 */
	private String encodeUTF8(String input){
		return Uri.encode(input);
	}

	@Override
	public void setSubtitleListener(ISubtitleListener listener)
	{
		this.mListener = listener;
	}
	
	@Override
	public void removeSubtitleListener()
	{
		this.mListener = null;
	}

	private void fireOnSelectedChanged()
	{
		if (mListener != null)
		{
			mListener.onSelectedChanged(this);;
		}
	}
}
