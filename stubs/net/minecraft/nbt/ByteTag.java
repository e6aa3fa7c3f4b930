// Stand-in for Minecraft's ByteTag (not served by any registry): a byte, which is also how NBT keeps booleans.
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {

    public static ByteTag valueOf(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
