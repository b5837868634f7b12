package stubs.server;

import java.nio.file.Paths;

/**
 * The one API stand-in of the test JVM. Its package is kept out of Robolectric's sandboxes, so
 * every test sees the same server.
 */
public final class StandIn {

    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(0, Paths.get("stubs/server/data"));
        }
        return server;
    }
}
