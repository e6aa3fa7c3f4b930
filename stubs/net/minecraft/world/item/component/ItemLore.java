// Stand-in for Minecraft's ItemLore (not served by any registry): the extra tooltip lines of an item.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {

    public ItemLore {
        lines = List.copyOf(lines);
    }
}
