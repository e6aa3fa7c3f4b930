// Stand-in for Minecraft's GizmoProperties (not served by any registry): one emitted gizmo box and its options.
package net.minecraft.gizmos;

import net.minecraft.world.phys.AABB;

/** What the host lists from {@link Gizmos#drawn()}. */
public final class GizmoProperties {
    private final AABB box;
    private final GizmoStyle style;
    private boolean alwaysOnTop;

    GizmoProperties(AABB box, GizmoStyle style) {
        this.box = box;
        this.style = style;
    }

    /** Drawn through walls. */
    public GizmoProperties setAlwaysOnTop() {
        alwaysOnTop = true;
        return this;
    }

    public AABB box() {
        return box;
    }

    public int stroke() {
        return style.stroke();
    }

    public int fill() {
        return style.fill();
    }

    public boolean alwaysOnTop() {
        return alwaysOnTop;
    }

    @Override
    public String toString() {
        return String.format("cuboid (%s,%s,%s)-(%s,%s,%s) stroke #%08X fill #%08X%s", box.minX, box.minY, box.minZ,
                box.maxX, box.maxY, box.maxZ, stroke(), fill(), alwaysOnTop ? " on top" : "");
    }
}
