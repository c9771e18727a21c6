/*
 * Remote task that wraps an activity with ObjectWrapper and sends it, with the inherited
 * elapsedTimeout value, to the controller's remote service when execute runs.
 */
package app.remote;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

final class RemoteActivityTask extends AdController.RemoteTask {
    private final AdController controller;
    private final Activity callback;

    RemoteActivityTask(AdController controller, Activity callback) {
        // RemoteTask is an inner class of AdController, so its enclosing instance must be passed
        // explicitly.
        controller.super();
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    final void execute() throws RemoteException {
        controller.remoteService.sendActivity(ObjectWrapper.wrap(callback), elapsedTimeout);
    }
}
