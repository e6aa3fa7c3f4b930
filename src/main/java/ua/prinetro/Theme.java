package ua.prinetro;

import java.util.Locale;

/** The two looks the panels can be drawn in. */
public enum Theme {

    // Colours are ARGB.
    CLASSIC(0xffe8e8e8, 0xff9a9a9a, 0xff74d680, 0xffe08585, 0xfff5c542, 0xff8fb8e8,
            0xc0101014, 0x40ffffff, 0x22ffffff, 0x33ffffff, 0x00000000, 0x44ffffff, 0xaa4a90d9, 0xc0000000,
            true, false, 2, 0),
    MODERN(0xfff2f4f8, 0xff7c8496, 0xff4ade80, 0xfffb7185, 0xfffbbf24, 0xff60a5fa,
            0xe614161c, 0x00000000, 0x2e1e212a, 0x1fffffff, 0x0, 0x1affffff, 0xff6366f1, 0xe00a0b0f,
            false, true, 3, 6);

    /** Regular text colour. */
    public final int text;
    /** Secondary text colour. */
    public final int muted;
    public final int added;
    public final int removed;
    public final int rich;
    public final int coords;
    /** The modal panel. */
    public final int panel;
    public final int headerFill;
    public final int rowAlt;
    public final int rowHover;
    public final int rowSeparator;
    /** Rest state of a button. */
    public final int button;
    /** Accent colour; its opaque form is {@link #accentSolid()}. */
    public final int buttonActive;
    /** The full-screen scrim. */
    public final int overlay;
    public final boolean chrome;
    /** Width of the accent bar. */
    public final int accentWidth;
    /** Horizontal inset of the accent bar. */
    public final int accentInset;
    private final boolean stripes;

    /**
     * The booleans arrive as stripes then chrome, the reverse of the field order. CLASSIC has
     * stripes and no chrome; MODERN is the opposite.
     */
    Theme(int text, int muted, int added, int removed, int rich, int coords,
          int panel, int headerFill, int rowAlt, int rowHover, int rowSeparator,
          int button, int buttonActive, int overlay,
          boolean stripes, boolean chrome, int accentWidth, int accentInset) {
        this.text = text;
        this.muted = muted;
        this.added = added;
        this.removed = removed;
        this.rich = rich;
        this.coords = coords;
        this.panel = panel;
        this.headerFill = headerFill;
        this.rowAlt = rowAlt;
        this.rowHover = rowHover;
        this.rowSeparator = rowSeparator;
        this.button = button;
        this.buttonActive = buttonActive;
        this.overlay = overlay;
        this.stripes = stripes;
        this.chrome = chrome;
        this.accentWidth = accentWidth;
        this.accentInset = accentInset;
    }

    public boolean stripesRows() {
        return stripes;
    }

    /** Corner radius for cards, chips and modal corners. */
    public int radius() {
        return this == MODERN ? 3 : 0;
    }

    /** Breathing room between neighbouring rounded rows. */
    public int rowGap() {
        return this == MODERN ? 2 : 0;
    }

    /** Side inset that makes a stripe read as its own card rather than a continuous band. */
    public int rowInset() {
        return this == MODERN ? 5 : 0;
    }

    /** Scale applied to secondary text lines. MODERN shrinks them; CLASSIC stays at 1. */
    public float minorScale() {
        return this == MODERN ? 0.75f : 1.0f;
    }

    /** Text inset from the stripe edge in rounded themes. Classic rows stay flush. */
    public int rowPadding() {
        return this == MODERN ? 6 : 0;
    }

    /**
     * Forces full alpha while keeping the colour, so CLASSIC's 0xaa4a90d9 becomes 0xff4a90d9.
     */
    public int accentSolid() {
        return 0xff000000 | (buttonActive & 0xffffff);
    }

    /**
     * Read from the config on every call, so a change shows on the next frame drawn. Case does not
     * matter, and a missing or unknown name falls back to CLASSIC.
     */
    public static Theme now() {
        String name = Config.get().guiTheme;
        if (name == null) {
            return CLASSIC;
        }
        try {
            return Theme.valueOf(name.toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return CLASSIC; // a hand-edited config name that no longer exists
        }
    }

    /**
     * Cycles in declaration order and wraps around, so reordering the constants changes the cycle.
     */
    public Theme next() {
        return values()[(ordinal() + 1) % values().length];
    }

    /**
     * For example, CLASSIC reads the key cpg.theme.classic.
     */
    public String label() {
        return Lang.str("cpg.theme." + name().toLowerCase(java.util.Locale.ROOT));
    }
}
