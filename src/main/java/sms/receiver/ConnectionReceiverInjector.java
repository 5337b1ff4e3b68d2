/*
 * Sets a receiver's package-private UpdateManager field, which onReceive later calls.
 */
package sms.receiver;

import verification.UpdateManager;

public abstract class ConnectionReceiverInjector {

    public static void injectService(ConnectionReceiver receiver, UpdateManager service) {
        receiver.service = service;
    }
}
