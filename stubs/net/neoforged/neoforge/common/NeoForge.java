// Stand-in for NeoForge's NeoForge class (not served by any registry): the game event bus, built with the real bus library.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** Game events (chat, ticks, shutdown); the host posts on it. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
