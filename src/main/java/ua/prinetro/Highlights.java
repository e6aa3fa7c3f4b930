package ua.prinetro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Marks the blocks from a lookup result in the world, fading from full strength
 * to nothing over the configured number of seconds.
 */
public final class Highlights {
    private static final float HUE_GREEN = 1F / 3F;
    private static final float FADE_TAIL = 0.25F;
    private static final int BOX_ALPHA = 70;
    private static final int GHOST_ALPHA = 130;
    private static final float GHOST_SCALE = 1.008F;

    private Highlights() {
    }

    /** Every direction, followed by one empty (null) slot. */
    private static final List<Direction> FACES = faces();

    private static List<Direction> faces() {
        Direction[] all = Arrays.copyOf(Direction.values(), Direction.values().length + 1);
        return Collections.unmodifiableList(Arrays.asList(all));
    }

    private record Marker(BlockPos pos, int colour, BlockState state) {
    }

    private static List<Marker> markers = List.of();
    private static boolean enabled;
    private static long shownAt;
    private static long lifetimeMillis;

    /**
     * Draws the markers as gizmos every client tick, which is when the host collects them, and as
     * blocks every frame the host draws the level.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> drawGizmos());
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.AfterTranslucentBlocks.class, event -> drawBlocks());
    }

    public static boolean supported() {
        return true;
    }

    /** Fraction of the highlight's lifetime still left, from 1 down to 0. */
    public static float remaining() {
        if (enabled && lifetimeMillis > 0L) {
            long elapsed = System.currentTimeMillis() - shownAt;
            // Elapsed time as a share of the lifetime. With a 10000 ms lifetime and 2500 ms gone
            // this is 0.75. Past the end it stays at 0 and never goes negative.
            return Math.max(0.0F, 1.0F - (float) elapsed / lifetimeMillis);
        }
        return 0.0F;
    }

    public static int secondsLeft() {
        // Whole seconds, rounded to the nearest. 0.75 of 10000 ms is 7.5 s, which shows as 8.
        return Math.round(remaining() * lifetimeMillis / 1000.0F);
    }

    private static boolean live() {
        return enabled && !markers.isEmpty() && Config.get().highlightBlocks;
    }

    /** Full strength until the last quarter of the lifetime, then down towards 0.24. */
    private static float strength(float left) {
        // Both branches give 1.0 at a quarter left, so the fade starts without a jump. With 0.125
        // left: 0.24 + 0.5 * 0.76 = 0.62.
        return left >= FADE_TAIL ? 1.0F : 0.24F + left / FADE_TAIL * 0.76F;
    }

    /** Either a hue running from green to red as time runs out, or the action's own colour. */
    private static int tintOf(Marker marker, float left) {
        // A hue of 0.333 is green at full time and 0 is red at the end. The marker colour is cut
        // to its RGB bits so the alpha shifted in by the caller is the only top byte.
        return Config.get().highlightFadeColour ? ActionColours.hsvToRgb(left * HUE_GREEN, 0.85F, 1.0F)
                : marker.colour() & 0xffffff;
    }

    private static void drawGizmos() {
        HighlightStyle style = HighlightStyle.now();
        if (!live() || !style.isGizmo()) {
            return;
        }
        float left = remaining();
        // Once the time is up the markers are dropped, so later frames stop at live().
        if (left <= 0.0F) {
            clear();
            return;
        }
        float strength = strength(left);
        boolean throughWalls = Config.get().highlightThroughWalls;
        // For a strength of 0.62 the stroke alpha is 158 and the fill alpha is 43.
        int strokeAlpha = Math.round(255.0F * strength);
        int fillAlpha = Math.round(BOX_ALPHA * strength);
        for (Marker marker : markers) {
            int tint = tintOf(marker, left);
            GizmoStyle gizmo = style == HighlightStyle.GHOST_BOX
                    ? GizmoStyle.strokeAndFill(strokeAlpha << 24 | tint, 1.0F, fillAlpha << 24 | tint)
                    : GizmoStyle.stroke(strokeAlpha << 24 | tint);
            GizmoProperties properties = Gizmos.cuboid(marker.pos(), gizmo);
            if (throughWalls) {
                properties.setAlwaysOnTop();
            }
        }
    }

    /** Draws each marker that has a block state as that block, slightly enlarged and lightened. */
    private static void drawBlocks() {
        HighlightStyle style = HighlightStyle.now();
        float left = remaining();
        if (!live() || !style.drawsBlock() || left <= 0.0F) {
            return;
        }
        int alpha = Math.round(GHOST_ALPHA * strength(left));
        boolean throughWalls = style.canSeeThroughWalls() && Config.get().highlightThroughWalls;
        BlockRenderDispatcher renderer = Minecraft.getInstance().getBlockRenderer();
        for (Marker marker : markers) {
            if (marker.state() == null) {
                continue;
            }
            int tint = tintOf(marker, left);
            int colour = blend(255, tint >> 16 & 255) << 16 | blend(255, tint >> 8 & 255) << 8 | blend(255, tint & 255);
            renderer.renderSingleBlock(marker.state(), marker.pos(), GHOST_SCALE, alpha << 24 | colour, throughWalls);
        }
    }

    /** Moves a tinted channel three fifths of the way towards white. */
    private static int blend(int white, int tinted) {
        return tinted + (white - tinted) * 3 / 5;
    }

    public static boolean isEnabled() {
        // True only while time is left as well, which the flag alone does not show.
        return enabled && remaining() > 0.0F;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        // Turning off empties the markers. Turning on keeps whatever is already there.
        if (!value) {
            markers = List.of();
        }
    }

    public static void clear() {
        markers = List.of();
        enabled = false;
    }

    /** Highlights the located rows that are no older than the configured number of hours. */
    public static void show(List<Row> rows) {
        long cutoff = Config.get().highlightHours * 3600L;
        List<Marker> built = new ArrayList<>();
        for (Row row : rows) {
            // The config gives hours and the row gives seconds. For example, 2 hours is a cutoff
            // of 7200.
            if (row.hasLocation() && row.secondsAgo() <= cutoff) {
                built.add(new Marker(new BlockPos(row.location().x(), row.location().y(), row.location().z()),
                        ActionColours.of(row.entry()), blockStateOf(row)));
            }
        }
        markers = List.copyOf(built);
        // An empty or fully filtered result leaves highlighting off.
        enabled = !built.isEmpty();
        shownAt = System.currentTimeMillis();
        lifetimeMillis = Config.get().highlightSeconds * 1000L;
    }

    /** The block behind a row's icon, or null when the icon is not a block. */
    private static BlockState blockStateOf(Row row) {
        try {
            ItemStack stack = row.icon();
            if (stack.isEmpty()) {
                return null;
            }
            Block block = Block.byItem(stack.getItem());
            // Items that are not blocks map to air, so they get no block state. Any failure while
            // reading the icon is treated the same way.
            return block == Blocks.AIR ? null : block.defaultBlockState();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static int count() {
        return markers.size();
    }
}
