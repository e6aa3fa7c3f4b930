// Stand-in for JourneyMap's Waypoint (not served by any registry): a named, coloured marker at a block in a dimension.
package journeymap.api.v2.common.waypoint;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Made by {@link WaypointFactory}; the getters are for the host. */
public final class Waypoint {
    private final String name;
    private final BlockPos pos;
    private final ResourceKey<Level> dimension;
    /** RGB, white until set. */
    private int color = 0xFFFFFF;

    Waypoint(String modId, String name, BlockPos pos, ResourceKey<Level> dimension, boolean persistent) {
        this.name = name;
        this.pos = pos;
        this.dimension = dimension;
    }

    public void setColor(int rgb) {
        color = rgb;
    }

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public int getX() {
        return pos.getX();
    }

    public int getY() {
        return pos.getY();
    }

    public int getZ() {
        return pos.getZ();
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }
}
