package app.callback;

/**
 * The outcome of a call; ErrorNotifier reports its exception.
 */
interface Result {
    Exception getException();
}
