/*
 * Remote task that sends two strings, a bundle and two flags to the controller's remote service,
 * and picks the timeout value it sends only when execute runs.
 */
package app.remote;

import android.os.Bundle;
import android.os.RemoteException;

final class RemoteBundleTask extends AdController.RemoteTask {
    private final AdController controller;
    private final Long defaultSampleId;
    private final boolean forceRefresh;
    private final boolean secondaryFlag;
    private final String subjectId;
    private final String messageId;
    private final Bundle callback;

    RemoteBundleTask(
        AdController controller, Long defaultSampleId, String subjectId, String messageId, Bundle callback,
        boolean forceRefresh, boolean secondaryFlag
    ) {
        // The qualified super call binds this inner RemoteTask to the given controller.
        controller.super();
        this.controller = controller;
        this.defaultSampleId = defaultSampleId;
        this.subjectId = subjectId;
        this.messageId = messageId;
        this.callback = callback;
        this.forceRefresh = forceRefresh;
        this.secondaryFlag = secondaryFlag;
    }

    @Override
    final void execute() throws RemoteException {
        long effectiveTimeout;
        // A null defaultSampleId falls back to the inherited timeout; otherwise its own value is
        // sent, so 5000L is passed as 5000.
        if (this.defaultSampleId == null) {
            effectiveTimeout = timeout;
        }
        else {
            effectiveTimeout = this.defaultSampleId.longValue();
        }
        controller.remoteService.sendBundle(subjectId, messageId, callback, forceRefresh, secondaryFlag, effectiveTimeout);
    }
}
