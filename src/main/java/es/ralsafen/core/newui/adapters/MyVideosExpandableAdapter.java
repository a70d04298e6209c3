package es.ralsafen.core.newui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ImageView;

import es.ralsafen.core.R;
import es.ralsafen.core.filemanager.File_Utils;
import es.ralsafen.core.filemanager.IFile;
import es.ralsafen.core.filemanager.IFolder;

import java.util.ArrayList;

/**
 * Video folders and videos; a video shows its media store thumbnail, or the movie icon. AVI and
 * MKV files always get the icon, as in the old screen.
 */
public class MyVideosExpandableAdapter extends MyExpandableAdapter {

	public MyVideosExpandableAdapter(Context context, ArrayList<IFolder> folders, OnItemClickListener listener) {
		super(context, folders, listener);
	}

	@Override
	protected void loadImage(IFile file, ImageView image) {
		Bitmap thumbnail = null;
		try {
			// getFileExtension holds the MIME type
			String mimeType = file.getFileExtension();
			// A null type throws here and ends in the catch, so the movie icon is shown.
			if (!mimeType.equalsIgnoreCase(File_Utils.MIME_TYPE_AVI)
					&& !mimeType.equalsIgnoreCase(File_Utils.MIME_TYPE_MKV)) {
				thumbnail = toThumbnail(MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
						file.getID(), MediaStore.Video.Thumbnails.MINI_KIND, null));
			}
		} catch (Exception e) {
			// no thumbnail; the movie icon is shown
		}

		// Either branch sets the image, as the row may be recycled from another video.
		if (thumbnail != null) {
			image.setImageBitmap(thumbnail);
		} else {
			image.setImageResource(R.drawable.ic_tab_movie);
		}
	}
}
