package es.ralsafen.core.common;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads images of the MediaStore no larger than they are needed.
 */
public class BitmapLoader {

	/**
	 * Bounds of the original image in outWidth and outHeight, with the sample size that
	 * brings it near the requested size; nothing is decoded.
	 */
	public static BitmapFactory.Options getOptions(ContentResolver resolver, Uri uri, int reqWidth, int reqHeight) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only the header is read here. decodeStream returns null but fills outWidth and
		// outHeight.
		InputStream in = resolver.openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		options.inSampleSize = 1;
		// Doubles while both halved sides stay at least the requested size. Example: 4000x3000
		// asked for 1000x700 gives 4, decoding at 1000x750.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		return options;
	}

	/**
	 * The image, sampled down to no less than the requested size.
	 */
	public static Bitmap loadBitmap(ContentResolver resolver, Uri uri, int reqWidth, int reqHeight) throws IOException {
		BitmapFactory.Options options = getOptions(resolver, uri, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		// A second stream is opened, because the first was already read for the bounds.
		InputStream in = resolver.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
