/*
 * Checks the comma-separated completion helpers: finding the piece under the caret, filtering
 * candidates, and rewriting a piece or the value after its '='.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class SuggestionsTest {

    @Test
    void tokenAtFindsTheCommaPieceUnderTheCaret() {
        // A piece runs from just after one comma to the next and keeps its leading space. A caret
        // at 5, just before the comma, belongs to the first piece, and a caret after a trailing
        // comma gives an empty piece at 2..2.
        assertEquals(new Suggestions.Token(6, 11, " dirt"), Suggestions.tokenAt("stone, dirt", 9));
        assertEquals(new Suggestions.Token(0, 5, "stone"), Suggestions.tokenAt("stone, dirt", 0));
        assertEquals(new Suggestions.Token(0, 5, "stone"), Suggestions.tokenAt("stone, dirt", 5));
        assertEquals(new Suggestions.Token(2, 2, ""), Suggestions.tokenAt("a,", 2));
    }

    @Test
    void matchingFiltersByPrefixTakenAndDisagreeing() {
        List<String> candidates = List.of("Stone", "stone_bricks", "dirt", "sandstone");
        // Matching is by case-insensitive prefix. "Stone" is dropped because stone is already
        // another piece of the text, and entries of the last list are dropped ignoring case and
        // spaces.
        assertEquals(List.of("stone_bricks"), Suggestions.matching(candidates, "ST", "stone, st", null));
        assertEquals(List.of("Stone", "stone_bricks"), Suggestions.matching(candidates, "stone ", "stone", null));
        assertEquals(List.of("Stone"), Suggestions.matching(candidates, "st", "", List.of(" STONE_BRICKS")));
        assertEquals(candidates, Suggestions.matching(candidates, null, null, null));
    }

    /** The completion list's job: accepting a choice rewrites the piece under the caret. */
    @Test
    void acceptingReplacesTokenKeepingSpaceAndPairKey() {
        String text = "stone, di,sand";
        assertEquals(new Suggestions.Result("stone, dirt,sand", 11),
                Suggestions.apply(text, Suggestions.tokenAt(text, 9), "dirt"));
        assertEquals(new Suggestions.Result("stone_bricks, di,sand", 12),
                Suggestions.apply(text, Suggestions.tokenAt(text, 2), "stone_bricks"));
        // At the very start of the text, the leading space is not kept.
        assertEquals(new Suggestions.Result("stone", 5), Suggestions.apply(" st", Suggestions.tokenAt(" st", 3), "stone"));

        String pairs = "a, p=st,b";
        Suggestions.Token token = Suggestions.tokenAt(pairs, 7);
        assertEquals("st", Suggestions.valuePart(token.trimmed()));
        // Only the part after "p=" is replaced, and the caret lands at 10, just after "stone".
        assertEquals(new Suggestions.Result("a, p=stone,b", 10), Suggestions.applyToValue(pairs, token, "stone"));
        assertEquals(new Suggestions.Result("x,y", 1),
                Suggestions.applyToValue("q,y", Suggestions.tokenAt("q,y", 1), "x"));
        assertEquals("", Suggestions.valuePart("p="));
        // The value is everything after the first '=', and a piece without '=' has none.
        assertEquals("b=c", Suggestions.valuePart("a=b=c"));
        assertNull(Suggestions.valuePart("p"));
    }
}
