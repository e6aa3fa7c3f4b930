// Stand-in for JourneyMap's @JourneyMapPlugin (not served by any registry): marks the class JourneyMap discovers as a plugin.
package journeymap.api.v2.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Kept at run time so a host can find the plugin class. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JourneyMapPlugin {
    /** The plugin API version the class was written for. */
    String apiVersion();
}
