// Stand-in for Minecraft's CompoundTag (not served by any registry): named values, in insertion order.
package net.minecraft.nbt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class CompoundTag implements Tag {
    /** Keys SNBT can hold without quotes. */
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Tag> entries = new LinkedHashMap<>();

    public Tag put(String key, Tag value) {
        return entries.put(key, value);
    }

    public Set<Map.Entry<String, Tag>> entrySet() {
        return Collections.unmodifiableSet(entries.entrySet());
    }

    /** For example {text:"Sword",bold:1b} or {"minecraft:sharpness":5}. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Tag> entry : entries.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            String key = entry.getKey();
            out.append(PLAIN_KEY.matcher(key).matches() ? key : StringTag.quoteAndEscape(key))
                    .append(':').append(entry.getValue());
        }
        return out.append('}').toString();
    }
}
