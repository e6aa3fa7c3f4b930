// Stand-in for Minecraft's DataComponentPatch (not served by any registry): the components set on a stack.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Entries keep the order they were set in. */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    /** Writes the patch as a map from component id to its value. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            Map<String, T> entries = new LinkedHashMap<>();
            try {
                // Each value goes through its type's plain-data encoder, where Minecraft encodes
                // it with that component type's own Codec.
                patch.components.forEach((type, value) -> entries.put(type.toString(), toOps(ops, type.encode(value))));
            } catch (RuntimeException e) {
                return DataResult.error("Can't encode the components " + patch + ": " + e);
            }
            return DataResult.success(ops.createMap(entries));
        }
    };

    /**
     * Only set components are kept; Minecraft's patch also records removed components, which its
     * codec writes under a "!"-prefixed id.
     */
    private final Map<DataComponentType<?>, Object> components;

    public DataComponentPatch(Map<DataComponentType<?>, Object> components) {
        this.components = Collections.unmodifiableMap(new LinkedHashMap<>(components));
    }

    /** A copy without the component types the predicate matches. */
    public DataComponentPatch forget(Predicate<DataComponentType<?>> drop) {
        Map<DataComponentType<?>, Object> kept = new LinkedHashMap<>(components);
        kept.keySet().removeIf(drop);
        return new DataComponentPatch(kept);
    }

    public boolean isEmpty() {
        return components.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static <T> T toOps(DynamicOps<T> ops, Object plain) {
        if (plain instanceof String text) {
            return ops.createString(text);
        }
        if (plain instanceof Integer number) {
            return ops.createInt(number);
        }
        if (plain instanceof Boolean flag) {
            return ops.createBoolean(flag);
        }
        if (plain instanceof List<?> list) {
            List<T> values = new ArrayList<>();
            list.forEach(element -> values.add(toOps(ops, element)));
            return ops.createList(values);
        }
        Map<String, T> entries = new LinkedHashMap<>();
        ((Map<String, ?>) plain).forEach((key, value) -> entries.put(key, toOps(ops, value)));
        return ops.createMap(entries);
    }

    @Override
    public String toString() {
        return components.toString();
    }
}
