// Stand-in for NeoForge's GameShuttingDownEvent (not served by any registry): posted by the host as the game exits.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class GameShuttingDownEvent extends Event {
    public GameShuttingDownEvent() {
    }
}
