// Stand-in for Minecraft's ItemStackTemplate (not served by any registry): a stack kept to be made again.
package net.minecraft.world.item;

/** The item of a hover event: each {@link #create} gives a fresh copy. */
public final class ItemStackTemplate {
    private final ItemStack stack;

    public ItemStackTemplate(ItemStack stack) {
        this.stack = stack.copy();
    }

    public ItemStack create() {
        return stack.copy();
    }

    @Override
    public String toString() {
        return stack.toString();
    }
}
