package es.ralsafen.core.asynctask;

import android.os.AsyncTask;

/**
 * Generic implementation of an android async task. Subclass this to implement your service
 * calls.
 *
 * @param <ResultType> Type of the result when the task executes successfully
 */
public abstract class GenericAsyncTask<ResultType> extends AsyncTask<Void, Void, GenericAsyncTask.AsyncTaskResult<ResultType>> {
    private final AsyncTaskListener<ResultType> uiActions;

    protected GenericAsyncTask(AsyncTaskListener<ResultType> uiActions) {
        this.uiActions = uiActions;
    }

    @Override
    protected void onPreExecute() {
        uiActions.onPreExecute();
    }

    @Override
    protected void onPostExecute(GenericAsyncTask.AsyncTaskResult<ResultType> result) {
        // doInBackground never returns null, so this only fires if a subclass overrides
        // doInBackground and returns null.
        if (result == null) {
            throw new IllegalArgumentException("Result may not be null");
        }

        // An exception takes precedence; a null result with no exception still goes to onSuccess,
        // as with Void tasks.
        if (result.exception != null) {
            uiActions.onError(result.exception);
        } else {
            uiActions.onSuccess(result.result);
        }
    }

    @Override
    protected GenericAsyncTask.AsyncTaskResult<ResultType> doInBackground(Void... params) {
        // The result object always carries either an exception or a value, so onPostExecute never
        // sees null from here.
        AsyncTaskResult<ResultType> result = new GenericAsyncTask.AsyncTaskResult<ResultType>();
        try {
            // Any exception from serviceCall is captured instead of thrown, so it can be delivered
            // to onError after the background work ends.
            result.result = serviceCall();
        } catch (Exception e) {
            result.exception = e;
        }
        return result;
    }

    @Override
    protected void onCancelled() {

    }

    /**
     * Runs off the main thread; whatever it throws is reported through onError.
     */
    protected abstract ResultType serviceCall() throws Exception;

    //Result object returned on the completion of the async call
    public static class AsyncTaskResult<T> {
        public Exception exception;
        public T result;
    }
}
