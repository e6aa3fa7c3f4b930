// Stand-in for Minecraft's HoverEvent (not served by any registry): what hovering a piece of chat shows.
package net.minecraft.network.chat;

import net.minecraft.world.item.ItemStackTemplate;

public interface HoverEvent {

    record ShowText(Component value) implements HoverEvent {
    }

    record ShowItem(ItemStackTemplate item) implements HoverEvent {
    }
}
