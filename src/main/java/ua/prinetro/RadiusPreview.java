package ua.prinetro;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.phys.AABB;

/**
 * Shows a typed {@code r:} radius in the world while the radius picker is open: the outline of
 * the square it covers, at the player's feet, drawn through walls.
 */
final class RadiusPreview {
    /** Blocks shown around the player; 0 when nothing is shown. */
    private static int radius;

    private RadiusPreview() {
    }

    /**
     * Shows {@code blocks} around the player, or stops when that cannot be seen: no radius, one
     * beyond reach, or no player. The picker then keeps its backdrop.
     */
    static void show(int blocks) {
        if (blocks <= 0 || !withinReach(blocks) || Minecraft.getInstance().player == null) {
            stop();
            return;
        }
        radius = blocks;
    }

    static void stop() {
        radius = 0;
    }

    static boolean showing() {
        return radius > 0;
    }

    /** Zero counts as within reach, so the default and whole-world choices keep the button on. */
    static boolean withinReach(int blocks) {
        return blocks >= 0 && blocks <= maxReach();
    }

    /** The farthest radius worth showing: the edge of the loaded world around the player. */
    static int maxReach() {
        return Minecraft.getInstance().options.getEffectiveRenderDistance() * 16;
    }

    /**
     * Runs every client tick. Gizmos last one tick, so the outline is drawn again each time; it
     * follows the player, and ends once the picker is gone or the world is left.
     */
    static void tick() {
        if (radius <= 0) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null
                || !(minecraft.gui.screen() instanceof RadiusPickScreen)) {
            stop();
            return;
        }
        BlockPos at = minecraft.player.blockPosition();
        // The player's block and radius blocks on every side of it, one block tall at the feet.
        AABB area = new AABB(at.getX() - radius, at.getY(), at.getZ() - radius,
                at.getX() + radius + 1, at.getY() + 1, at.getZ() + radius + 1);
        Gizmos.cuboid(area, GizmoStyle.stroke(Theme.now().coords)).setAlwaysOnTop();
    }
}
