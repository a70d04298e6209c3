package es.ralsafen.core.asynctask;

/**
 * Callback class for receiving events from an async task. Implement an instance of this to
 * receive the updates as tasks are executed
 *
 * @param <ResultType> The result type of the successful execution of the task
 */
public interface AsyncTaskListener<ResultType> {
    /**
     * Called from GenericAsyncTask.onPreExecute on the thread that executes the task, before the
     * background work begins.
     */
    void onPreExecute();

    void onSuccess(ResultType result);

    /**
     * Receives any Exception thrown by the task's service call; onSuccess is not called for that
     * run.
     */
    void onError(Exception e);
}
