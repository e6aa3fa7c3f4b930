// Stand-in for Minecraft's MultiPlayerGameMode (not served by any registry): creative slot updates are recorded and printed instead of sent.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    private final List<String> creativeSlots = new ArrayList<>();

    /** Tells the server that inventory-menu slot {@code slot} now holds {@code stack}. */
    public void handleCreativeModeItemAdd(ItemStack stack, int slot) {
        String line = "slot " + slot + " " + stack;
        creativeSlots.add(line);
        System.out.println("creative: " + line);
    }

    /** Each update as "slot &lt;n&gt; &lt;stack&gt;", oldest first. */
    public List<String> creativeSlots() {
        return List.copyOf(creativeSlots);
    }
}
