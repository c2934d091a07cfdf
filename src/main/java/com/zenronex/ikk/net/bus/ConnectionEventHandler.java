/*
 * Reacts to connection outcomes: success does nothing, while failure closes the controller's
 * connection if it is still open and then starts the controller's reconnection thread.
 */
package com.zenronex.ikk.net.bus;

public class ConnectionEventHandler implements ConnectCallback {
    private final ConnectionController connection;

    public ConnectionEventHandler(ConnectionController connection) {
        this.connection = connection;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure(Exception e) {
        if (connection.getConnection() != null && connection.getConnection().isConnected()) {
            connection.getConnection().close();
        }

        connection.startReconnectionThread();
    }
}
