package ua.prinetro;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Turns localized result-row templates into regular expressions with named groups for the actor,
 * target, count and verb.
 */
public final class Grammar {

    /**
     * Excludes spaces, so a target is always a single word.
     */
    private static final String TARGET = "[A-Za-z0-9_.:#]+";

    private Grammar() {
    }

    /**
     * A compiled result-row body: its regex, and whether the template carries a count and a target.
     */
    public record Body(String regex, boolean counted, boolean targeted) {
    }

    /**
     * Every body, one per template, plus a second one for each counted template with its
     * placeholders taken in the order written.
     */
    public static List<Body> bodies() {
        List<Body> bodies = new ArrayList<>();
        for (String template : VERB_FINAL) {
            boolean counted = template.contains("{2}");
            boolean targeted = template.contains("{1}");

            bodies.add(new Body(compile(template, false), counted, targeted));
            // Counted templates also match with {1} and {2} kept where the template wrote them.
            if (counted) {
                bodies.add(new Body(compile(template, true), true, true));
            }
        }
        return bodies;
    }

    /**
     * Compiles a template into one body regex. Literal text is quoted; {@code {...}} tokens become
     * groups.
     *
     * @param asWritten keep {@code {1}} as the target and {@code {2}} as the count, instead of
     *                  swapping them in counted templates
     */
    static String compile(String template, boolean asWritten) {
        // Decides the swap for the whole template: when {2} is present, {1} becomes the count and
        // {2} the target unless asWritten is set. Each placeholder may appear only once per
        // template, since Java rejects repeated group names.
        boolean counted = template.contains("{2}");
        StringBuilder out = new StringBuilder();
        StringBuilder literal = new StringBuilder();

        for (int i = 0; i < template.length(); ) {
            char c = template.charAt(i);
            if (c != '{') {
                literal.append(c);
                i++;
                continue;
            }
            int close = template.indexOf('}', i);
            // A '{' with no closing brace stays literal text.
            if (close < 0) {
                literal.append(c);
                i++;
                continue;
            }

            String token = template.substring(i + 1, close);
            i = close + 1;
            // Pending literal text is quoted before each group so the group's regex syntax stays
            // live. The result carries no anchors.
            flush(out, literal);
            out.append(group(token, counted, asWritten));
        }
        flush(out, literal);
        return out.toString();
    }

    private static void flush(StringBuilder out, StringBuilder literal) {
        if (!literal.isEmpty()) {
            out.append(Pattern.quote(literal.toString()));
            literal.setLength(0);
        }
    }

    /**
     * One substitution token. {@code a|b} alternatives become the verb group, {@code 0} the actor,
     * {@code 1} and {@code 2} the target and count; anything else is matched literally.
     */
    private static String group(String token, boolean counted, boolean asWritten) {
        // The alternatives check runs before the numeric cases; each option is quoted separately.
        if (token.contains("|")) {
            List<String> quoted = new ArrayList<>();
            for (String option : token.split("\\|")) {
                quoted.add(Pattern.quote(option));
            }
            return "(?<verb>" + String.join("|", quoted) + ")";
        }
        switch (token) {
            case "0":
                // Lazy, so the actor stops at the first following literal.
                return "(?<actor>.+?)";
            case "1":
                return counted && !asWritten ? count() : target();
            case "2":
                return counted && !asWritten ? target() : count();

        }
        // Unknown tokens such as {3} match literally, braces included.
        return Pattern.quote("{" + token + "}");
    }

    private static String count() {
        // Matches a literal x before the digits, as in x12.
        return "x(?<count>\\d+)";
    }

    private static String target() {
        return "(?<target>" + TARGET + ")";
    }

    // Result-row templates: {0} the actor, {1} and {2} the target and count, {a|b} the verb alternatives.
    private static final List<String> VERB_FINAL = List.of(
            "{0}が{1}を{設置した|破壊した}",
            "{0}が{2}個の{1}を{追加した|取り出した}",
            "{0}が{2}個の{1}を{拾った|落とした}",
            "{0}が{1}を{クリックした|殺害した}",
            "{0}が{2}個の{1}を{投げた|撃った}",
            "{0}が{2}個の{1}を{預け入れた|引き出した}",
            "{0}이(가) {1}을(를) {설치|파괴}함",
            "{0}이(가) {2}에서 {1}을(를) {추가|제거}함",
            "{0}이(가) {2}에서 {1}을(를) {획득|드롭}함",
            "{0}이(가) {1}을(를) {클릭함|죽임}",
            "{0}이(가) {2}에서 {1}을(를) {던짐|발사함}",
            "{0}の{ログイン|ログアウト}がログに記録されます",
            "{0}이(가) {로그인|로그아웃}함");
}
