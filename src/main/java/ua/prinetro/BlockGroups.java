package ua.prinetro;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;

/**
 * Built-in and player-saved block groups, resolved to plain ids for the commands.
 */
public final class BlockGroups {
  private BlockGroups() {}

  /**
   * A named group of ids, built in or saved by the player - {@code saved} says which.
   */
  public record Group(String name, List<String> ids, boolean saved) {}

  /**
   * A named set of blocks - tags first, then one-offs the tags miss. Built against
   * the live registries so a tag's members stay current.
   */
  private record Built(
      String key,
      List<net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block>> tags,
      List<net.minecraft.tags.TagKey<net.minecraft.world.item.Item>> itemTags,
      List<String> extras,
      /** A suffix for groups that are really whole families ({@code _spawn_egg}). */
      String suffix) {
    /**
     * Shorter form for groups that use no item tags.
     */
    Built(String key, List<net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block>> tags, List<String> extras, String suffix) {
      this(key, tags, List.of(), extras, suffix);
    }
  }

  /**
   * Order within a group does not matter, since resolve sorts the ids. An id may sit in more than
   * one group: dispenser, dropper and hopper are in both containers and redstone.
   */
  private static final List<Built> CATALOGUE = List.of(
      new Built("ores", List.of(BlockTags.IRON_ORES, BlockTags.GOLD_ORES, BlockTags.COPPER_ORES), List.of(
          ItemTags.COAL_ORES, ItemTags.DIAMOND_ORES, ItemTags.EMERALD_ORES, ItemTags.LAPIS_ORES, ItemTags.REDSTONE_ORES),
          List.of("ancient_debris", "nether_quartz_ore"), null),
      new Built("wood", List.of(BlockTags.LOGS, BlockTags.PLANKS), List.of(), null),
      new Built("containers", List.of(BlockTags.SHULKER_BOXES, BlockTags.COPPER_CHESTS), List.of(
          "chest", "trapped_chest", "ender_chest", "barrel", "hopper", "dispenser", "dropper",
          "furnace", "blast_furnace", "smoker", "brewing_stand", "chiseled_bookshelf",
          "decorated_pot", "crafter", "lectern", "campfire", "soul_campfire"), null),
      new Built("doors", List.of(BlockTags.DOORS, BlockTags.TRAPDOORS, BlockTags.FENCE_GATES), List.of(), null),
      new Built("redstone", List.of(BlockTags.BUTTONS, BlockTags.PRESSURE_PLATES, BlockTags.RAILS), List.of(
          "redstone_wire", "redstone_block", "redstone_torch", "redstone_lamp", "repeater",
          "comparator", "observer", "piston", "sticky_piston", "lever", "tripwire_hook",
          "tripwire", "target", "daylight_detector", "note_block", "dispenser", "dropper", "hopper"), null),
      new Built("valuables", List.of(), List.of(
          "diamond", "diamond_block", "emerald", "emerald_block", "netherite_ingot",
          "netherite_block", "ancient_debris", "gold_block", "iron_block", "nether_star",
          "beacon", "elytra", "totem_of_undying", "enchanted_golden_apple", "dragon_egg",
          "heart_of_the_sea"), null),
      new Built("furnishings", List.of(BlockTags.BEDS, BlockTags.ALL_SIGNS, BlockTags.BANNERS), List.of(
          "item_frame", "glow_item_frame", "flower_pot", "armor_stand"), null),
      /** Every spawn egg among the known ids. */
      new Built("spawn_eggs", List.of(), List.of(), "_spawn_egg"));

  /** Command length held back for the rest of the command beside a group. */
  private static final int ROOM_FOR_THE_REST = 32;

  /**
   * Built groups resolved against the version's real registries - a group with no
   * members is left out.
   */
  public static List<Group> builtIn() {
    // Copied into a hash set because each extra is checked against it, and a suffix group scans
    // all of it.
    final java.util.Set<String> known = new java.util.HashSet<>(Names.knownTargetIds());
    final List<Group> out = new ArrayList<>();
    for (final Built g : CATALOGUE) {
      final List<String> ids = resolve(g, known);
      // A group whose tags and extras all come up empty in this version is dropped rather than
      // shown blank. Its display name comes from the key "cpg.commands.group.<key>".
      if (!ids.isEmpty()) out.add(new Group(Lang.str("cpg.commands.group." + g.key()), ids, false));
    }
    return out;
  }

  /** A group's members as sorted ids, families expanded. */
  private static List<String> resolve(Built g, java.util.Set<String> known) {
    // The linked set drops ids that several tags or extras share, such as an ore reached through
    // both a block tag and an item tag.
    final java.util.Set<String> ids = new java.util.LinkedHashSet<>();
    for (final net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> tag : g.tags()) {
      for (final net.minecraft.core.Holder<net.minecraft.world.level.block.Block> b
          : net.minecraft.core.registries.BuiltInRegistries.BLOCK.getTagOrEmpty(tag)) {
        // Holders with no registry key are skipped. Only the path is kept, so the namespace is
        // dropped.
        b.unwrapKey().ifPresent(k -> ids.add(k.identifier().getPath()));
      }
    }
    for (final net.minecraft.tags.TagKey<net.minecraft.world.item.Item> tag : g.itemTags()) {
      for (final net.minecraft.core.Holder<net.minecraft.world.item.Item> it
          : net.minecraft.core.registries.BuiltInRegistries.ITEM.getTagOrEmpty(tag)) {
        it.unwrapKey().ifPresent(k -> ids.add(k.identifier().getPath()));
      }
    }
    for (final String extra : g.extras()) {
      // Extras are kept only when the version knows them. Tag members are not checked against
      // known.
      if (known.contains(extra)) ids.add(extra);
    }
    if (g.suffix() != null) {
      /** Families by naming: every known id ending in the suffix. */
      for (final String id : known) {
        if (id.endsWith(g.suffix())) ids.add(id);
      }
    }
    final List<String> out = new ArrayList<>(ids);
    out.sort(String::compareTo);
    // Returns an unmodifiable copy, so callers cannot alter a resolved group.
    return List.copyOf(out);
  }

  /** The player's saved groups. */
  public static List<Group> saved() {
    final List<Group> out = new ArrayList<>();
    // Each list is copied into an unmodifiable one, so a caller cannot change the config through
    // the group.
    Config.get().blockGroups.forEach((name, ids) -> out.add(new Group(name, List.copyOf(ids), true)));
    return out;
  }

  /**
   * Saves {@code ids} under {@code name}, overwriting; a blank name or an empty list
   * saves nothing.
   */
  public static void save(String name, List<String> ids) {
    // The name is stripped before being used as the key. The ids are stored exactly as given.
    final String clean = name.strip();
    if (clean.isEmpty() || ids.isEmpty()) return;
    Config.get().blockGroups.put(clean, List.copyOf(ids));
    Config.get().save();
  }

  public static void delete(String name) {
    // The name is not stripped here, so it must match the saved key exactly. The config is written
    // only when something was removed.
    if (Config.get().blockGroups.remove(name) != null) Config.get().save();
  }

  /**
   * What a group costs on the command's tail, comma separators included.
   */
  public static int cost(List<String> ids) {
    // An empty group costs 0, not the -1 that the separator count would give.
    if (ids.isEmpty()) return 0;
    // One comma between each pair of ids: ["stone", "dirt"] costs 1 + 5 + 4 = 10.
    int n = ids.size() - 1;
    for (final String id : ids) n += id.length();
    return n;
  }

  /**
   * Whether a group still fits a command of its own, room left for the rest of it.
   */
  public static boolean fitsACommand(List<String> ids) {
    // The group must leave ROOM_FOR_THE_REST (32) characters of the command free.
    return cost(ids) <= AdminCommand.maxLength() - ROOM_FOR_THE_REST;
  }

  /** Membership ignoring case. */
  static boolean contains(List<String> ids, String id) {
    // A linear scan, so an id differing only in case counts as present.
    for (final String have : ids) {
      if (have.equalsIgnoreCase(id)) return true;
    }
    return false;
  }
}
