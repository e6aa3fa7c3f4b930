// Stand-in for Minecraft's Enchantment (not served by any registry): a vanilla enchantment's name and top level.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class Enchantment {
    /** The vanilla enchantments with their highest level. */
    private static final String VANILLA = "protection:4 fire_protection:4 feather_falling:4 blast_protection:4"
            + " projectile_protection:4 respiration:3 aqua_affinity:1 thorns:3 depth_strider:3 frost_walker:2"
            + " binding_curse:1 soul_speed:3 swift_sneak:3 sharpness:5 smite:5 bane_of_arthropods:5 knockback:2"
            + " fire_aspect:2 looting:3 sweeping_edge:3 efficiency:5 silk_touch:1 unbreaking:3 fortune:3 power:5"
            + " punch:2 flame:1 infinity:1 luck_of_the_sea:3 lure:3 loyalty:3 impaling:5 riptide:3 channeling:1"
            + " multishot:1 quick_charge:3 piercing:4 density:5 breach:4 wind_burst:3 lunge:3 mending:1"
            + " vanishing_curse:1";
    private static final String[] NUMERALS = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    private final String name;
    private final int maxLevel;

    public Enchantment(String name, int maxLevel) {
        this.name = name;
        this.maxLevel = maxLevel;
    }

    /** The enchantment registry a level's registry access holds. */
    public static Registry<Enchantment> createRegistry() {
        Registry<Enchantment> registry = new Registry<>(Registries.ENCHANTMENT, null);
        for (String entry : VANILLA.split(" ")) {
            String[] parts = entry.split(":");
            Identifier id = Identifier.withDefaultNamespace(parts[0]);
            // Curses read "Curse of Binding", where the id says "binding_curse".
            String name = parts[0].endsWith("_curse")
                    ? "Curse of " + Identifier.withDefaultNamespace(parts[0].replace("_curse", "")).toDisplayName()
                    : id.toDisplayName();
            registry.register(id, new Enchantment(name, Integer.parseInt(parts[1])));
        }
        return registry;
    }

    /** The name with the level in Roman numerals ("Sharpness V"); no numeral for a one-level enchantment at 1. */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        Enchantment e = enchantment.value();
        if (level == 1 && e.maxLevel == 1) {
            return Component.literal(e.name);
        }
        return Component.literal(e.name + " " + (level >= 1 && level <= 10 ? NUMERALS[level - 1] : level));
    }

    @Override
    public String toString() {
        return "Enchantment{" + name + "}";
    }
}
