package es.ralsafen.core.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import es.ralsafen.core.R;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.net.services.IMediaServerListener;
import es.ralsafen.core.ui.ServerActivity;

/**
 * Ties the task's completion to server events: the listener added here, not the end of
 * doInBackground, decides when the task finishes and the dialog closes, unless the server was
 * already started.
 */
public class ExecuteStartServer extends CustomExecuteAsyncTask<Void, Void, Void> implements IMediaServerListener {
	
	private static final String TAG = ExecuteStartServer.class.getSimpleName();

	private ProgressDialog mProgress; 
	private int mCurrProgress;
	private Void mResult;
	private boolean mAlreadyStarted;
	
	
	public ExecuteStartServer(ServerActivity activity) {
		super(activity);
		MediaServerCoreManager.getInstance(mActivity).addMediaServerListener(this);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showProgressDialog();
	}
	
	@Override
	protected void onActivityDetached() {
		// The dialog belongs to the detached activity. It is dropped here and rebuilt by
		// onActivityAttached.
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	@Override
	protected void onActivityAttached() {
		showProgressDialog();
	}
	
	private void showProgressDialog(){
		mProgress = new ProgressDialog(mActivity);
		Context context = mActivity.getApplicationContext();
		mProgress.setMessage(context.getString(R.string.label_starting_server));
		mProgress.setCancelable(true);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the task does not undo a start that has already happened, so a
				// running server is stopped explicitly.
				ExecuteStartServer.this.cancel(true);
                
                // stop the server if it already started
                MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(mActivity);
                if(mediaServerCoreManager.isServerStarted()){
                	mediaServerCoreManager.stopServer();
                }
			}
		});
		mProgress.show();
		mProgress.setProgress(mCurrProgress);
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		try{
			
			MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(mActivity);
			
			// start the server
			mAlreadyStarted = mediaServerCoreManager.isServerStarted();
			if(!mediaServerCoreManager.isServerStarting() && !mediaServerCoreManager.isServerStarted()){
				mediaServerCoreManager.startServer();
			}
		}
		catch (Exception e) {
			Log.e(TAG, "", e);
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		mResult = result;
		// A server that was already started sends no start event, so the task finishes here.
		if (mAlreadyStarted) {
			onServerStarted();
		}
	}
	
	@Override
	public void onServerStarting() {
		
	}
	
	@Override
	public void onServerStarted() {
		MediaServerCoreManager.getInstance(mActivity).removeMediaServerListener(this);
		// The task's finish handling runs here, when the server reports it has started, rather
		// than in this class's onPostExecute, which stores the result and finishes only a task
		// that found the server started.
		super.onPostExecute(mResult);
        if(mActivity != null){
            // Dismiss the progress dialog
        	mProgress.dismiss();
        } 
        else {
            Log.d(TAG, "AsyncTask finished while no Activity was attached.");
        }
	}

	@Override
	public void onServerStopping() {
	}

	@Override
	public void onServerStoped() {
		// A stop also ends the task, so cancelling from the dialog or an external stop still
		// unregisters this listener.
		MediaServerCoreManager.getInstance(mActivity).removeMediaServerListener(this);
		super.onPostExecute(mResult);
        if(mActivity != null){
            // Dismiss the progress dialog
        	mProgress.dismiss();
        } 
        else {
            Log.d(TAG, "AsyncTask finished while no Activity was attached.");
        }
	}

	@Override
	public void onServerError() {
		// On error, unregister first, so later server events do not reach a finished task.
		MediaServerCoreManager.getInstance(mActivity).removeMediaServerListener(this);
		super.onPostExecute(mResult);
        if(mActivity != null){
            // Dismiss the progress dialog
        	mProgress.dismiss();
        } 
        else {
            Log.d(TAG, "AsyncTask finished while no Activity was attached.");
        }
	}
}
