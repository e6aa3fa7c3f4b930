// Stand-in for Minecraft's BuiltInRegistries (not served by any registry): the items, blocks and entity types.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/**
 * Filled from one table of ids: every id the mod names (its constants, stand-in icons, tags and
 * groups) and the common ones a lookup reports. Each word of the table is an id, marked:
 * <ul>
 *   <li>{@code stone}: a block and its block item;</li>
 *   <li>{@code -fire}: a block without an item;</li>
 *   <li>{@code +diamond}: an item that is no block;</li>
 *   <li>{@code @creeper}: an entity type and its {@code creeper_spawn_egg} item;</li>
 *   <li>{@code !tnt}: an entity type without a spawn egg.</li>
 * </ul>
 * {@code {a,b}} expands to each choice and {@code {wood}} to a named set, so {@code {wood}_planks}
 * is every kind of planks.
 */
public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, Identifier.withDefaultNamespace("air"));
    public static final Registry<Block> BLOCK =
            new Registry<>(Registries.BLOCK, Identifier.withDefaultNamespace("air"));
    public static final Registry<EntityType<?>> ENTITY_TYPE =
            new Registry<>(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("pig"));

    private static final Map<String, String> SETS = Map.of(
            "tree", "oak,spruce,birch,jungle,acacia,dark_oak,mangrove,cherry,pale_oak",
            "wood", "oak,spruce,birch,jungle,acacia,dark_oak,mangrove,cherry,pale_oak,bamboo,crimson,warped",
            "colour", "white,orange,magenta,light_blue,yellow,lime,pink,gray,light_gray,cyan,purple,blue,brown,green,"
                    + "red,black",
            "copper", ",exposed_,weathered_,oxidized_,waxed_,waxed_exposed_,waxed_weathered_,waxed_oxidized_",
            "tier", "wooden,stone,copper,iron,golden,diamond,netherite",
            "armour", "leather,chainmail,copper,iron,golden,diamond,netherite");

    /**
     * Only the ids in this table are registered, unlike the game, whose registries hold every
     * vanilla item, block and entity type.
     */
    private static final String CONTENT = """
            air stone granite diorite andesite deepslate cobbled_deepslate tuff calcite cobblestone mossy_cobblestone
            bedrock dirt coarse_dirt rooted_dirt grass_block podzol mycelium mud clay sand red_sand gravel sandstone
            red_sandstone glass tinted_glass bricks stone_bricks mossy_stone_bricks netherrack soul_sand soul_soil
            basalt blackstone end_stone obsidian crying_obsidian ice packed_ice blue_ice snow snow_block magma_block
            glowstone sea_lantern moss_block sponge wet_sponge slime_block honey_block terracotta
            stone_slab stone_stairs cobblestone_slab cobblestone_stairs cobblestone_wall stone_brick_stairs
            {wood}_slab {wood}_stairs {wood}_fence {tree}_leaves
            {oak,spruce,birch,jungle,acacia,dark_oak,cherry,pale_oak}_sapling mangrove_propagule bamboo_block
            {colour}_wool {colour}_carpet {colour}_concrete {colour}_concrete_powder {colour}_terracotta
            {colour}_stained_glass
            {,deepslate_}{coal,iron,copper,gold,redstone,emerald,lapis,diamond}_ore nether_gold_ore nether_quartz_ore
            ancient_debris {coal,iron,copper,gold,redstone,emerald,lapis,diamond,netherite,quartz,amethyst}_block
            raw_{iron,copper,gold}_block
            crafting_table furnace blast_furnace smoker chest trapped_chest ender_chest barrel hopper dispenser dropper
            brewing_stand bookshelf chiseled_bookshelf decorated_pot crafter lectern campfire soul_campfire
            enchanting_table anvil beacon jukebox note_block bell lantern soul_lantern torch -wall_torch soul_torch
            -soul_wall_torch redstone_torch -redstone_wall_torch redstone_lamp repeater comparator observer piston
            sticky_piston lever tripwire_hook -tripwire target daylight_detector -redstone_wire tnt spawner ladder
            scaffolding flower_pot respawn_anchor sculk sculk_catalyst sculk_sensor sculk_shrieker cauldron composter
            loom stonecutter grindstone smithing_table cartography_table fletching_table cake dragon_egg
            barrier structure_void structure_block command_block end_portal_frame
            vine bamboo -bamboo_sapling chorus_flower chorus_plant cactus sugar_cane kelp -kelp_plant seagrass
            -tall_seagrass big_dripleaf -big_dripleaf_stem melon pumpkin carved_pumpkin jack_o_lantern hay_block
            red_mushroom brown_mushroom dandelion poppy short_grass fern dead_bush torchflower pitcher_plant
            -fire -soul_fire -water -lava -nether_portal -end_portal -frosted_ice -carrots -potatoes -beetroots -cocoa
            -sweet_berry_bush -cave_vines -cave_vines_plant -pitcher_crop -torchflower_crop -wheat
            -{melon,pumpkin}_stem -attached_{melon,pumpkin}_stem
            +diamond +emerald +coal +charcoal +{iron,gold,copper,netherite}_ingot +raw_{iron,gold,copper}
            +netherite_scrap +lapis_lazuli +quartz +redstone +glowstone_dust +amethyst_shard +stick +bone +bone_meal
            +string +feather +gunpowder +leather +flint +arrow +bow +crossbow +trident +shield +elytra +mace
            +{,water_,lava_,milk_}bucket +apple +golden_apple +enchanted_golden_apple +bread +beef +cooked_beef
            +porkchop +cooked_porkchop +carrot +potato +baked_potato +beetroot +beetroot_seeds +wheat +wheat_seeds
            +melon_slice +{melon,pumpkin,torchflower}_seeds +pitcher_pod +cocoa_beans +sweet_berries +glow_berries
            +egg +snowball +ender_pearl +ender_eye +blaze_rod +blaze_powder +slime_ball +paper +book +enchanted_book
            +writable_book +written_book +map +compass +clock +name_tag +saddle +lead +experience_bottle +fire_charge
            +flint_and_steel +fishing_rod +shears +{,splash_,lingering_}potion +totem_of_undying +nether_star
            +heart_of_the_sea +shulker_shell +wind_charge +armor_stand +{,glow_}item_frame +painting +end_crystal
            +{,tnt_,chest_,hopper_,furnace_,command_block_}minecart +lightning_rod
            +{tier}_{sword,pickaxe,axe,shovel,hoe} +{armour}_{helmet,chestplate,leggings,boots}
            @pig @cow @sheep @chicken @horse @donkey @mule @llama @wolf @cat @fox @rabbit @turtle @bee @axolotl @frog
            @goat @camel @sniffer @armadillo @panda @polar_bear @parrot @dolphin @squid @glow_squid @villager
            @wandering_trader @iron_golem @snow_golem @allay @zombie @husk @drowned @zombie_villager @skeleton @stray
            @wither_skeleton @bogged @creeper @spider @cave_spider @enderman @endermite @silverfish @slime @magma_cube
            @witch @pillager @vindicator @evoker @ravager @vex @ghast @blaze @piglin @piglin_brute @zombified_piglin
            @hoglin @zoglin @strider @phantom @guardian @elder_guardian @shulker @warden @breeze @creaking
            @ender_dragon @wither
            !player !item !experience_orb !falling_block !tnt !lightning_bolt !area_effect_cloud !eye_of_ender
            !leash_knot !fishing_bobber !shulker_bullet !evoker_fangs !{,small_,dragon_}fireball !wither_skull !arrow
            !trident !snowball !egg !ender_pearl !experience_bottle !wind_charge !breeze_wind_charge !end_crystal
            !armor_stand !{,glow_}item_frame !painting !{,tnt_,chest_,hopper_,furnace_,command_block_,spawner_}minecart
            """;

    static {
        register(CONTENT);
        // Tag members are fixed here when the class loads, whereas the game binds tag contents
        // from data packs when a world loads.
        tag(BLOCK, BlockTags.ALL_SIGNS, "{wood}_sign -{wood}_wall_sign {wood}_hanging_sign -{wood}_wall_hanging_sign");
        tag(BLOCK, BlockTags.BANNERS, "{colour}_banner -{colour}_wall_banner");
        tag(BLOCK, BlockTags.BEDS, "{colour}_bed");
        tag(BLOCK, BlockTags.BUTTONS, "{wood}_button stone_button polished_blackstone_button");
        tag(BLOCK, BlockTags.COPPER_CHESTS, "{copper}copper_chest");
        tag(BLOCK, BlockTags.COPPER_ORES, "copper_ore deepslate_copper_ore");
        tag(BLOCK, BlockTags.DOORS, "{wood}_door iron_door {copper}copper_door");
        tag(BLOCK, BlockTags.FENCE_GATES, "{wood}_fence_gate");
        tag(BLOCK, BlockTags.GOLD_ORES, "gold_ore deepslate_gold_ore nether_gold_ore");
        tag(BLOCK, BlockTags.IRON_ORES, "iron_ore deepslate_iron_ore");
        tag(BLOCK, BlockTags.LOGS, "{,stripped_}{tree}_{log,wood} {,stripped_}{crimson,warped}_{stem,hyphae}");
        tag(BLOCK, BlockTags.PLANKS, "{wood}_planks");
        tag(BLOCK, BlockTags.PRESSURE_PLATES,
                "{wood,stone,polished_blackstone,light_weighted,heavy_weighted}_pressure_plate");
        tag(BLOCK, BlockTags.RAILS, "rail {powered,detector,activator}_rail");
        tag(BLOCK, BlockTags.SHULKER_BOXES, "shulker_box {colour}_shulker_box");
        tag(BLOCK, BlockTags.TRAPDOORS, "{wood}_trapdoor iron_trapdoor {copper}copper_trapdoor");
        for (TagKey<Item> ores : List.of(ItemTags.COAL_ORES, ItemTags.DIAMOND_ORES, ItemTags.EMERALD_ORES,
                ItemTags.LAPIS_ORES, ItemTags.REDSTONE_ORES)) {
            String mineral = ores.location().getPath().replace("_ores", "");
            tag(ITEM, ores, mineral + "_ore deepslate_" + mineral + "_ore");
        }
    }

    private BuiltInRegistries() {
    }

    private static <T> void tag(Registry<T> registry, TagKey<T> tag, String members) {
        registry.bindTag(tag, register(members));
    }

    /** Registers every id the words name that is not registered yet; returns the ids in order. */
    private static List<Identifier> register(String words) {
        List<Identifier> ids = new ArrayList<>();
        for (String word : words.strip().split("\\s+")) {
            char marker = "-+@!".indexOf(word.charAt(0)) >= 0 ? word.charAt(0) : ' ';
            for (String path : expand(marker == ' ' ? word : word.substring(1))) {
                Identifier id = Identifier.withDefaultNamespace(path);
                ids.add(id);
                switch (marker) {
                    case '-' -> block(id);
                    case '+' -> item(id, null);
                    case '@', '!' -> {
                        ENTITY_TYPE.register(id, new EntityType<>(id));
                        if (marker == '@') {
                            item(Identifier.withDefaultNamespace(path + "_spawn_egg"), null);
                        }
                    }
                    default -> item(id, block(id));
                }
            }
        }
        return ids;
    }

    /** "{a,b}x" gives "ax" and "bx"; a named set stands for its choices. */
    private static List<String> expand(String word) {
        int open = word.indexOf('{');
        if (open < 0) {
            return List.of(word);
        }
        int close = word.indexOf('}', open);
        String inside = word.substring(open + 1, close);
        List<String> out = new ArrayList<>();
        for (String choice : SETS.getOrDefault(inside, inside).split(",", -1)) {
            out.addAll(expand(word.substring(0, open) + choice + word.substring(close + 1)));
        }
        return out;
    }

    private static Block block(Identifier id) {
        Fluid fluid = switch (id.getPath()) {
            case "water" -> Fluid.WATER;
            case "lava" -> Fluid.LAVA;
            default -> Fluid.EMPTY;
        };
        return BLOCK.register(id, new Block(id, fluid)).value();
    }

    private static void item(Identifier id, Block block) {
        if (!ITEM.containsKey(id)) {
            ITEM.register(id, block == null ? new Item(id) : new BlockItem(id, block));
        }
    }
}
