/*
 * Checks how Causes tells causes (a leading "#", with letters of any case) from other names, and
 * how iconId maps a few causes to other item ids while otherwise just dropping the "#" and keeping
 * the case.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CausesTest {

    @Test
    void causeNeedsHashButIgnoresCase() {
        assertTrue(Causes.isCause("#creeper"));
        assertTrue(Causes.isCause("#Creeper"));
        assertFalse(Causes.isCause("creeper"), "without # it is an entity type");
        // The "#" alone is not enough: "#steve" is not a known cause.
        assertFalse(Causes.isCause("#steve"));
        assertFalse(Causes.isCause(null));
    }

    @Test
    void iconIsStandInElseBareIdKeepingCase() {
        assertEquals("tnt", Causes.iconId("#explosion"));
        assertEquals("dragon_egg", Causes.iconId("#EnderDragon"));
        assertEquals("creeper", Causes.iconId("#creeper"));
        assertEquals("Zombie", Causes.iconId("#Zombie"));
        assertEquals("zombie", Causes.iconId("zombie"));
        assertEquals("fire", Causes.bare("#fire"));
        assertEquals("fire", Causes.bare("fire"));
    }
}
