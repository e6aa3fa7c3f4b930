// Stand-in for Minecraft's DataComponentType (not served by any registry): one kind of data an item stack can carry.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.resources.Identifier;

/**
 * One instance per kind, compared by identity. It knows how its values are written: as plain
 * data (String, Integer, Boolean, List, Map with String keys) that any DynamicOps can take.
 */
public final class DataComponentType<T> {
    private final Identifier id;
    private final Function<T, Object> encoder;

    DataComponentType(Identifier id, Function<T, Object> encoder) {
        this.id = id;
        this.encoder = encoder;
    }

    Object encode(Object value) {
        @SuppressWarnings("unchecked")
        T typed = (T) value;
        return encoder.apply(typed);
    }

    /** The id, such as "minecraft:custom_name". */
    @Override
    public String toString() {
        return id.toString();
    }
}
