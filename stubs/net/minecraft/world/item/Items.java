// Stand-in for Minecraft's Items (not served by any registry): the item constants the code names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Every other item is found by id in {@link BuiltInRegistries#ITEM}. */
public final class Items {
    public static final Item AIR = get("air");
    public static final Item DIAMOND_PICKAXE = get("diamond_pickaxe");
    public static final Item ENCHANTED_BOOK = get("enchanted_book");

    private Items() {
    }

    private static Item get(String path) {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(path));
    }
}
