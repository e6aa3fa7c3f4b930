// Stand-in for Minecraft's Item (not served by any registry): a kind of item, named after its id.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** Each block's item, filled as block items are made. */
    private static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();
    private static final Pattern SINGLE = Pattern.compile(
            ".*_(sword|pickaxe|axe|shovel|hoe|helmet|chestplate|leggings|boots|minecart|boat|book)"
            + "|.+_bucket|.*shulker_box|.*potion|minecart|bow|crossbow|trident|shield|elytra|totem_of_undying"
            + "|saddle|fishing_rod|flint_and_steel|shears|cake|mace");
    private static final Pattern SIXTEEN =
            Pattern.compile("ender_pearl|snowball|egg|bucket|armor_stand|honey_bottle|.*_sign|.*_banner");

    private final Identifier id;
    private final int maxStackSize;

    public Item(Identifier id) {
        this.id = id;
        this.maxStackSize = stackLimit(id.getPath());
    }

    /** The block's item, or air for a block that has none (fire, water, wall signs...). */
    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    static void linkBlock(Block block, Item item) {
        BY_BLOCK.putIfAbsent(block, item);
    }

    /** Tools, armour and other single items stack to 1; pearls, signs, banners and the like to 16. */
    private static int stackLimit(String path) {
        if (SINGLE.matcher(path).matches()) {
            return 1;
        }
        return SIXTEEN.matcher(path).matches() ? 16 : 64;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** The name made from the id: "diamond_sword" gives "Diamond Sword". */
    public Component getName() {
        return Component.literal(id.toDisplayName());
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public String toString() {
        return id.getPath();
    }
}
