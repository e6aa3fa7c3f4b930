// Stand-in for Minecraft's PlayerInfo (not served by any registry): one entry of the server's tab list.
package net.minecraft.client.multiplayer;

import java.util.function.Supplier;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;
    private Supplier<PlayerSkin> skin;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    /** The skin from the profile's textures, looked up once. */
    public PlayerSkin getSkin() {
        if (skin == null) {
            skin = Minecraft.getInstance().getSkinManager().createLookup(profile, false);
        }
        return skin.get();
    }
}
