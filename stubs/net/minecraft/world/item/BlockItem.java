// Stand-in for Minecraft's BlockItem (not served by any registry): the item that places a block.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Identifier id, Block block) {
        super(id);
        this.block = block;
        linkBlock(block, this);
    }

    public Block getBlock() {
        return block;
    }
}
