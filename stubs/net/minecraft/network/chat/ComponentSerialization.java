// Stand-in for Minecraft's ComponentSerialization (not served by any registry): reads a chat line from the game's JSON text form.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Understands text, translate with its "with" arguments, color (a name or #RRGGBB), bold, extra,
 * click_event run_command and hover_event show_text or show_item (id, count, and the components
 * custom_name, lore and enchantments). A string is literal text; an array is its first element with
 * the rest appended.
 */
public final class ComponentSerialization {
    private ComponentSerialization() {
    }

    /** One chat line: JSON when it starts like a JSON text, else the line itself as literal text. */
    public static MutableComponent fromJson(String line) {
        String trimmed = line.strip();
        if (trimmed.startsWith("{") || trimmed.startsWith("[") || trimmed.startsWith("\"")) {
            try {
                return read(JsonParser.parseString(trimmed));
            } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
                // Not JSON after all: shown as typed.
            }
        }
        return Component.literal(line);
    }

    private static MutableComponent read(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return Component.literal(json.getAsString());
        }
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            MutableComponent first = read(array.get(0));
            for (int i = 1; i < array.size(); i++) {
                first.append(read(array.get(i)));
            }
            return first;
        }
        JsonObject object = json.getAsJsonObject();
        MutableComponent component;
        if (object.has("translate")) {
            List<Object> args = new ArrayList<>();
            if (object.has("with")) {
                for (JsonElement arg : object.getAsJsonArray("with")) {
                    args.add(arg.isJsonPrimitive() && !arg.getAsJsonPrimitive().isString() ? arg.getAsString() : read(arg));
                }
            }
            component = Component.translatable(object.get("translate").getAsString(), args.toArray());
        } else {
            component = Component.literal(object.has("text") ? object.get("text").getAsString() : "");
        }
        component.setStyle(style(object));
        if (object.has("extra")) {
            for (JsonElement extra : object.getAsJsonArray("extra")) {
                component.append(read(extra));
            }
        }
        return component;
    }

    private static Style style(JsonObject object) {
        Style style = Style.EMPTY;
        if (object.has("color")) {
            TextColor color = TextColor.parseColor(object.get("color").getAsString());
            if (color != null) {
                style = style.withColor(color);
            }
        }
        if (object.has("bold")) {
            style = style.withBold(object.get("bold").getAsBoolean());
        }
        // Only run_command is read; the game's other click actions, such as open_url or
        // suggest_command, are dropped here.
        if (object.get("click_event") instanceof JsonObject click
                && "run_command".equals(click.get("action").getAsString())) {
            style = style.withClickEvent(new ClickEvent.RunCommand(click.get("command").getAsString()));
        }
        if (object.get("hover_event") instanceof JsonObject hover) {
            // Only show_text and show_item are read; the game's show_entity hover is dropped here.
            switch (hover.get("action").getAsString()) {
                case "show_text" -> style = style.withHoverEvent(new HoverEvent.ShowText(read(hover.get("value"))));
                case "show_item" -> style = style.withHoverEvent(new HoverEvent.ShowItem(new ItemStackTemplate(item(hover))));
                default -> { }
            }
        }
        return style;
    }

    /** The stack of a show_item hover: an unknown id gives air, as the item registry does. */
    private static ItemStack item(JsonObject hover) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(hover.get("id").getAsString()));
        ItemStack stack = new ItemStack(item, hover.has("count") ? hover.get("count").getAsInt() : 1);
        if (!(hover.get("components") instanceof JsonObject components)) {
            return stack;
        }
        for (Map.Entry<String, JsonElement> entry : components.entrySet()) {
            String id = Identifier.parse(entry.getKey()).toString();
            JsonElement value = entry.getValue();
            // Only these three components are read; the game reads any data component on a shown
            // item, and other keys are dropped here.
            switch (id) {
                case "minecraft:custom_name" -> stack.set(DataComponents.CUSTOM_NAME, read(value));
                case "minecraft:lore" -> {
                    List<Component> lines = new ArrayList<>();
                    value.getAsJsonArray().forEach(line -> lines.add(read(line)));
                    stack.set(DataComponents.LORE, new ItemLore(lines));
                }
                case "minecraft:enchantments" -> {
                    Registry<Enchantment> enchantments = RegistryAccess.BUILT_IN.lookupOrThrow(Registries.ENCHANTMENT);
                    ItemEnchantments.Mutable levels = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
                    for (Map.Entry<String, JsonElement> level : value.getAsJsonObject().entrySet()) {
                        Holder<Enchantment> enchantment = enchantments.get(Identifier.parse(level.getKey())).orElse(null);
                        if (enchantment != null) {
                            levels.set(enchantment, level.getValue().getAsInt());
                        }
                    }
                    stack.set(DataComponents.ENCHANTMENTS, levels.toImmutable());
                }
                default -> { }
            }
        }
        return stack;
    }
}
