// Stand-in for Minecraft's EntityType (not served by any registry): a kind of entity, named after its id.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class EntityType<T> {
    private final Identifier id;

    public EntityType(Identifier id) {
        this.id = id;
    }

    /** The name made from the id: "ender_dragon" gives "Ender Dragon". */
    public Component getDescription() {
        return Component.literal(id.toDisplayName());
    }

    @Override
    public String toString() {
        return id.getPath();
    }
}
