package ua.prinetro;

import com.mojang.serialization.DataResult;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;

/**
 * Builds the vanilla give command for an item, including its data components, dropping
 * components when the command gets too long and reporting how faithful the result is.
 */
public final class ItemCommand {

    private ItemCommand() {}

    private static int maxLength() {
        return AdminCommand.maxLength();
    }

    /** How much of the original item the command reproduces. */
    public enum Fidelity { PLAIN, FULL, TRUNCATED }

    public record Result(String command, Fidelity fidelity) {}

    /** Components dropped first, in this order, when the command is too long. */
    private static final List<String> SACRIFICE_ORDER = List.of(
            "minecraft:attribute_modifiers",
            "minecraft:enchantment_glint_override",
            "minecraft:custom_model_data",
            "minecraft:rarity",
            "minecraft:lore",
            "minecraft:custom_name",
            "minecraft:damage");

    /**
     * When nothing in SACRIFICE_ORDER is present, the longest component is dropped instead;
     * these are picked only when no other component is left.
     */
    private static final Set<String> KEEP_LONGEST = Set.of("minecraft:enchantments", "minecraft:stored_enchantments");

    /**
     * Returns null for an empty stack or an item with no registry key. The count always goes last,
     * after the component list.
     */
    public static Result give(String target, ItemStack stack, int count, boolean fromServer) {
        if (stack.isEmpty()) return null;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return null;
        String head = "give " + target + " " + id;
        String tail = " " + count;

        Map<String, String> components = componentParts(stack, fromServer);
        // With no component changes the plain command is used and no length check is made.
        if (components.isEmpty()) return new Result(head + tail, Fidelity.PLAIN);

        boolean dropped = false;
        // Each pass renders what is left and drops one component. The loop ends when the command
        // fits or nothing remains.
        while (!components.isEmpty()) {
            String command = head + render(components) + tail;
            if (command.length() <= maxLength()) {
                return new Result(command, dropped ? Fidelity.TRUNCATED : Fidelity.FULL);
            }
            String victim = victim(components);
            // This stops the loop if no victim can be removed; otherwise the same oversized
            // command would be rendered forever.
            if (victim == null || components.remove(victim) == null) break;
            dropped = true;
        }
        // This is reached only after every component was dropped. The bare command still counts as
        // TRUNCATED.
        return new Result(head + tail, Fidelity.TRUNCATED);
    }

    /**
     * The first present key from SACRIFICE_ORDER wins. Otherwise the longest rendered entry is
     * chosen, and a protected key only when no unprotected one is left. Ties keep the earlier
     * entry. Returns null only for an empty map.
     */
    static String victim(Map<String, String> components) {
        for (String preferred : SACRIFICE_ORDER) {
            if (components.containsKey(preferred)) return preferred;
        }
        String worst = null;
        for (Map.Entry<String, String> entry : components.entrySet()) {
            boolean keep = KEEP_LONGEST.contains(entry.getKey());
            boolean worstKeep = worst != null && KEEP_LONGEST.contains(worst);
            if (worst == null
                    || (worstKeep && !keep) // never displace a non-protected with a protected
                    || (worstKeep == keep && entry.getValue().length()
                            > components.get(worst).length())) {
                worst = entry.getKey();
            }
        }
        return worst;
    }

    private static String render(Map<String, String> components) {
        // For example, parts "a=1" and "!b" render as "[a=1,!b]".
        return "[" + String.join(",", components.values()) + "]";
    }

    private static Map<String, String> componentParts(ItemStack stack, boolean fromServer) {
        Minecraft client = Minecraft.getInstance();
        // Encoding needs the level's registry access; with no level the item goes out as a plain
        // command.
        if (client.level == null) return new LinkedHashMap<>();
        DataComponentPatch patch = stack.getComponentsPatch();
        // Items not taken from the server leave out the glint override.
        if (!fromServer) {
            patch = patch.forget(type -> type == DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        }
        Map<String, String> parts = new LinkedHashMap<>();
        if (patch.isEmpty()) return parts;
        RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, client.level.registryAccess());
        DataResult<Tag> encoded = DataComponentPatch.CODEC.encodeStart(ops, patch);
        Tag tag = encoded.result().orElse(null);
        // A failed encode, or anything that is not a compound, yields no components.
        if (!(tag instanceof CompoundTag compound)) return parts;
        for (Map.Entry<String, Tag> entry : compound.entrySet()) {
            String key = entry.getKey();
            // A key starting with "!" marks a removed component and is written bare; the rest
            // become key=value. The LinkedHashMap keeps encoding order.
            parts.put(key, key.startsWith("!") ? key : key + "=" + entry.getValue());
        }
        return parts;
    }
}
