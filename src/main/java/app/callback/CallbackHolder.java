package app.callback;

/**
 * Holds the listener that failures are reported to, guarded by lock.
 */
class CallbackHolder {
    final Object lock = new Object();
    FailureListener listener;

    interface FailureListener {
        void onFailure(Exception exception);
    }
}
