// Stand-in for Minecraft's InputConstants (not served by any registry): key kinds and the unbound key; codes are SDL3 scancodes.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    /** No key: the binding is left for the player to set. */
    public static final Key UNKNOWN = new Key(-1);

    private InputConstants() {
    }

    public enum Type {
        KEYBOARD
    }

    public static final class Key {
        private final int value;

        private Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
