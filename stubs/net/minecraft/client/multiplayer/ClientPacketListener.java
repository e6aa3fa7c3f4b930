// Stand-in for Minecraft's ClientPacketListener (not served by any registry): the connection; commands are recorded and printed, the tab list is set by the host.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClientPacketListener {
    private final List<String> sentCommands = new ArrayList<>();
    /** The tab list, by lower-case name. */
    private final Map<String, PlayerInfo> players = new LinkedHashMap<>();

    /** "Sends" a command (given without its slash): recorded and printed as {@code sent: <command>}. */
    public synchronized void sendCommand(String command) {
        sentCommands.add(command);
        System.out.println("sent: " + command);
    }

    /** Every command sent, oldest first. */
    public synchronized List<String> sentCommands() {
        return List.copyOf(sentCommands);
    }

    public synchronized void addPlayer(PlayerInfo info) {
        players.put(info.getProfile().name().toLowerCase(Locale.ROOT), info);
    }

    public synchronized void setPlayers(Collection<PlayerInfo> infos) {
        players.clear();
        infos.forEach(this::addPlayer);
    }

    public synchronized Collection<PlayerInfo> getListedOnlinePlayers() {
        return List.copyOf(players.values());
    }

    /** Null when no one of that name is online. */
    public synchronized PlayerInfo getPlayerInfoIgnoreCase(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }
}
