// Stand-in for Minecraft's FluidState (not served by any registry): the fluid a block state holds.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() {
        return fluid;
    }

    public boolean isEmpty() {
        return fluid == Fluid.EMPTY;
    }
}
