// Stand-in for Minecraft's BlockState (not served by any registry): a block in one of its states.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

/** Each block has just its default state here. */
public final class BlockState {
    private final Block block;
    private final FluidState fluid;

    public BlockState(Block block, FluidState fluid) {
        this.block = block;
        this.fluid = fluid;
    }

    public Block getBlock() {
        return block;
    }

    public FluidState getFluidState() {
        return fluid;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
