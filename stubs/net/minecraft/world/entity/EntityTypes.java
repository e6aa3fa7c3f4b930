// Stand-in for Minecraft's EntityTypes (not served by any registry): the entity type constants the code names.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Every other entity type is found by id in {@link BuiltInRegistries#ENTITY_TYPE}. */
public final class EntityTypes {
    /** Also the entity registry's default entry. */
    public static final EntityType<?> PIG =
            BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace("pig"));

    private EntityTypes() {
    }
}
