package es.ralsafen.core.newui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ImageView;

import es.ralsafen.core.R;
import es.ralsafen.core.filemanager.IFile;
import es.ralsafen.core.filemanager.IFolder;

import java.util.ArrayList;

/**
 * Picture folders and photos; a photo shows its media store thumbnail, or the picture icon.
 */
public class MyPicturesExpandableAdapter extends MyExpandableAdapter {

	public MyPicturesExpandableAdapter(Context context, ArrayList<IFolder> folders, OnItemClickListener listener) {
		super(context, folders, listener);
	}

	@Override
	protected void loadImage(IFile file, ImageView image) {
		Bitmap thumbnail = null;
		try {
			// The file ID is the media store ID the thumbnail is kept under.
			thumbnail = toThumbnail(MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
					file.getID(), MediaStore.Images.Thumbnails.MINI_KIND, null));
		} catch (Exception e) {
			// no thumbnail; the picture icon is shown
		}

		// getThumbnail may give null without throwing, and toThumbnail passes that through to the
		// icon. Both branches set the image, as the row may hold an earlier thumbnail.
		if (thumbnail != null) {
			image.setImageBitmap(thumbnail);
		} else {
			image.setImageResource(R.drawable.ic_tab_picture);
		}
	}
}
