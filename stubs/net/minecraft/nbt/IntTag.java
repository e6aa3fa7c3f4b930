// Stand-in for Minecraft's IntTag (not served by any registry): a whole number.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
