// Stand-in for NeoForge's RegisterKeyMappingsEvent (not served by any registry): posted once on the mod bus to collect key bindings.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public RegisterKeyMappingsEvent() {
    }

    /** Hands the binding to the host's key list. */
    public void register(KeyMapping key) {
        KeyMapping.register(key);
    }
}
