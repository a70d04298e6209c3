package es.ralsafen.core.newui.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import es.ralsafen.core.filemanager.IItem;

/**
 * Flips the shared flag of the items whose box the user has just changed and stores it, off the
 * main thread; the listener hears on the main thread when it starts and ends.
 */
public class UpdateDatabaseTask extends AsyncTask<IItem, Void, Void> {

	/**
	 * Both callbacks run on the main thread; the work between them runs on a background one.
	 */
	public interface OnTaskListener {
		void onPreExecute();

		void onPostExecute();
	}

	private final OnTaskListener mListener;

	/**
	 * The context is not kept. The listener may be null.
	 */
	public UpdateDatabaseTask(Context context, OnTaskListener listener) {
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null)
			mListener.onPreExecute();
	}

	@Override
	protected Void doInBackground(IItem... items) {
		// Each item's flag is inverted from its current value, so passing the same item twice
		// leaves it as it was. Null entries are skipped.
		for (IItem item : items) {
			if (item != null)
				item.setShared(!item.isShared(), true);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (mListener != null)
			mListener.onPostExecute();
	}
}
