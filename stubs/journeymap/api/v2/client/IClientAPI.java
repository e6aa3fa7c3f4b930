// Stand-in for JourneyMap's IClientAPI (not served by any registry): what a plugin may do on the map.
package journeymap.api.v2.client;

import journeymap.api.v2.common.waypoint.Waypoint;

public interface IClientAPI {
    /** Shows the waypoint on the map, on behalf of the mod with that id. */
    void addWaypoint(String modId, Waypoint waypoint);
}
