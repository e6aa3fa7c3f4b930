// Stand-in for Minecraft's Blocks (not served by any registry): the block constants the code names.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Every other block is found by id in {@link BuiltInRegistries#BLOCK}. */
public final class Blocks {
    public static final Block AIR = BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace("air"));

    private Blocks() {
    }
}
