package ua.prinetro;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;

/**
 * Hands a result row to JourneyMap as a waypoint, where JourneyMap is installed.
 *
 * <p>JourneyMap is reached only through a bridge class that is looked up reflectively on first use, so this class has
 * no direct reference to it.</p>
 */
public final class Waypoints {

    private Waypoints() {
    }

    /** Whether JourneyMap is loaded and its bridge could be resolved. */
    public static boolean available() {
        // The mod check runs first, so the reflective lookup is never attempted while JourneyMap
        // is absent.
        return Platform.isModLoaded("journeymap") && bridge() != null;
    }

    /**
     * This adds a waypoint and reports whether one was made; false covers "no location", "no JourneyMap", no loaded
     * level and a failed call.
     */
    public static boolean create(Row row) {
        if (!row.hasLocation() || !available() || Minecraft.getInstance().level == null) {
            return false;
        }
        try {
            // The bridge method is static, so the receiver is null. Its boolean result comes back
            // boxed and is unboxed by the cast.
            return (boolean) bridge().invoke(null, row);
        } catch (Throwable t) {
            // Reflection wraps the bridge's own exception, and unwrapping it reports that message
            // instead of the wrapper's.
            Throwable cause = t instanceof InvocationTargetException ite && ite.getCause() != null ? ite.getCause() : t;
            CoreProtectGui.notice(Lang.str("cpg.waypoint.failed", String.valueOf(cause.getMessage())));
            return false;
        }
    }

    private static final String BRIDGE = "ua.prinetro.JourneyMapWaypoints";

    private static Method create;
    private static boolean resolved;

    /**
     * Synchronized so that concurrent first calls resolve the bridge only once.
     */
    private static synchronized Method bridge() {
        if (!resolved) {
            // This is set before the attempt, so a failed lookup is cached as null and never
            // retried.
            resolved = true;
            try {
                // The class is loaded without being initialized, so its static setup runs only on
                // the first real call.
                Class<?> bridge = Class.forName(BRIDGE, false, Waypoints.class.getClassLoader());
                create = bridge.getDeclaredMethod("create", Row.class);
                create.setAccessible(true);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // The bridge class or its JourneyMap dependencies are not available.
                create = null;
            }
        }
        return create;
    }
}
