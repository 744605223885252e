// Stands in for Play Core's Task (com.google.android.play:core 1.x): a task that has already completed.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<ResultT> {
    private final ResultT result;
    private final Exception exception;

    /** A successful task when exception is null, a failed one otherwise. */
    public Task(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** Throws the failure, wrapped, when the task did not succeed. */
    public ResultT getResult() {
        if (exception != null) {
            // This is a plain RuntimeException; Play Core throws a RuntimeExecutionException that
            // wraps the failure.
            throw new RuntimeException(exception);
        }
        return result;
    }

    /** The listener hears on the main thread. */
    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
