// Stand-in for Minecraft's Block (not served by any registry): a kind of block, named after its id.
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class Block implements ItemLike {
    private final Identifier id;
    private final BlockState defaultState;

    /** fluid is the fluid the block is made of (water, lava), else {@link Fluid#EMPTY}. */
    public Block(Identifier id, Fluid fluid) {
        this.id = id;
        this.defaultState = new BlockState(this, new FluidState(fluid));
    }

    /** The block an item places, or air for an item that is no block. */
    public static Block byItem(Item item) {
        return item instanceof BlockItem blockItem ? blockItem.getBlock() : Blocks.AIR;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** The name made from the id: "oak_log" gives "Oak Log". */
    public MutableComponent getName() {
        return Component.literal(id.toDisplayName());
    }

    /** The block's own item, or air when it has none. */
    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
