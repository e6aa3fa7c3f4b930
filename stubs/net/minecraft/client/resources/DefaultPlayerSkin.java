// Stand-in for Minecraft's DefaultPlayerSkin (not served by any registry): the built-in skins, picked by UUID.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    private DefaultPlayerSkin() {
    }

    /** The same UUID always gets the same skin, one of nine names in a slim or a wide build. */
    public static PlayerSkin get(UUID id) {
        int pick = Math.floorMod(id.hashCode(), NAMES.length * 2);
        String build = pick < NAMES.length ? "slim" : "wide";
        return new PlayerSkin("entity/player/" + build + "/" + NAMES[pick % NAMES.length], true);
    }
}
