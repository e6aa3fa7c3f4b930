// Stand-in for Minecraft's DataComponents (not served by any registry): the item components the code uses.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * These types are built without being added to any registry, unlike Minecraft, which registers
 * each component type.
 */
public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", DataComponents::text);
    public static final DataComponentType<ItemLore> LORE =
            register("lore", lore -> lore.lines().stream().map(DataComponents::text).toList());
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS =
            register("enchantments", DataComponents::levels);
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS =
            register("stored_enchantments", DataComponents::levels);
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE =
            register("enchantment_glint_override", glint -> glint);

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String path, Function<T, Object> encoder) {
        return new DataComponentType<>(Identifier.withDefaultNamespace(path), encoder);
    }

    /**
     * A text component as the game writes it: a bare string for unstyled text, else
     * {text, color, bold} parts, several of them under "extra".
     */
    private static Object text(Component component) {
        List<Map<String, Object>> parts = new ArrayList<>();
        component.visit((style, text) -> {
            parts.add(part(style, text));
            return Optional.empty();
        }, Style.EMPTY);
        if (parts.isEmpty()) {
            return "";
        }
        if (parts.size() == 1) {
            Map<String, Object> only = parts.get(0);
            return only.size() == 1 ? only.get("text") : only;
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("text", "");
        root.put("extra", parts);
        return root;
    }

    /**
     * Only colour and bold are written; other style fields such as italic are dropped, unlike
     * Minecraft's text codec.
     */
    private static Map<String, Object> part(Style style, String text) {
        Map<String, Object> part = new LinkedHashMap<>();
        part.put("text", text);
        if (style.getColor() != null) {
            // Always written as hex here, whereas Minecraft writes a named colour such as red by
            // its name.
            part.put("color", String.format("#%06X", style.getColor().getValue() & 0xFFFFFF));
        }
        if (style.isBold()) {
            part.put("bold", true);
        }
        return part;
    }

    /** {"minecraft:sharpness": 5, ...}; enchantments without a registry key are left out. */
    private static Object levels(ItemEnchantments enchantments) {
        Map<String, Object> levels = new LinkedHashMap<>();
        enchantments.entrySet().forEach(e -> e.getKey().unwrapKey()
                .ifPresent(key -> levels.put(key.identifier().toString(), e.getValue())));
        return levels;
    }
}
