// Stand-in for NeoForge's ClientTickEvent (not served by any registry): posted by the host around each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Abstract, so listeners pick a phase; the bus refuses listeners on abstract classes. */
public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    /** Posted after each client tick. */
    public static class Post extends ClientTickEvent {
        public Post() {
        }
    }
}
