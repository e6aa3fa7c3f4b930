package ua.prinetro;

import java.util.List;
import java.util.Map;

/**
 * The known cause ids, each starting with {@code #}, and the icons drawn for them.
 */
public final class Causes {
  private Causes() {}

  /** Every known cause id. */
  public static final List<String> ALL =
      List.of(
          "#creeper",
          "#tnt",
          "#primedtnt",
          "#explosion",
          "#end_crystal",
          "#ghast",
          "#enderdragon",
          "#wither",
          "#wither_effect",
          "#respawn_anchor",
          "#bed",
          "#fire",
          "#lightning",
          "#windcharge",
          "#breezewindcharge",
          "#hopper",
          "#dispenser",
          "#dropper",
          "#piston",
          "#physics",
          "#gravity",
          "#obstruction",
          "#portal",
          "#command",
          "#magic",
          "#water",
          "#lava",
          "#flow",
          "#tree",
          "#mushroom",
          "#vine",
          "#bamboo",
          "#chorus",
          "#decay",
          "#bonemeal",
          "#amethyst",
          "#sculk_catalyst",
          "#enderman",
          "#zombie",
          "#silverfish",
          "#ravager",
          "#snowman",
          "#fox",
          "#turtle",
          "#entity",
          "#unknown");

  /** The id without its {@code #}. */
  public static String bare(String cause) {
    // An id without the # comes back unchanged.
    return cause.startsWith("#") ? cause.substring(1) : cause;
  }

  /** Stand-in icon ids for causes whose bare id is not an item to draw. */
  private static final Map<String, String> ICONS = Map.ofEntries(
      Map.entry("#explosion", "tnt"),
      Map.entry("#primedtnt", "tnt"),
      Map.entry("#enderdragon", "dragon_egg"),
      Map.entry("#wither", "nether_star"),
      Map.entry("#wither_effect", "nether_star"),
      Map.entry("#bed", "red_bed"),
      Map.entry("#lightning", "lightning_rod"),
      Map.entry("#windcharge", "wind_charge"),
      Map.entry("#breezewindcharge", "wind_charge"),
      Map.entry("#gravity", "sand"),
      Map.entry("#physics", "torch"),
      Map.entry("#obstruction", "barrier"),
      Map.entry("#portal", "obsidian"),
      Map.entry("#command", "command_block"),
      Map.entry("#magic", "potion"),
      Map.entry("#flow", "water_bucket"),
      Map.entry("#tree", "oak_sapling"),
      Map.entry("#mushroom", "red_mushroom"),
      Map.entry("#chorus", "chorus_flower"),
      Map.entry("#decay", "oak_leaves"),
      Map.entry("#bonemeal", "bone_meal"),
      Map.entry("#amethyst", "amethyst_shard"),
      Map.entry("#snowman", "carved_pumpkin"),
      Map.entry("#entity", "armor_stand"),
      Map.entry("#unknown", "structure_void"));

  /** The icon id for a cause - a listed stand-in, else the bare id. */
  public static String iconId(String cause) {
    // Looked up in lowercase because every key is lowercase. The bare fallback keeps the caller's
    // case.
    final String listed = ICONS.get(cause.toLowerCase(java.util.Locale.ROOT));
    return listed != null ? listed : bare(cause);
  }

  /** A cause id, anything else being a plain entity type id. */
  public static boolean isCause(String name) {
    // Null gives false and case is ignored. The # is required, so "creeper" alone counts as an
    // entity type, not a cause.
    return name != null && ALL.contains(name.toLowerCase(java.util.Locale.ROOT));
  }
}
