// Stand-in for Minecraft's ServerData (not served by any registry): the server entry the client joined.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String name;
    /** The address as typed, e.g. "play.example.org:25565". */
    public String ip;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}
