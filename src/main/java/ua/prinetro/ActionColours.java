package ua.prinetro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The accent colour of each action verb, as "#RRGGBB" text kept in {@link Config#actionColours}.
 */
final class ActionColours {
    private ActionColours() {
    }

    /**
     * Verb to colour, in the order the colour screen lists them. Config copies it while it is being
     * built, so nothing here may call Config.get(). A LinkedHashMap rather than Map.of, so a lookup
     * of a null verb answers null instead of throwing.
     */
    static final Map<String, String> DEFAULTS;

    static {
        Map<String, String> d = new LinkedHashMap<>();
        d.put("placed", "#74D680");
        d.put("broke", "#E08585");
        d.put("clicked", "#C792EA");
        d.put("used", "#82AAFF");
        d.put("deposited", "#6FCF97");
        d.put("withdrew", "#F2994A");
        d.put("picked up", "#56CCF2");
        d.put("dropped", "#EB5757");
        d.put("added", "#A3E635");
        d.put("removed", "#F87171");
        d.put("killed", "#FF5555");
        d.put("spawned", "#F4A8D8");
        d.put("logged in", "#5FD3A1");
        d.put("logged out", "#B0B0B0");
        d.put("logged in as", "#9FA8DA");
        d.put("opened", "#D4A373");
        d.put("emptied", "#7DA7D9");
        d.put("filled", "#4FA3E0");
        d.put("threw", "#E6A15C");
        d.put("shot", "#D96C6C");
        d.put("sheared", "#E8E8E8");
        d.put("leashed", "#C9A27E");
        d.put("unleashed", "#A98F74");
        d.put("sign", "#E8C15C");
        DEFAULTS = Collections.unmodifiableMap(d);
    }

    /** The swatches offered on the colour screen, as 0xRRGGBB: two rows of eight. */
    static final List<Integer> PRESETS = List.of(
            0xE53935, 0xFB8C00, 0xFDD835, 0x7CB342, 0x43A047, 0x00897B, 0x00ACC1, 0x1E88E5,
            0x3949AB, 0x8E24AA, 0xD81B60, 0x6D4C41, 0xFFFFFF, 0xBDBDBD, 0x757575, 0x212121);

    private static final Pattern HEX = Pattern.compile("#?[0-9a-fA-F]{6}");

    /** The verbs that have a colour in the config, in its order. A fresh list each call. */
    static List<String> configured() {
        return new ArrayList<>(Config.get().actionColours.keySet());
    }

    /**
     * The opaque ARGB colour of a verb: the configured one, else its default, else the classic
     * theme's added or removed colour, so an unknown verb still reads as a gain or a loss.
     */
    static int of(String verb, boolean added) {
        Integer rgb = parse(Config.get().actionColours.get(verb));
        if (rgb == null) {
            rgb = parse(DEFAULTS.get(verb));
        }
        if (rgb == null) {
            return added ? Theme.CLASSIC.added : Theme.CLASSIC.removed;
        }
        return 0xFF000000 | rgb;
    }

    static int of(LogEntry entry) {
        return of(entry.verb(), entry.added());
    }

    /** Changes a verb's colour in memory; the colour screen saves when it closes. */
    static void set(String verb, int rgb) {
        Config.get().actionColours.put(verb, toHex(rgb));
    }

    /** Puts the default back, or drops a verb that has none. The caller saves. */
    static void restoreDefault(String verb) {
        String colour = DEFAULTS.get(verb);
        if (colour == null) {
            Config.get().actionColours.remove(verb);
        } else {
            Config.get().actionColours.put(verb, colour);
        }
    }

    /** Replaces every colour, hand-added verbs included, with the defaults. The caller saves. */
    static void restoreAllDefaults() {
        Map<String, String> colours = Config.get().actionColours;
        colours.clear();
        colours.putAll(DEFAULTS);
    }

    /** 0xFF8000 gives "#FF8000"; any alpha is dropped. */
    static String toHex(int rgb) {
        return String.format(Locale.ROOT, "#%06X", rgb & 0xFFFFFF);
    }

    /**
     * "#RRGGBB" or "RRGGBB" in either case, with surrounding blanks allowed, as 0xRRGGBB. Anything
     * else, such as a half-typed value, gives null.
     */
    static Integer parse(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.strip();
        if (!HEX.matcher(trimmed).matches()) {
            return null;
        }
        return Integer.parseInt(trimmed.substring(trimmed.length() - 6), 16);
    }

    /**
     * Hue, saturation and value, each 0..1 (a hue of 1 is red again), as 0xRRGGBB with no alpha,
     * so callers can put their own in the top byte. The inverse of the split in ColourScreen.
     */
    static int hsvToRgb(float h, float s, float v) {
        float hue = (h - (float) Math.floor(h)) * 6F;
        int sector = (int) hue;
        float f = hue - sector;
        float p = v * (1F - s), q = v * (1F - s * f), t = v * (1F - s * (1F - f));
        return switch (sector) {
            case 0 -> rgb(v, t, p);
            case 1 -> rgb(q, v, p);
            case 2 -> rgb(p, v, t);
            case 3 -> rgb(p, q, v);
            case 4 -> rgb(t, p, v);
            default -> rgb(v, p, q);
        };
    }

    private static int rgb(float r, float g, float b) {
        return channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static int channel(float c) {
        return Math.round(Math.max(0F, Math.min(1F, c)) * 255F);
    }
}
