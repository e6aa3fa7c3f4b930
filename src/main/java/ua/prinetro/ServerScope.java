package ua.prinetro;

import java.util.Locale;

/**
 * A key for the server the client is on, used to keep what is remembered apart per server.
 */
final class ServerScope {
    private ServerScope() {
    }

    /** The key used while not connected to a server, such as in singleplayer. */
    private static final String NONE = "local";

    /**
     * The same text for the same server and never null. It names a file, so every character a
     * file name may not hold becomes an underscore: "Play.Example.org:25565" gives
     * "play.example.org_25565".
     */
    static String key() {
        String ip = CoreProtectGui.currentServer();
        if (ip == null || ip.isBlank()) {
            return NONE;
        }
        return ip.strip().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
    }
}
