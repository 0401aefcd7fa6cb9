/* Stand-in for Play services' Task: an already finished result, or the exception it failed with. */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** The result, or the failure when it is of the given type. */
    @SuppressWarnings("unchecked")
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (exception != null) {
            if (type.isInstance(exception)) {
                throw (X) exception;
            }
            throw new IllegalStateException(exception);
        }
        return result;
    }
}
