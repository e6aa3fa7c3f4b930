// Stand-in for Minecraft's ClientLevel (not served by any registry): the world the client is in, known by its dimension.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }
}
