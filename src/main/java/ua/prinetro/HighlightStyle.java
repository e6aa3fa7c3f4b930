package ua.prinetro;

import java.util.Locale;

/**
 * How a matched block is drawn in the world.
 *
 * <p>Plain enum + {@link Config} string for persistence, like {@link Theme}; no Codec, no
 * registries.
 */
public enum HighlightStyle {
    /** Edge outlines only — the default look. */
    OUTLINE,

    GHOST_BOX,

    GHOST_BLOCK,

    GHOST_OUTLINE;

    /** Whether matches stay visible through walls — every style but {@link #GHOST_BLOCK}. */
    public boolean canSeeThroughWalls() {
        return this != GHOST_BLOCK;
    }

    /** Whether a matched block is drawn as a block — {@link #GHOST_BLOCK} and {@link #GHOST_OUTLINE}. */
    public boolean drawsBlock() {
        return this == GHOST_BLOCK || this == GHOST_OUTLINE;
    }

    /** Whether this style is drawn as gizmos — every style but {@link #GHOST_BLOCK}. */
    public boolean isGizmo() {
        return this != GHOST_BLOCK;
    }

    /** The style currently configured. A missing or unknown name in config falls back to {@link #OUTLINE}. */
    public static HighlightStyle now() {
        // A missing setting means the default.
        String name = Config.get().highlightStyle;
        if (name == null) return OUTLINE;
        try {
            // Upper-casing lets the config hold any case. The stored name must still match a
            // constant, so renaming one resets saved choices to OUTLINE.
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return OUTLINE;
        }
    }

    /** The next style in cycle order, wrapping around. */
    public HighlightStyle next() {
        // Declaration order is the cycle order, so GHOST_OUTLINE wraps back to OUTLINE.
        return values()[(ordinal() + 1) % values().length];
    }

    /** The localised display name. */
    public String label() {
        // The key follows the constant's name. For example, GHOST_BOX reads
        // cpg.highlight.style.ghost_box.
        return Lang.str("cpg.highlight.style." + name().toLowerCase(Locale.ROOT));
    }
}
