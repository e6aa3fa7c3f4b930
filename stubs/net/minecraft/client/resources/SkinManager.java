// Stand-in for Minecraft's SkinManager (not served by any registry): no download; a profile with textures gets a skin named after it.
package net.minecraft.client.resources;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Supplier;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import net.minecraft.world.entity.player.PlayerSkin;

public class SkinManager {

    /**
     * The profile's own skin when it carries a "textures" property, else the default skin for its UUID.
     * Nothing is downloaded, so {@code requireSecure} changes nothing.
     */
    public Supplier<PlayerSkin> createLookup(GameProfile profile, boolean requireSecure) {
        boolean textured = false;
        if (profile.properties() != null) {
            for (Property property : profile.properties().get("textures")) {
                textured |= property.value() != null && !property.value().isBlank();
            }
        }
        PlayerSkin skin = textured
                ? new PlayerSkin("skins/" + profile.name(), false)
                : DefaultPlayerSkin.get(profile.id() != null ? profile.id()
                        : UUID.nameUUIDFromBytes(String.valueOf(profile.name()).getBytes(StandardCharsets.UTF_8)));
        return () -> skin;
    }
}
