// Stand-in for Minecraft's BlockTags (not served by any registry): the block tags the code names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** Their members are listed with the rest of the block data in BuiltInRegistries. */
public final class BlockTags {
    /**
     * Only these sixteen tags exist in this stub, whereas the game's BlockTags declares many more.
     */
    public static final TagKey<Block> ALL_SIGNS = create("all_signs");
    public static final TagKey<Block> BANNERS = create("banners");
    public static final TagKey<Block> BEDS = create("beds");
    public static final TagKey<Block> BUTTONS = create("buttons");
    public static final TagKey<Block> COPPER_CHESTS = create("copper_chests");
    public static final TagKey<Block> COPPER_ORES = create("copper_ores");
    public static final TagKey<Block> DOORS = create("doors");
    public static final TagKey<Block> FENCE_GATES = create("fence_gates");
    public static final TagKey<Block> GOLD_ORES = create("gold_ores");
    public static final TagKey<Block> IRON_ORES = create("iron_ores");
    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> PLANKS = create("planks");
    public static final TagKey<Block> PRESSURE_PLATES = create("pressure_plates");
    public static final TagKey<Block> RAILS = create("rails");
    public static final TagKey<Block> SHULKER_BOXES = create("shulker_boxes");
    public static final TagKey<Block> TRAPDOORS = create("trapdoors");

    private BlockTags() {
    }

    private static TagKey<Block> create(String path) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path));
    }
}
