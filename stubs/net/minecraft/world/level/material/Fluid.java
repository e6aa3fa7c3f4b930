// Stand-in for Minecraft's Fluid (not served by any registry): water, lava or none, each with its bucket.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class Fluid {
    public static final Fluid EMPTY = new Fluid("air");
    public static final Fluid WATER = new Fluid("water_bucket");
    public static final Fluid LAVA = new Fluid("lava_bucket");

    private final Identifier bucket;

    private Fluid(String bucket) {
        this.bucket = Identifier.withDefaultNamespace(bucket);
    }

    /** The filled bucket; air for no fluid. */
    public Item getBucket() {
        return BuiltInRegistries.ITEM.getValue(bucket);
    }
}
