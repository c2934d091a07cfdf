/*
 * Part of the live server stand-in (see LiveServer): the live rooms of the app's own protocol, the room
 * commands on the access connection and the media-room connection (MediaRoomConnection).
 */
package liveserver;

import java.io.IOException;
import java.net.Socket;

final class MediaSession {

    private final LiveServer server;
    private final Socket socket;

    MediaSession(LiveServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    void run() throws IOException {
    }

    /** A room command that arrived on the access connection. */
    static void room(LiveServer server, Session session, int command, Wire.In in) {
        LiveServer.log("no answer for " + Integer.toHexString(command));
    }
}
