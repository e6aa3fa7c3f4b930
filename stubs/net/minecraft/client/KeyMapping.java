// Stand-in for Minecraft's KeyMapping (not served by any registry): a named key binding whose presses the host feeds in.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** The bindings handed to the game, by name, in registration order. */
    private static final Map<String, KeyMapping> REGISTERED = new LinkedHashMap<>();

    private final String name;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
    }

    public static synchronized void register(KeyMapping mapping) {
        REGISTERED.put(mapping.name, mapping);
    }

    /** Null when nothing of that name was registered. */
    public static synchronized KeyMapping byName(String name) {
        return REGISTERED.get(name);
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
