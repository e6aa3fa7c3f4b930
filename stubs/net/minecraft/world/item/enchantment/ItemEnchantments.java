// Stand-in for Minecraft's ItemEnchantments (not served by any registry): the enchantments on an item, with levels.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

/** Immutable; change a copy through {@link Mutable}. */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    /** 0 when the enchantment is absent. */
    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    public Set<Holder<Enchantment>> keySet() {
        return levels.keySet();
    }

    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() {
        return levels.entrySet();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments" + levels;
    }

    public static final class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels;

        public Mutable(ItemEnchantments from) {
            this.levels = new LinkedHashMap<>(from.levels);
        }

        /** A level of 0 or less removes the enchantment. */
        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) {
                levels.remove(enchantment);
            } else {
                // This stub stores any positive level as given, while Minecraft's Mutable.set caps
                // the level at 255.
                levels.put(enchantment, level);
            }
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            return levels.getOrDefault(enchantment, 0);
        }

        public ItemEnchantments toImmutable() {
            return levels.isEmpty() ? EMPTY : new ItemEnchantments(levels);
        }
    }
}
