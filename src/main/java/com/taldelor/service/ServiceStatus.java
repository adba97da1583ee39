/*
 * Holds a disconnected flag and a base Runnable that broadcasts to the observers a subclass
 * supplies. run calls onBroadcastStart once, then notifyObserver for each observer. A
 * RemoteException from one observer is logged and the loop goes on with the rest. Being
 * disconnected only logs a warning; the broadcast still runs.
 */
package com.taldelor.service;

import android.os.RemoteException;

import com.taldelor.set.Globals;

abstract public class ServiceStatus {
    boolean disconnected = false;
    public void enable() {
        disconnected = false;
    }
    public boolean isDisconnected() {
        return disconnected;
    }
    

    abstract class ObserverBroadcast implements Runnable {
        @Override
        final public void run() {
            if (ServiceStatus.this.isDisconnected()) {
                Globals.logWarn(this, "Ignoring message, Service is disconnected");
                // We can continue though
            }

            onBroadcastStart();

            for (VoiceListener observer : getObservers()) {
                try {
                    notifyObserver(observer);

                } catch (RemoteException e) {
                    Globals.logError(this, "Error while broadcasting service state", e);
                }
            }

        }

        protected abstract Iterable<VoiceListener> getObservers();
        protected abstract void notifyObserver(VoiceListener listener) throws RemoteException;
        protected abstract void onBroadcastStart();
    }
}
