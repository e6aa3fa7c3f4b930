// Stand-in for Minecraft's chat HUD (not served by any registry): keeps the lines shown and prints each one.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    /** A line the client itself adds. */
    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }

    /** Shows a line: kept in {@link #messages()} and printed without its § formatting codes. */
    public synchronized void addMessage(Component message) {
        messages.add(message);
        System.out.println("chat: " + message.getString().replaceAll("§.?", ""));
    }

    /** Every line shown, oldest first. */
    public synchronized List<Component> messages() {
        return List.copyOf(messages);
    }
}
