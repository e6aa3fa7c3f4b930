package ua.prinetro;

import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** Drops a JourneyMap marker at a log row, coloured to match what the row did. */
final class JourneyMapWaypoints {

    private static final String MOD_ID = "coreprotectgui";

    private JourneyMapWaypoints() {}

    /** Create the marker, returning false when there is no world or JourneyMap is not present. */
    static boolean create(Row row) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return false;
        CoProtParser.Location loc = row.location();
        BlockPos position = new BlockPos(loc.x(), loc.y(), loc.z());
        // Label reads "actor · verb", with the actor's # or . prefix removed.
        String name = row.entry().cleanActor() + " · " + Names.verb(row.entry().verb());
        Waypoint waypoint = WaypointFactory.createWaypoint(
                MOD_ID, position, name, client.level.dimension(), false);
        // The mask keeps only the low 24 RGB bits of the colour.
        waypoint.setColor(ActionColours.of(row.entry()) & 0xFFFFFF);
        // Checked only after the waypoint is built, so without the API nothing is added and false
        // is returned.
        if (JourneyMapPlugin.api == null) return false;
        JourneyMapPlugin.api.addWaypoint(MOD_ID, waypoint);
        return true;
    }
}
