/*
 * Runnable that, under the owner's lock, reports the stored result's exception to the owner's
 * listener if one is set, and otherwise does nothing.
 */
package app.callback;

final class ErrorNotifier implements Runnable {
    private final Result error;
    private final CallbackHolder owner;

    ErrorNotifier(CallbackHolder owner, Result error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void run() {
        synchronized (owner.lock) {
            if (owner.listener != null) {
                owner.listener.onFailure(error.getException());
            }
        }
    }
}
