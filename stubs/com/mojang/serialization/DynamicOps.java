// Stand-in for DataFixerUpper's DynamicOps (not served by any registry): builds values of one data format.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** The primitives a codec writes through; maps keep the order they are given in. */
public interface DynamicOps<T> {

    T createString(String value);

    T createInt(int value);

    T createBoolean(boolean value);

    T createList(List<T> values);

    T createMap(Map<String, T> entries);
}
