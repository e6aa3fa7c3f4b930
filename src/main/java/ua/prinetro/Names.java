package ua.prinetro;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

/**
 * All the name resolution the UI needs, in one place, best-effort.
 *
 * CoreProtect reports raw identifiers like {@code minecraft:stone_slab} or {@code cow}; this
 * turns them into icons, display names and localised words, resolved against what this client
 * actually has registered.
 *
 * <h3>Registry access</h3>
 *
 * Every lookup against {@link BuiltInRegistries} in this file goes through {@link #lookUp}, so a
 * failing query yields an empty answer instead of an exception.
 */
public final class Names {
    private Names() {}

    /** Icon stacks for actors, keyed by lower-cased name. */
    private static final Map<String, ItemStack> ICON_CACHE = new ConcurrentHashMap<>();

    /** Lazily built list of every block, item and entity path. */
    private static List<String> knownTargetIds;

    // Resolution.

    /**
     * A CoreProtect identifier as an {@link Identifier}: lower-cased, trailing dots removed,
     * namespace defaulting to {@code minecraft}. An empty part or an identifier that
     * {@link Identifier#fromNamespaceAndPath} rejects yields null.
     */
    public static Identifier id(String raw) {
        // raw must not be null: lower-casing it throws before any check. Surrounding spaces are
        // stripped.
        String s = raw.toLowerCase(Locale.ROOT).strip();
        // Every trailing dot goes, so "stone.." becomes "stone".
        while (s.endsWith(".")) {
            s = s.substring(0, s.length() - 1);
        }
        // Only the first colon splits. Anything after it stays in the path, and ":stone" gives an
        // empty namespace and so null.
        int sep = s.indexOf(':');
        String namespace = sep >= 0 ? s.substring(0, sep) : "minecraft";
        String path = sep >= 0 ? s.substring(sep + 1) : s;
        if (namespace.isEmpty() || path.isEmpty()) {
            return null;
        }
        try {
            return Identifier.fromNamespaceAndPath(namespace, path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // Registry-safe resolution.

    /**
     * Runs a registry query with one Throwable guard around it, so a failure costs an empty
     * answer rather than the client.
     */
    private static <T> Optional<T> lookUp(java.util.function.Supplier<Optional<T>> query) {
        // Catching Throwable rather than Exception turns errors thrown inside the query into an
        // empty answer as well.
        try {
            return query.get();
        } catch (Throwable ignored) {
            return Optional.empty();
        }
    }

    private static Optional<Item> item(Identifier id) {
        if (id == null) {
            return Optional.empty();
        }
        // Air counts as absent, so it never becomes an icon or a display name.
        return lookUp(() -> BuiltInRegistries.ITEM.getOptional(id).filter(i -> i != Items.AIR));
    }

    private static Optional<EntityType<?>> entity(Identifier id) {
        if (id == null) {
            return Optional.empty();
        }
        // The pig is only accepted when it was asked for by name.
        return lookUp(() -> BuiltInRegistries.ENTITY_TYPE.getOptional(id).filter(t -> t != EntityTypes.PIG
                || "pig".equals(id.getPath())));
    }

    /** Whether the token names an entity this client actually has. */
    public static boolean isEntity(String raw) {
        return entity(id(raw)).isPresent();
    }

    // Player names by source.

    /** The listed online players' profile names, or empty outside a connection. */
    public static List<String> onlinePlayerNames() {
        // There is no connection outside a server or world.
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            return List.of();
        }
        List<String> names = new ArrayList<>();
        for (PlayerInfo info : connection.getListedOnlinePlayers()) {
            names.add(info.getProfile().name());
        }
        return names;
    }

    /**
     * Known player names that are not currently online: {@link SkinCache#knownNicks} first,
     * then the actors from the local history, without case-insensitive duplicates.
     */
    public static List<String> offlinePlayerCandidates() {
        // Names are compared lower-cased, so "Steve" online also hides "steve" from both sources
        // below.
        Set<String> online = new HashSet<>();
        for (String name : onlinePlayerNames()) {
            online.add(name.toLowerCase(Locale.ROOT));
        }
        // Insertion order keeps skin-cache names ahead of history actors. putIfAbsent keeps the
        // first spelling seen, so "Steve" then "steve" yields only "Steve".
        LinkedHashMap<String, String> merged = new LinkedHashMap<>();
        for (String name : SkinCache.knownNicks()) {
            String key = name.toLowerCase(Locale.ROOT);
            if (!online.contains(key)) {
                merged.putIfAbsent(key, name);
            }
        }
        for (String actor : HistoryStore.knownActors()) {
            String key = actor.toLowerCase(Locale.ROOT);
            if (!online.contains(key)) {
                merged.putIfAbsent(key, actor);
            }
        }
        return List.copyOf(merged.values());
    }

    /** Whether the token resolves to a block, item or entity the client knows. */
    public static boolean isKnown(String raw) {
        Identifier id = id(raw);
        // The id may be null; each lookup below answers empty for it.
        return id != null && (block(id).isPresent() || item(id).isPresent() || entity(id).isPresent());
    }

    /**
     * The sorted union of block, item and entity paths, listed bare ({@code bell} rather than
     * {@code minecraft:bell}). Built once on first use.
     */
    public static List<String> knownTargetIds() {
        // A failed build stores an empty list, which is non-null and so is kept and never rebuilt.
        // Paths from different namespaces collapse: "a:bell" and "minecraft:bell" both give
        // "bell".
        if (knownTargetIds == null) {
            knownTargetIds = lookUp(() -> {
                        TreeSet<String> ids = new TreeSet<>();
                        BuiltInRegistries.BLOCK.keySet().forEach(id -> ids.add(id.getPath()));
                        BuiltInRegistries.ITEM.keySet().forEach(id -> ids.add(id.getPath()));
                        BuiltInRegistries.ENTITY_TYPE.keySet().forEach(id -> ids.add(id.getPath()));
                        return Optional.of(List.copyOf(ids));
                    })
                    .orElse(List.of());
        }
        return knownTargetIds;
    }

    private static Optional<Block> block(Identifier id) {
        if (id == null) {
            return Optional.empty();
        }
        return lookUp(() -> BuiltInRegistries.BLOCK.getOptional(id).filter(b -> b != Blocks.AIR));
    }

    /**
     * An icon for the token: the item itself, the block's item or a stand-in for a block without
     * one, or an item matching an entity. Empty when nothing fits.
     */
    public static ItemStack stack(String raw) {
        // id may be null here. item, block and entity then answer empty, and the entity branch
        // checks it before reading the namespace.
        Identifier id = id(raw);

        Optional<Item> asItem = item(id);
        if (asItem.isPresent()) {
            return asItem.get().getDefaultInstance();
        }

        Optional<Block> asBlock = block(id);
        if (asBlock.isPresent()) {
            // Most blocks have an item of their own, which is the common case.
            ItemStack stack = new ItemStack(asBlock.get());
            if (!stack.isEmpty()) {
                return stack;
            }
            ItemStack stood = standIn(asBlock.get(), id);
            if (!stood.isEmpty()) {
                return stood;
            }
        }

        // For an entity, try its spawn egg, an item of the same name and the listed stand-ins.
        if (id != null && entity(id).isPresent()) {
            for (String candidate : candidateEntityItemNames(id.getPath())) {
                Optional<Item> found = item(Identifier.fromNamespaceAndPath(id.getNamespace(), candidate));
                if (found.isPresent()) {
                    return found.get().getDefaultInstance();
                }
            }
        }
        return ItemStack.EMPTY;
    }

    /** Items shown for blocks that have no item of their own. */
    private static final Map<String, String> STAND_INS = Map.ofEntries(
            Map.entry("fire", "flint_and_steel"),
            Map.entry("soul_fire", "soul_soil"),
            Map.entry("redstone_wire", "redstone"),
            Map.entry("tripwire", "string"),
            Map.entry("carrots", "carrot"),
            Map.entry("potatoes", "potato"),
            Map.entry("beetroots", "beetroot_seeds"),
            Map.entry("cocoa", "cocoa_beans"),
            Map.entry("sweet_berry_bush", "sweet_berries"),
            Map.entry("cave_vines", "glow_berries"),
            Map.entry("cave_vines_plant", "glow_berries"),
            Map.entry("tall_seagrass", "seagrass"),
            Map.entry("bamboo_sapling", "bamboo"),
            Map.entry("big_dripleaf_stem", "big_dripleaf"),
            Map.entry("nether_portal", "obsidian"),
            Map.entry("end_portal", "end_portal_frame"),
            Map.entry("pitcher_crop", "pitcher_pod"),
            Map.entry("frosted_ice", "ice"));

    /**
     * id is the block's identifier and is non-null here, since block(id) was present.
     */
    private static ItemStack standIn(Block block, Identifier id) {
        // A fluid block's item is its bucket.
        try {
            // A failure while reading the fluid falls through to the name candidates.
            FluidState fluid = block.defaultBlockState().getFluidState();
            if (!fluid.isEmpty()) {
                Item bucket = fluid.getType().getBucket();
                // A fluid with no bucket reports air, which counts as none.
                if (bucket != null && bucket != Items.AIR) {
                    return bucket.getDefaultInstance();
                }
            }
        } catch (RuntimeException ignored) {
        }
        // Otherwise the first candidate name that is a registered item.
        for (String candidate : candidateItemNames(id.getPath())) {
            // Like the entity case, candidates stay in the block's namespace.
            Optional<Item> found = item(Identifier.fromNamespaceAndPath(id.getNamespace(), candidate));
            if (found.isPresent()) {
                return found.get().getDefaultInstance();
            }
        }
        return ItemStack.EMPTY;
    }

    /** Item names worth trying for a block that has none of its own: its bucket, its crop's
     *  seeds, the grain the crop yields, and any listed stand-in. */
    static List<String> candidateItemNames(String path) {
        // Order matters, because the caller takes the first registered item. "melon_stem" tries
        // "melon_stem_bucket", "melon_stem_seeds", "melon_seeds" and "melon". "pitcher_crop" ends
        // with its listed "pitcher_pod".
        List<String> names = new ArrayList<>();
        names.add(path + "_bucket");
        // replace removes each fragment anywhere in the path, not only at the start or end.
        String bare = path.replace("attached_", "")
                .replace("_stem", "")
                .replace("_crop", "")
                .replace("_plant", "");
        names.add(path + "_seeds");
        // The bare forms are tried only when a fragment was actually removed.
        if (!bare.equals(path)) {
            names.add(bare + "_seeds");
            names.add(bare);
        }
        String listed = STAND_INS.get(path);
        if (listed != null) {
            names.add(listed);
        }
        return names;
    }

    /** Items shown for entities that have neither a spawn egg nor an item of their name. */
    private static final Map<String, String> ENTITY_STAND_INS = Map.ofEntries(
            Map.entry("fireball", "fire_charge"),
            Map.entry("small_fireball", "fire_charge"),
            Map.entry("dragon_fireball", "fire_charge"),
            Map.entry("experience_orb", "experience_bottle"),
            Map.entry("lightning_bolt", "lightning_rod"),
            Map.entry("area_effect_cloud", "lingering_potion"),
            Map.entry("eye_of_ender", "ender_eye"),
            Map.entry("leash_knot", "lead"),
            Map.entry("fishing_bobber", "fishing_rod"),
            Map.entry("shulker_bullet", "shulker_shell"),
            Map.entry("evoker_fangs", "totem_of_undying"),
            Map.entry("falling_block", "sand"),
            Map.entry("item", "chest"));

    /**
     * Tried in order: "tnt_minecart" gives "tnt_minecart_spawn_egg", "tnt_minecart", then
     * "minecart".
     */
    static List<String> candidateEntityItemNames(String path) {
        List<String> names = new ArrayList<>();
        names.add(path + "_spawn_egg");
        names.add(path);
        // Minecart variants fall back to the plain minecart.
        if (path.endsWith("_minecart")) {
            names.add("minecart");
        }
        String listed = ENTITY_STAND_INS.get(path);
        if (listed != null) {
            names.add(listed);
        }
        return names;
    }

    /** The icon for an actor name, cached by its lower-cased form. */
    public static ItemStack containerIcon(String cleanActor) {
        // Misses are cached too, as the empty stack, so a name that resolves to nothing is never
        // looked up again. stack never returns null, which the concurrent map would reject.
        return ICON_CACHE.computeIfAbsent(cleanActor.toLowerCase(Locale.ROOT), Names::stack);
    }

    // Presentation.

    /** Hover name, translatable ("Stone Slab" not "stone slab"); the literal text is the fallback. */
    public static Component display(String raw) {
        // Same order as stack: item, then block, then entity. The fallback shows raw exactly as
        // given, not lower-cased.
        Identifier id = id(raw);
        Optional<Item> asItem = item(id);
        if (asItem.isPresent()) {
            return asItem.get().getDefaultInstance().getHoverName();
        }
        Optional<Block> asBlock = block(id);
        if (asBlock.isPresent()) {
            return asBlock.get().getName();
        }
        Optional<EntityType<?>> asEntity = entity(id);
        if (asEntity.isPresent()) {
            return asEntity.get().getDescription();
        }
        return Component.literal(raw);
    }

    /** CoreProtect's action words, localised through {@code cpg.verb.*}; unknown ones pass through. */
    public static String verb(String raw) {
        // Matching is exact and case-sensitive. Phrases with spaces get explicit keys because the
        // keys use underscores; single words form their key from themselves.
        return switch (raw) {
            case "picked up" -> Lang.str("cpg.verb.picked_up");
            case "logged in" -> Lang.str("cpg.verb.logged_in");
            case "logged out" -> Lang.str("cpg.verb.logged_out");
            case "logged in as" -> Lang.str("cpg.verb.logged_in_as");
            case "emptied",
                    "filled",
                    "deposited",
                    "withdrew",
                    "dropped",
                    "threw",
                    "killed",
                    "broke",
                    "placed",
                    "added",
                    "removed",
                    "clicked",
                    "used",
                    "sheared",
                    "leashed",
                    "unleashed",
                    "opened",
                    "spawned",
                    "shot",
                    "sign" ->
                Lang.str("cpg.verb." + raw);
            default -> raw;
        };
    }

    /** The lookup headers CoreProtect sends in chat, localised through {@code cpg.lookup.*};
     *  unknown ones pass through. */
    public static String lookupType(String raw) {
        return switch (raw) {
            case "Lookup Results" -> Lang.str("cpg.lookup.results");
            case "Container Transactions" -> Lang.str("cpg.lookup.container");
            case "Sign Messages" -> Lang.str("cpg.lookup.sign");
            case "Session Lookup" -> Lang.str("cpg.lookup.session");
            case "Chat Messages" -> Lang.str("cpg.lookup.chat");
            case "Command Lookup" -> Lang.str("cpg.lookup.command");
            case "CoreProtect" -> Lang.str("cpg.lookup.CoreProtect");
            default -> raw;
        };
    }

    /**
     * A duration in words, e.g. "30 minutes": two units at most, the largest first, zero units
     * omitted. Empty for zero or less.
     */
    public static String duration(long seconds) {
        // Counts are truncated, not rounded. 3725 gives "1 hour 2 minutes" and drops the 5
        // seconds.
        if (seconds <= 0) {
            return "";
        }
        long[] units = {UaTime.Unit.WEEK.seconds, UaTime.Unit.DAY.seconds, UaTime.Unit.HOUR.seconds,
                UaTime.Unit.MINUTE.seconds, UaTime.Unit.SECOND.seconds};
        String[] keys = {"week", "day", "hour", "minute", "second"};
        StringBuilder out = new StringBuilder();
        long remaining = seconds;
        int shownUnits = 0;
        // A zero count does not use up one of the two slots, so the units need not be adjacent:
        // 86460 gives "1 day 1 minute".
        for (int i = 0; i < units.length && shownUnits < 2; i++) {
            long count = remaining / units[i];
            if (count == 0) {
                continue;
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(count).append(' ').append(Lang.str("cpg.commands.time.unit." + keys[i]));
            remaining -= count * units[i];
            shownUnits++;
        }
        return out.toString();
    }

    /** A relative age such as "15m ago" or "3h ago", localised. */
    public static String timeAgo(long seconds) {
        // Negative ages also read as now. 5400 gives 1 hour 30 minutes, 7200 just 2 hours, and
        // 90000 is 1 day 1 hour.
        if (seconds < 10) {
            return Lang.str("cpg.time.now");
        }
        if (seconds < 60) {
            return Lang.plural("cpg.time.seconds", seconds);
        }
        if (seconds < 3600) {
            return Lang.plural("cpg.time.minutes", seconds / 60);
        }
        if (seconds < 86400) {
            long hours = seconds / 3600;
            long minutes = (seconds % 3600) / 60;
            return minutes == 0
                    ? Lang.plural("cpg.time.hours", hours)
                    : Lang.str("cpg.time.hours_minutes", hours, minutes);
        }
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        return hours == 0
                ? Lang.plural("cpg.time.days", days)
                : Lang.str("cpg.time.days_hours", days, hours);
    }

    /**
     * A dimension as a person names it: {@code minecraft:the_nether} is "the Nether". Unknown
     * dimensions pass through as written; null or blank gives an empty string.
     */
    public static String world(String raw) {
        if (raw == null || raw.isBlank()) {
            return "";
        }
        // The prefix is stripped only for matching. An unknown dimension is returned with its
        // prefix intact, and matching is case-sensitive.
        String bare = raw.startsWith("minecraft:") ? raw.substring("minecraft:".length()) : raw;
        return switch (bare) {
            case "overworld", "world" -> Lang.str("cpg.world.overworld");
            case "the_nether", "world_nether" -> Lang.str("cpg.world.nether");
            case "the_end", "world_the_end" -> Lang.str("cpg.world.end");
            default -> raw;
        };
    }

    /**
     * The plugin's fixed status lines, localised through {@code cpg.status.*} and matched on
     * {@link CoProtParser#statusBody}. Unknown text passes through unchanged.
     */
    public static String status(String cleaned) {
        // Unknown lines come back as the extracted body, not as the text passed in.
        String body = CoProtParser.statusBody(cleaned);
        return switch (body) {
            case "Inspector now enabled." -> Lang.str("cpg.status.enabled");
            case "Inspector now disabled." -> Lang.str("cpg.status.disabled");
            case "No messages found at this location." -> Lang.str("cpg.status.nothing");
            case "You do not have permission to do that." -> Lang.str("cpg.status.no_permission");
            case "Lookup searching. Please wait..." -> Lang.str("cpg.status.searching");
            default -> body;
        };
    }
}
