// Stand-in for Minecraft's HolderLookup (not served by any registry): where registries are found by their key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {

    /** Finds a registry by key. */
    interface Provider {

        /** Throws IllegalStateException when there is no such registry. */
        <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key);
    }
}
