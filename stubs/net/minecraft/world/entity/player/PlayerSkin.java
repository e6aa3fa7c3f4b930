// Stand-in for Minecraft's PlayerSkin (not served by any registry): which skin a player is drawn with.
package net.minecraft.world.entity.player;

/** texture names the skin (a texture value or a default skin's name); isDefault is true for a default skin. */
public record PlayerSkin(String texture, boolean isDefault) {
}
