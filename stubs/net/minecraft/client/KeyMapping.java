// Stand-in for Minecraft's KeyMapping (not served by any registry): a named key binding whose presses the host feeds in.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** The bindings handed to the game, by name, in registration order. */
    private static final Map<String, KeyMapping> REGISTERED = new LinkedHashMap<>();

    private final String name;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.key = key;
    }

    public static synchronized void register(KeyMapping mapping) {
        REGISTERED.put(mapping.name, mapping);
    }

    /** Null when nothing of that name was registered. */
    public static synchronized KeyMapping byName(String name) {
        return REGISTERED.get(name);
    }

    public static synchronized Collection<KeyMapping> all() {
        return List.copyOf(REGISTERED.values());
    }

    /** Presses every registered binding on {@code key}; false when none is bound to it. */
    public static synchronized boolean click(int key) {
        List<KeyMapping> bound = new ArrayList<>();
        for (KeyMapping mapping : REGISTERED.values()) {
            if (mapping.key == key && key != InputConstants.UNKNOWN.getValue()) {
                bound.add(mapping);
            }
        }
        bound.forEach(KeyMapping::click);
        return !bound.isEmpty();
    }

    public String getName() {
        return name;
    }

    /** The bound key code, -1 when unbound. */
    public int getKey() {
        return key;
    }

    /** One press, waiting for {@link #consumeClick()}. */
    public synchronized void click() {
        clickCount++;
    }

    /** Takes one waiting press; false when there is none. */
    public synchronized boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** The heading a binding is listed under in the controls screen. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
