// Stand-in for Minecraft's NBT Tag (not served by any registry): a value of the game's data format.
package net.minecraft.nbt;

/** toString() is the value in SNBT, the text form commands accept. */
public interface Tag {
}
