// Stand-in for DataFixerUpper's Codec (not served by any registry): writes a value through a DynamicOps.
package com.mojang.serialization;

/** Only the encoding half is needed: nothing reads item data back. */
public interface Codec<A> {

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
