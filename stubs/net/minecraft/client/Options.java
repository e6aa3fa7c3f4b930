// Stand-in for Minecraft's Options (not served by any registry): the player's settings the mod reads, set by the host.
package net.minecraft.client;

public class Options {
    /** How far the world is loaded around the player, in chunks. */
    public int renderDistance = 12;

    public int getEffectiveRenderDistance() {
        return renderDistance;
    }
}
