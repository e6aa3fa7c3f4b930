package ua.prinetro;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;

/** The one entry point JourneyMap discovers, holding the API once it attaches. */
@journeymap.api.v2.common.JourneyMapPlugin(apiVersion = "2.0.0")
public final class JourneyMapPlugin implements IClientPlugin {

    /**
     * Null until JourneyMap calls initialize, so every reader must check it.
     */
    static IClientAPI api;

    @Override
    public void initialize(IClientAPI journeyMap) {
        api = journeyMap;
    }

    @Override
    public String getModId() {
        // The same id JourneyMapWaypoints uses when adding waypoints.
        return "coreprotectgui";
    }
}
