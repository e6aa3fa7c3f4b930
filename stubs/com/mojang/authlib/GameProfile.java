// Stand-in for authlib's GameProfile (not served by any registry): a player's id, name and signed properties.
package com.mojang.authlib;

import com.google.common.collect.ImmutableMultimap;
import com.mojang.authlib.properties.PropertyMap;

import java.util.UUID;

/** Any part may be null, as with a profile built from an unknown or partial answer. */
public record GameProfile(UUID id, String name, PropertyMap properties) {

    /** A profile without properties (no skin textures). */
    public GameProfile(UUID id, String name) {
        this(id, name, new PropertyMap(ImmutableMultimap.of()));
    }
}
