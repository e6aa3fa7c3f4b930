// Stand-in for NeoForge's ClientChatReceivedEvent (not served by any registry): a chat line about to be shown.
package net.neoforged.neoforge.client.event;

import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Cancelling it keeps the line out of chat. Abstract, so listeners pick a kind of message. */
public abstract class ClientChatReceivedEvent extends Event implements ICancellableEvent {
    private final Component message;

    protected ClientChatReceivedEvent(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    /** A system (server) message; inside this file the name hides java.lang.System. */
    public static class System extends ClientChatReceivedEvent {
        private final boolean overlay;

        public System(Component message, boolean overlay) {
            super(message);
            this.overlay = overlay;
        }

        /** Whether the line goes to the action bar rather than chat. */
        public boolean isOverlay() {
            return overlay;
        }
    }
}
