// Stand-in for Minecraft's ClickEvent (not served by any registry): what clicking a piece of chat does.
package net.minecraft.network.chat;

public interface ClickEvent {

    /** Runs the command (without its slash) as the player. */
    record RunCommand(String command) implements ClickEvent {
    }
}
