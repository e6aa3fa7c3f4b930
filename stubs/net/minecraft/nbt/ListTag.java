// Stand-in for Minecraft's ListTag (not served by any registry): an ordered list of values.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class ListTag implements Tag {
    private final List<Tag> values = new ArrayList<>();

    public void add(Tag value) {
        values.add(value);
    }

    @Override
    public String toString() {
        return values.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
