// Stand-in for Minecraft's Gizmos (not served by any registry): debug shapes drawn in the world for one tick.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/**
 * Nothing is rendered: the boxes emitted during a tick are kept until the host starts the next
 * one, so it can list what would be drawn.
 */
public final class Gizmos {
    private static final List<GizmoProperties> DRAWN = new ArrayList<>();

    private Gizmos() {
    }

    /** The block's unit box. */
    public static GizmoProperties cuboid(BlockPos pos, GizmoStyle style) {
        return cuboid(new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1),
                style);
    }

    public static synchronized GizmoProperties cuboid(AABB box, GizmoStyle style) {
        GizmoProperties gizmo = new GizmoProperties(box, style);
        DRAWN.add(gizmo);
        return gizmo;
    }

    /** Host: a new tick begins; the last tick's boxes are gone. */
    public static synchronized void startTick() {
        DRAWN.clear();
    }

    /** Host: the boxes emitted since the tick began, in order. */
    public static synchronized List<GizmoProperties> drawn() {
        return List.copyOf(DRAWN);
    }
}
