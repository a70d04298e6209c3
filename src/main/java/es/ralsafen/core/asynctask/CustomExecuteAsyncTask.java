package es.ralsafen.core.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import es.ralsafen.core.common.MediaServerCoreManager;

/**
 * AsyncTask that knows the activity it works for. It is registered with the core manager while it
 * runs, so the activity can detach it when it goes away and attach itself again when it comes back.
 */
public abstract class CustomExecuteAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected Activity mActivity;

	/**
	 * The task is registered under the activity as soon as it is built, before execute is called.
	 */
	public CustomExecuteAsyncTask(Activity activity) {
		mActivity = activity;
		MediaServerCoreManager.getInstance(activity).addTask(activity, this);
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
		if (activity == null) {
			onActivityDetached();
		} else {
			onActivityAttached();
		}
	}

	protected void onActivityAttached() {
	}

	protected void onActivityDetached() {
	}

	/**
	 * Runs on the UI thread once the work ends. Subclasses overriding this or onCancelled must
	 * call super, or the task stays registered.
	 */
	@Override
	protected void onPostExecute(Result result) {
		MediaServerCoreManager.getInstance(mActivity).removeTask(this);
	}

	@Override
	protected void onCancelled() {
		MediaServerCoreManager.getInstance(mActivity).removeTask(this);
	}
}
