// Stand-in for JourneyMap's WaypointFactory (not served by any registry): builds waypoints for plugins.
package journeymap.api.v2.common.waypoint;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class WaypointFactory {
    private WaypointFactory() {
    }

    /** A new waypoint, not yet on the map until given to IClientAPI.addWaypoint. */
    public static Waypoint createWaypoint(String modId, BlockPos pos, String name, ResourceKey<Level> dimension,
            boolean persistent) {
        return new Waypoint(modId, name, pos, dimension, persistent);
    }
}
