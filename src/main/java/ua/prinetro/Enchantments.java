package ua.prinetro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Turns a list of enchantment lines into real enchantments on an item stack.
 *
 * <h2>Grammar</h2>
 * Each line is {@code <enchantment name> [<level>]} with the level as a Roman numeral
 * from I to X: {@code "Mending V"} is mending level five and {@code "Curse of Vanishing"}
 * is a level-one curse.
 * <ul>
 *   <li><strong>Technical names</strong> — the registry key path ({@code vanishing_curse}).</li>
 *   <li><strong>Display names</strong> — the name shown in a tooltip, in the game's
 *       current language.</li>
 * </ul>
 * A name matching neither becomes an ordinary lore line instead of being dropped.
 */
public final class Enchantments {

    private Enchantments() { }

    private static final Map<String, Integer> ROMAN = Map.ofEntries(
            Map.entry("i", 1), Map.entry("ii", 2), Map.entry("iii", 3), Map.entry("iv", 4),
            Map.entry("v", 5), Map.entry("vi", 6), Map.entry("vii", 7), Map.entry("viii", 8),
            Map.entry("ix", 9), Map.entry("x", 10));

    /**
     * Display forms that do not normalise to their key: the key is
     * {@code vanishing_curse} while the tooltip says {@code "Curse of Vanishing"}.
     */
    private static final Map<String, String> ALIASES = Map.of(
            "curse of vanishing", "vanishing_curse",
            "curse of binding", "binding_curse");

    /** Lazily built: display name + technical path {@code ->} entry, for this client. */
    private static Map<String, Holder<Enchantment>> index;
    /**
     * -1 means the index has never been built.
     */
    private static int indexSize = -1;
    /** The registry the index was built from, and the display name its first entry had then. */
    private static Registry<Enchantment> indexRegistry;
    private static String indexProbe;

    /**
     * The registry rebuilt into a lookup, rebuilt whenever the registry, its size or the
     * language of its names changes.
     */
    private static Map<String, Holder<Enchantment>> index() {
        Minecraft mc = Minecraft.getInstance();
        // With no world loaded, an empty map is returned and not cached, so every line becomes
        // lore and the next call tries again.
        if (mc.level == null) return Map.of();
        Registry<Enchantment> reg;
        try {
            reg = mc.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        } catch (RuntimeException e) {
            return Map.of();
        }
        // The cache is reused only for the same registry at the same size, while its first entry
        // still shows the same name: another world brings another registry, and another language
        // other names.
        String probe = reg.listElements().findFirst()
                .map(h -> Enchantment.getFullname(h, 1).getString()).orElse("");
        if (index != null && indexSize == reg.size() && indexRegistry == reg && probe.equals(indexProbe)) return index;

        Map<String, Holder<Enchantment>> map = new HashMap<>();
        reg.listElements().forEach(h -> {
            // The technical path and the normalised display name both map to the same entry. On a
            // clash, the later put wins.
            h.unwrapKey().ifPresent(k -> map.put(k.identifier().getPath(), h));
            // The display name without a trailing level numeral.
            String tooltip = Enchantment.getFullname(h, 1).getString()
                    .replaceAll("\\s+[IVX]+$", "");
            map.put(normalise(tooltip), h);
        });
        index = map;
        indexSize = reg.size();
        indexRegistry = reg;
        indexProbe = probe;
        return map;
    }

    private static String normalise(String name) {
        return name.strip().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    private record Parsed(Holder<Enchantment> enchantment, int level) { }

    /** Parse {@code "Name"} or {@code "Name Level"}, matching technical or display names. */
    private static Parsed parse(String line, Map<String, Holder<Enchantment>> index) {
        String text = line.strip();
        if (text.isEmpty()) return null;

        int level = 1;
        // "Mending V" gives level 5 and the name "Mending". "Mending XI" keeps the whole text as
        // the name, because "xi" is not in ROMAN.
        int space = text.lastIndexOf(' ');
        if (space > 0) {
            Integer roman = ROMAN.get(text.substring(space + 1).toLowerCase(Locale.ROOT));
            if (roman != null) {
                level = roman;
                text = text.substring(0, space).strip();
            }
        }

        // Aliases are matched on the lowercased text with its exact spacing. Other names are
        // normalised, so "Fire Aspect" looks up "fire_aspect".
        String alias = ALIASES.get(text.toLowerCase(Locale.ROOT));
        Holder<Enchantment> found = index.get(alias != null ? alias : normalise(text));
        return found == null ? null : new Parsed(found, level);
    }

    /**
     * A copy of {@code base} with {@code lines} applied as enchantments, stored ones when
     * {@code storedOnBook} is set. Unresolved lines become plain lore text; when nothing
     * resolved, the copy gets a glint override. Returns the base unchanged when it or
     * the lines are empty.
     */
    public static ItemStack enrich(ItemStack base, List<String> lines, boolean storedOnBook) {
        // Here the same instance is returned, not a copy.
        if (base.isEmpty() || lines.isEmpty()) return base;
        ItemStack stack = base.copy();

        Map<String, Holder<Enchantment>> index = index();
        List<Component> leftovers = new ArrayList<>();
        boolean any = false;
        for (String line : lines) {
            Parsed hit = parse(line, index);
            if (hit == null) {
                // Unresolved lines are still shown, not dropped.
                leftovers.add(Component.literal(line));
                continue;
            }
            if (storedOnBook) {
                // The stored set is rebuilt for each line. A repeated enchantment keeps the level
                // from the later line.
                stack.set(DataComponents.STORED_ENCHANTMENTS,
                        withEntry(stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS,
                                ItemEnchantments.EMPTY), hit.enchantment(), hit.level()));
            } else {
                stack.enchant(hit.enchantment(), hit.level());
            }
            any = true;
        }
        // This replaces any lore the copy already had.
        if (!leftovers.isEmpty()) stack.set(DataComponents.LORE, new ItemLore(leftovers));
        // When nothing resolved, the glint is forced so the item still looks enchanted.
        if (!any) stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        return stack;
    }

    private static ItemEnchantments withEntry(ItemEnchantments current,
                                              Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(current);
        mutable.set(enchantment, level);
        return mutable.toImmutable();
    }
}
