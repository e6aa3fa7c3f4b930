package ua.prinetro;

import java.util.HashMap;
import java.util.Map;

/**
 * Small, dependency-free easing helpers so panes, dialogs and progress
 * indicators animate in and out rather than in lockstep with the frame.
 *
 * <p>Purely cosmetic: nothing here affects game state, only the opacity or
 * position something is drawn at. With {@link Config#animations} off these
 * return their endpoint immediately. Wall-clock based, so an animation takes
 * the same amount of real time regardless of the frame rate.
 */
public final class Anim {

    /** Duration of the screen fade, in milliseconds. */
    public static final long SCREEN_FADE_MILLIS = 180;

    private Anim() {}

    /** Whether motion is enabled at all (the {@link Config#animations} switch). */
    public static boolean enabled() {
        return Config.get().animations;
    }

    private static float clamp01(float t) {
        return Math.max(0f, Math.min(1f, t));
    }

    /** Decelerating ease. */
    public static float easeOutCubic(float t) {
        float c = clamp01(t);
        float inv = 1f - c;
        return 1f - inv * inv * inv;
    }

    /** Accelerating ease. */
    public static float easeInCubic(float t) {
        float c = clamp01(t);
        return c * c * c;
    }

    /** Symmetric ease: accelerates through the first half and brakes through the second. */
    public static float easeInOutCubic(float t) {
        float c = clamp01(t);
        // Both branches give 0.5 at c = 0.5 (4 × 0.125, and 1 - 1/2), so the curve has no jump at
        // the midpoint.
        return c < 0.5f ? 4f * c * c * c : 1f - (float) Math.pow(-2f * c + 2f, 3) / 2f;
    }

    /** Stronger, longer-tailed decelerating ease (fifth order). */
    public static float easeOutQuint(float t) {
        return 1f - (float) Math.pow(1f - clamp01(t), 5);
    }

    /** Decelerating ease with a slight overshoot that settles back. */
    public static float easeOutBack(float t) {
        float c = clamp01(t) - 1f;
        float overshoot = 1.70158f;
        // At t = 0 this gives 1 - 2.70158 + 1.70158 = 0, and at t = 1 exactly 1. In between it
        // rises above 1 before settling, so callers receive values past the endpoint.
        return 1f + (overshoot + 1f) * c * c * c + overshoot * c * c;
    }

    /** Eased fade-in alpha: 0 at {@code openedAtMillis}, 1 after {@code durationMillis}. */
    public static float fadeIn(long openedAtMillis, long durationMillis) {
        if (!enabled()) return 1f;
        // A start time in the future gives a negative fraction, which the ease clamps to 0.
        return easeOutCubic((System.currentTimeMillis() - openedAtMillis) / (float) durationMillis);
    }

    /** Raw linear 0..1 over {@code durationMillis}. */
    public static float progress(long startedAtMillis, long durationMillis) {
        if (!enabled()) return 1f;
        return clamp01((System.currentTimeMillis() - startedAtMillis) / (float) durationMillis);
    }

    /** Scales the alpha byte of {@code argb} by {@code fraction} (0..1), leaving RGB intact. */
    public static int fadeAlpha(int argb, float fraction) {
        // The unsigned shift keeps the sign bit out of the alpha. Worked number: 0xFF112233 at 0.5
        // gives round(127.5) = 128, so the result is 0x80112233.
        int alpha = Math.round(((argb >>> 24) & 0xFF) * clamp01(fraction));
        return (alpha << 24) | (argb & 0xFFFFFF);
    }

    /** Linear blend between two ARGB colours, channel by channel (alpha included). */
    public static int mix(int from, int to, float t) {
        float c = clamp01(t);
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xFF;
            int b = (to >>> shift) & 0xFF;
            // Each channel is rounded separately and stays within 0..255, so it never spills into
            // its neighbour. Halfway between 0x00 and 0xFF gives 0x80.
            out |= Math.round(a + (b - a) * c) << shift;
        }
        return out;
    }

    /**
     * Moves {@code current} toward {@code target} by an exponential smoothing step
     * sized by the real time that has passed, so the motion is framerate
     * independent. The fraction applied is {@code 1 - e^(-dt/tau)}, the relation
     * for a first-order lag with time constant {@code tau}.
     *
     * <p>{@code elapsedNanos} is wall time since the last step. A non-positive
     * value returns {@code current} unmoved rather than snapping to the target.
     */
    public static float approach(float current, float target, long elapsedNanos, double timeConstantSeconds) {
        // With motion off, the value snaps straight to the target.
        if (!enabled()) return target;
        if (elapsedNanos <= 0) return current;
        double dt = elapsedNanos / 1_000_000_000d;
        // Worked number: a 16 ms frame with tau 0.06 s gives 1 - e^(-0.267) ≈ 0.23, closing about
        // a quarter of the remaining gap. A zero time constant makes the exponent negative
        // infinity and the factor 1, so the value lands on the target.
        double factor = 1d - Math.exp(-dt / timeConstantSeconds);
        float next = (float) (current + (target - current) * factor);
        // Settle exactly onto the target once within an invisible margin, so a
        // value never crawls forever across the last fraction of a pixel.
        return Math.abs(target - next) < 0.001f ? target : next;
    }

    /** {@link #approach} with the default motion time constant ({@link #SCROLL_TIME_CONSTANT}). */
    public static float approach(float current, float target, long elapsedNanos) {
        return approach(current, target, elapsedNanos, SCROLL_TIME_CONSTANT);
    }

    /** Time constant, in seconds, applied to scroll motion. */
    private static final double SCROLL_TIME_CONSTANT = 0.06;

    /** Default time constant for hover and focus fades, in seconds. */
    public static final double HOVER_TIME_CONSTANT = 0.045;

    /**
     * A set of independently-animating values keyed by identity, advanced from a
     * single shared clock.
     *
     * <p>Motion is framerate independent — see {@link #approach}. The frame
     * duration is measured once per {@link #advance}.
     */
    public static final class Tracker {
        private final Map<Object, Float> values = new HashMap<>();
        private long lastNanos = -1L;
        /** Nanoseconds since the previous {@link #advance}. */
        private long elapsedNanos;

        /** Measure the frame. Call once per frame, before reading any value back. */
        public void advance() {
            long now = System.nanoTime();
            // The first advance has no previous frame, so it reports zero elapsed time and nothing
            // moves until the second frame.
            elapsedNanos = lastNanos < 0L ? 0L : now - lastNanos;
            lastNanos = now;
        }

        /** Move {@code key} one frame toward the shown or hidden state and report where it is, creating it there if new. */
        public float of(Object key, boolean showing) {
            return of(key, showing ? 1f : 0f, HOVER_TIME_CONSTANT);
        }

        /** As {@link #of(Object, boolean)} with an explicit motion time constant. */
        public float of(Object key, boolean showing, double timeConstantSeconds) {
            return of(key, showing ? 1f : 0f, timeConstantSeconds);
        }

        /** Move {@code key} one frame toward {@code target} and report where it is, creating it there if new. */
        public float of(Object key, float target) {
            return of(key, target, HOVER_TIME_CONSTANT);
        }

        /** As {@link #of(Object, float)} with an explicit motion time constant. */
        public float of(Object key, float target, double timeConstantSeconds) {
            // A key seen for the first time starts at its target, so it appears already settled
            // instead of animating in. Calling this twice for one key in a frame applies the step
            // twice.
            float current = values.getOrDefault(key, target);
            float next = approach(current, target, elapsedNanos, timeConstantSeconds);
            values.put(key, next);
            return next;
        }

        /** Current value for {@code key} without moving it — {@code fallback} if unseen. */
        public float peek(Object key, float fallback) {
            return values.getOrDefault(key, fallback);
        }

        /** Snap {@code key} to {@code value} immediately. */
        public void set(Object key, float value) {
            values.put(key, value);
        }

        public void clear() { values.clear(); }
    }
}
