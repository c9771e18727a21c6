package app.remote;

import android.os.Bundle;
import android.os.RemoteException;

import lib.shared.platform.services.wrapper.ValueWrapper;

/**
 * Sends values to a remote service through tasks that carry the controller's timeouts.
 */
class AdController {
    RemoteService remoteService;

    interface RemoteService {
        void sendActivity(ValueWrapper activity, long timeout) throws RemoteException;

        void sendBundle(String subjectId, String messageId, Bundle bundle, boolean forceRefresh,
                boolean secondaryFlag, long timeout) throws RemoteException;

        void sendString(String subjectId, String messageId, ValueWrapper defaultValue, boolean forceRefresh,
                long timeout) throws RemoteException;
    }

    abstract class RemoteTask {
        long timeout;
        long elapsedTimeout;

        abstract void execute() throws RemoteException;
    }
}
