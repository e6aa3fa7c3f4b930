/*
 * Checks which hashtag flags each command verb offers and how the flag picker's chosen list
 * changes. toggle adds or removes a flag in place and never leaves rolledback and restored chosen
 * together. summary writes the chosen flags with # in the order they were picked.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class FlagsTest {

    /**
     * Maps a verb's flags to their hashtag names, in the order forVerb returns them.
     */
    private static List<String> tags(String verb) {
        return Flags.forVerb(verb).stream().map(Flags.Flag::hashtag).toList();
    }

    @Test
    void flagsDependOnVerb() {
        assertEquals(List.of("count", "verbose", "rolledback", "restored"), tags("lookup"));
        assertEquals(List.of("count", "verbose"), tags("rollback"));
        assertEquals(List.of("count", "verbose"), tags("restore"));
        assertEquals(List.of(), tags("purge"));
        assertEquals(List.of(), tags("Lookup"), "verbs match case-sensitively");
    }

    /** The flag picker's job: toggles in the order clicked, summary as typed on the command line. */
    @Test
    void toggleKeepsRolledbackAndRestoredExclusive() {
        List<String> chosen = new ArrayList<>();
        // No flags chosen gives an empty summary, not a stray #.
        assertEquals("", Flags.summary(chosen));
        Flags.toggle(chosen, "verbose");
        Flags.toggle(chosen, "rolledback");
        Flags.toggle(chosen, "count");
        assertEquals("#verbose #rolledback #count", Flags.summary(chosen));
        // Choosing restored while rolledback is on drops rolledback and appends restored at the
        // end; choosing rolledback again swaps them back the same way.
        Flags.toggle(chosen, "restored");
        assertEquals(List.of("verbose", "count", "restored"), chosen);
        Flags.toggle(chosen, "rolledback");
        assertEquals(List.of("verbose", "count", "rolledback"), chosen);
        // Switching one off leaves the rest alone.
        Flags.toggle(chosen, "rolledback");
        Flags.toggle(chosen, "verbose");
        assertEquals(List.of("count"), chosen);
    }
}
