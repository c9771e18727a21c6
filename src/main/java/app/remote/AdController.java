/*
 * Declares a remote service that takes an activity wrapper, a bundle or a string-keyed default
 * value, each call carrying a timeout and able to throw RemoteException. RemoteTask holds its own
 * timeout and elapsed timeout.
 */
package app.remote;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Sends values to a remote service through tasks that carry the controller's timeouts.
 */
class AdController {
    RemoteService remoteService;

    interface RemoteService {
        void sendActivity(IObjectWrapper activity, long timeout) throws RemoteException;

        void sendBundle(String subjectId, String messageId, Bundle bundle, boolean forceRefresh,
                boolean secondaryFlag, long timeout) throws RemoteException;

        void sendString(String subjectId, String messageId, IObjectWrapper defaultValue, boolean forceRefresh,
                long timeout) throws RemoteException;
    }

    /**
     * Subclasses put their work in execute, which may throw RemoteException.
     */
    abstract class RemoteTask {
        long timeout;
        long elapsedTimeout;

        abstract void execute() throws RemoteException;
    }
}
