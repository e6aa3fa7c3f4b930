// Stand-in for Minecraft's GizmoStyle (not served by any registry): how a debug gizmo is drawn.
package net.minecraft.gizmos;

/** Colours are ARGB; a fill of 0 means an outline only. */
public record GizmoStyle(int stroke, float strokeWidth, int fill) {

    public static GizmoStyle stroke(int argb) {
        return new GizmoStyle(argb, 1.0F, 0);
    }

    public static GizmoStyle strokeAndFill(int strokeArgb, float strokeWidth, int fillArgb) {
        return new GizmoStyle(strokeArgb, strokeWidth, fillArgb);
    }
}
