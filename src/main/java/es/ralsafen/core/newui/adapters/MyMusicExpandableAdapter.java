package es.ralsafen.core.newui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import es.ralsafen.core.R;
import es.ralsafen.core.filemanager.IFile;
import es.ralsafen.core.filemanager.IFolder;
import es.ralsafen.core.filemanager.music.FileManagerMusic;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Music folders and songs; a song shows its album art, or the song icon when there is none.
 */
public class MyMusicExpandableAdapter extends MyExpandableAdapter {

	public MyMusicExpandableAdapter(Context context, ArrayList<IFolder> folders, OnItemClickListener listener) {
		super(context, folders, listener);
	}

	@Override
	protected void loadImage(IFile file, ImageView image) {
		Bitmap artwork = null;
		if (file instanceof FileManagerMusic) {
			// For example, album 12 gives ".../albumart/12"
			Uri uri = Uri.parse("content://media/external/audio/albumart/" + ((FileManagerMusic) file).getAlbumId());
			try {
				InputStream inStream = context.getContentResolver().openInputStream(uri);
				try {
					// The full image is decoded before toThumbnail shrinks it. An undecodable
					// stream gives null and so the icon.
					artwork = toThumbnail(BitmapFactory.decodeStream(inStream));
				} finally {
					inStream.close();
				}
			} catch (Exception e) {
				// no album art; the song icon is shown
			}
		}

		// Set in both branches, as the row may be recycled from one with artwork.
		if (artwork != null) {
			image.setImageBitmap(artwork);
		} else {
			image.setImageResource(R.drawable.song_icon);
		}
	}
}
