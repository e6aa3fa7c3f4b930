/*
 * Checks Grammar, which compiles a localized log template into a regex, and CoProtParser, which
 * reads log lines with such patterns. In a template {0} becomes the actor group, {1} the target,
 * {2} the count and a braced alternation the verb; all other characters, regex symbols and unknown
 * braces included, stay literal.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class GrammarTest {

    /** Anchored as the parser anchors a body. */
    private static Matcher match(String regex, String line) {
        Matcher m = Pattern.compile("^" + regex + "$").matcher(line);
        assertTrue(m.matches(), line);
        return m;
    }

    @Test
    void everyBodyCompilesWithTheGroupsItClaims() {
        List<Grammar.Body> bodies = Grammar.bodies();
        // 13 templates, 7 of them counted and compiled twice.
        assertEquals(20, bodies.size());
        for (Grammar.Body body : bodies) {
            Pattern.compile(body.regex());
            assertTrue(body.regex().contains("(?<actor>"), body.regex());
            assertTrue(body.regex().contains("(?<verb>"), body.regex());
            // A counted body without a count group, or an uncounted body with one, fails here, so
            // the flag and the regex must agree.
            assertEquals(body.counted(), body.regex().contains("(?<count>"), body.regex());
            assertEquals(body.targeted(), body.regex().contains("(?<target>"), body.regex());
        }
        // The 14 counted bodies are the 7 counted templates twice over, and 2 of the 20 have no
        // target group.
        assertEquals(14, bodies.stream().filter(Grammar.Body::counted).count());
        assertEquals(2, bodies.stream().filter(b -> !b.targeted()).count());
    }

    @Test
    void plainTemplatesReadActorTargetAndVerb() {
        Matcher ja = match(Grammar.compile("{0}が{1}を{設置した|破壊した}", false),
                "Steve_1がminecraft:stoneを破壊した");
        assertEquals("Steve_1", ja.group("actor"));
        assertEquals("minecraft:stone", ja.group("target"));
        assertEquals("破壊した", ja.group("verb"));
        // Parentheses in the text are literal, not regex groups.
        Matcher ko = match(Grammar.compile("{0}이(가) {1}을(를) {설치|파괴}함", false),
                "#creeper이(가) oak_log을(를) 파괴함");
        assertEquals("#creeper", ko.group("actor"));
        assertEquals("oak_log", ko.group("target"));
        assertEquals("파괴", ko.group("verb"));
        // The target group takes no space, so a two-word target fails the whole line.
        assertFalse(Pattern.matches(Grammar.compile("{0}が{1}を{設置した|破壊した}", false),
                "Steveがoak logを設置した"), "a target is one word");
    }

    @Test
    void countedTemplatesSwapUnlessAsWritten() {
        String template = "{0}が{2}個の{1}を{追加した|取り出した}";
        Matcher written = match(Grammar.compile(template, true), "Steveがx12個のdirtを追加した");
        assertEquals("12", written.group("count"));
        assertEquals("dirt", written.group("target"));
        // With false the slots of {1} and {2} trade places, so the first slot now reads the target
        // dirt and the second reads x12 as count 12.
        Matcher swapped = match(Grammar.compile(template, false), "Steveがdirt個のx12を取り出した");
        assertEquals("12", swapped.group("count"));
        assertEquals("dirt", swapped.group("target"));
    }

    @Test
    void regexCharactersAndUnknownTokensStayLiteral() {
        String regex = Grammar.compile("{0} {a.b|c+} (x) {3} {y", false);
        assertTrue(Pattern.matches(regex, "Steve c+ (x) {3} {y"));
        assertTrue(Pattern.matches(regex, "Steve a.b (x) {3} {y"));
        // aXb and ccc fail, so the dot and the plus were escaped rather than kept as regex
        // symbols.
        assertFalse(Pattern.matches(regex, "Steve aXb (x) {3} {y"));
        assertFalse(Pattern.matches(regex, "Steve ccc (x) {3} {y"));
        assertFalse(Pattern.matches(regex, "Steve c+ x {3} {y"));
    }

    @Test
    void koreanClickAndKillLinesAreRead() {
        // The Korean verbs come back as the English verbs clicked and killed, and the age 0.50/h
        // as 0.5 with unit h.
        assertEquals(new LogEntry(0.5, 'h', false, "Steve", "clicked", 1, "lever", null, 1),
                CoProtParser.parseEntry("0.50/h 전 - Steve이(가) lever을(를) 클릭함"));
        assertEquals(new LogEntry(0.5, 'h', false, "Steve", "killed", 1, "zombie", null, 1),
                CoProtParser.parseEntry("0.50/h 전 - Steve이(가) zombie을(를) 죽임"));
    }
}
