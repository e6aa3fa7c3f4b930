// Stand-in for authlib's PropertyMap (not served by any registry): a profile's properties by name.
package com.mojang.authlib.properties;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;

public final class PropertyMap {
    private final Multimap<String, Property> properties;

    public PropertyMap(Multimap<String, Property> properties) {
        this.properties = ImmutableMultimap.copyOf(properties);
    }

    /** Every property stored under the name; empty when there is none. */
    public Collection<Property> get(String name) {
        return properties.get(name);
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
