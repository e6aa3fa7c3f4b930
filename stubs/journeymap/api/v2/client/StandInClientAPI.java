// Stand-in for JourneyMap's client API implementation (not served by any registry): keeps the waypoints it is given.
package journeymap.api.v2.client;

import java.util.ArrayList;
import java.util.List;

import journeymap.api.v2.common.waypoint.Waypoint;

/** Host side: hand it to a plugin's initialize, then list what the plugin added. */
public final class StandInClientAPI implements IClientAPI {
    private final List<Waypoint> waypoints = new ArrayList<>();

    @Override
    public synchronized void addWaypoint(String modId, Waypoint waypoint) {
        waypoints.add(waypoint);
        System.out.printf("waypoint: %s %d %d %d %s #%06X%n", waypoint.getName(), waypoint.getX(), waypoint.getY(),
                waypoint.getZ(), waypoint.getDimension().identifier(), waypoint.getColor());
    }

    /** The waypoints added so far, oldest first. */
    public synchronized List<Waypoint> waypoints() {
        return List.copyOf(waypoints);
    }
}
