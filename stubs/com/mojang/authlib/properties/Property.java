// Stand-in for authlib's Property (not served by any registry): a named profile value, such as the skin textures.
package com.mojang.authlib.properties;

/** The signature is null for an unsigned property. */
public record Property(String name, String value, String signature) {

    public Property(String name, String value) {
        this(name, value, null);
    }
}
