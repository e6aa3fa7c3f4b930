/*
 * Checks TermFilter parsing and matching: positive terms match by case-insensitive substring, '-'
 * or '!' excludes, and quotes require the whole value to match.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class TermFilterTest {

    private static boolean passes(String filter, String... candidates) {
        return TermFilter.parse(filter).matches(Arrays.asList(candidates));
    }

    @Test
    void emptyFiltersPassEverything() {
        // Blanks, bare commas, a lone sign and empty quotes all leave no terms.
        for (String raw : new String[] {null, "  ", ",, ,", "-", "!", "\"\"", "- \"\""}) {
            TermFilter filter = TermFilter.parse(raw);
            assertTrue(filter.isEmpty(), String.valueOf(raw));
            assertEquals("", filter.source());
            assertTrue(filter.matches(List.of()));
        }
        // The source keeps the text with outer spaces trimmed.
        assertEquals("Steve, -Alex", TermFilter.parse("  Steve, -Alex ").source());
    }

    @Test
    void positiveTermsMatchPartsIgnoringCaseAndAnyOneSuffices() {
        assertTrue(passes("STONE", "minecraft:cobblestone"));
        assertTrue(passes("steve, alex", "Steve"));
        assertFalse(passes("alex, steve", "Notch"));
        // Null candidates are skipped, and with no candidates at all a positive term fails.
        assertTrue(passes("steve", null, "Steve"));
        assertFalse(passes("steve"));
    }

    @Test
    void negativeTermsExcludeAndQuotesMeanWholeValue() {
        assertTrue(passes("\"Wollte\", -Ding", "wollte"));
        assertFalse(passes("\"Wollte\", -Ding", "wollte_block"));
        // One candidate containing an excluded term (Dinghy) rejects the whole set.
        assertFalse(passes("\"Wollte\", -Ding", "holz", "wollte", "Dinghy"));
        assertFalse(passes("!steve", "Steve2"));
        assertTrue(passes("-steve", "Alex"));
        assertTrue(passes("-steve"), "no candidates: only negatives pass");
        assertFalse(passes("-\"stone\"", "stone"));
        assertTrue(passes("-\"stone\"", "cobblestone"));
        // A sign inside quotes is part of the text, not a negation.
        assertTrue(passes("\"-x\"", "-x"), "sign inside quotes is text");
        assertFalse(passes("\"-x\"", "x"));
    }
}
