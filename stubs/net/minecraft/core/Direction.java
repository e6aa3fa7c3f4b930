// Stand-in for Minecraft's Direction (not served by any registry): the six faces of a block.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
