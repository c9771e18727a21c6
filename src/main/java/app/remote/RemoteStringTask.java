/*
 * Remote task that sends two strings, an arbitrary object wrapped by ObjectWrapper and a flag to
 * the controller's remote service, together with the inherited timeout.
 */
package app.remote;

import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

final class RemoteStringTask extends AdController.RemoteTask {
    private final AdController controller;
    private final Object defaultSampleId;
    private final boolean forceRefresh;
    private final String subjectId;
    private final String messageId;

    RemoteStringTask(
        AdController controller, String subjectId, String messageId, Object defaultSampleId, boolean forceRefresh
    ) {
        controller.super();
        this.controller = controller;
        this.defaultSampleId = defaultSampleId;
        this.subjectId = subjectId;
        this.messageId = messageId;
        this.forceRefresh = forceRefresh;
    }

    @Override
    final void execute() throws RemoteException {
        // Unlike the bundle task, the inherited timeout is always used here, and defaultSampleId
        // is sent as a wrapped object rather than as a timeout.
        controller.remoteService.sendString(subjectId, messageId, ObjectWrapper.wrap(defaultSampleId), forceRefresh, timeout);
    }
}
