/*
 * Maps action words written in several languages onto canonical English verbs, and builds quoted
 * regex alternations of verbs, time units, "ago" words and page words. All tables are filled once
 * by static blocks, which run in the order they appear. The table-building helpers lowercase with
 * Locale.ROOT, so keys do not depend on the user's locale, and canonical lowercases its lookup key
 * the same way. The verb and word patterns also read Config on every call and merge in its
 * configured extras, so a pattern built earlier does not see later config changes. canonical then
 * resolves a matched word, checking configured verbs, then the counted/bare split, then the
 * built-in table.
 */
package ua.prinetro;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Maps how actions are spelled in several languages onto canonical English verbs, and back.
 *
 * <p>English is always the canonical form.</p>
 */
public final class Vocabulary {

    private Vocabulary() {
    }

    /** lowercase spelling -> canonical English. */
    private static final Map<String, String> VERBS = new LinkedHashMap<>();

    /** Spellings that were registered for two different verbs. */
    private static final List<String> CLOBBERED = new ArrayList<>();

    /** Spellings whose verb depends on whether the lookup is counted: {bare, counted}. */
    private static final Map<String, String[]> BY_COUNT = new LinkedHashMap<>();

    /** Senses some spellings also have but which the table does not map them to. */
    private static final Map<String, String> DROPPED_SENSES = new LinkedHashMap<>();

    static {
        // Keys are a language tag, a colon and a spelling; values name a verb that spelling can
        // also mean but is not mapped to in VERBS. Nothing else reads this map except
        // droppedSenses.
        DROPPED_SENSES.put("ru:\u0437\u0430\u0431\u0440\u0430\u043b", "withdrew");
        DROPPED_SENSES.put("zh:\u53d6\u51fa", "withdrew");
        DROPPED_SENSES.put("zh:\u653e\u5165/\u5b58\u5165", "deposited");
        DROPPED_SENSES.put("ko:\ucd94\uac00", "deposited");
        DROPPED_SENSES.put("ko:\uc81c\uac70", "withdrew");
    }

    static {
        // Each group is the canonical English verb followed by its spellings in other languages.
        group("placed", "\u0440\u043e\u0437\u043c\u0456\u0449\u0435\u043d\u043e",
                "\u0443\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u043b", "platziert", "coloc\u00f3", "plac\u00e9",
                "postawi\u0142", "yerle\u015ftirilmi\u015f",
                "\u0443\u0440\u043d\u0430\u0448\u0442\u044b\u0440\u044b\u043b\u0433\u0430\u043d", "\u0111\u1eb7t",
                "\u653e\u7f6e", "\u653e\u7f6e\u4e86", "\u8a2d\u7f6e\u3057\u305f", "\uc124\uce58");
        group("broke", "\u0437\u043b\u0430\u043c\u0430\u043d\u043e", "\u0441\u043b\u043e\u043c\u0430\u043b",
                "rompi\u00f3", "cass\u00e9", "zniszczy\u0142", "k\u0131r\u0131ld\u0131",
                "\u0432\u0430\u0442\u044b\u043a", "\u0111\u00e3 ph\u00e1 v\u1ee1", "\u7834\u574f", "\u7834\u574f\u4e86",
                "\u7834\u58de", "\u7834\u58ca\u3057\u305f", "\ud30c\uad34");
        group("added", "\u0434\u043e\u0434\u0430\u043d\u043e", "\u0434\u043e\u0431\u0430\u0432\u0438\u043b",
                "hinzugef\u00fcgt", "agreg\u00f3", "ajout\u00e9", "doda\u0142", "eklendi",
                "\u04e9\u0441\u0442\u04d9\u043b\u0434\u0435", "\u0111\u00e3 th\u00eam", "\u653e\u5165",
                "\u653e\u5165\u4e86", "\u5b58\u5165", "\u8ffd\u52a0\u3057\u305f", "\ucd94\uac00");
        group("removed", "\u0432\u0438\u0434\u0430\u043b\u0435\u043d\u043e", "\u0437\u0430\u0431\u0440\u0430\u043b",
                "removi\u00f3", "supprim\u00e9", "usun\u0105\u0142", "kald\u0131r\u0131ld\u0131",
                "\u0430\u043b\u044b\u043f \u0442\u0430\u0448\u043b\u0430\u043d\u0434\u044b",
                "\u0111\u00e3 lo\u1ea1i b\u1ecf", "\u53d6\u51fa", "\u53d6\u51fa\u4e86",
                "\u53d6\u308a\u51fa\u3057\u305f", "\uc81c\uac70");
        // Registered after the "removed" group and outside group(), so overwriting VERBS here
        // never records a clash.
        ambiguous("entfernt", "broke", "removed");
        group("picked up", "\u0432\u0437\u044f\u0432", "\u043f\u043e\u0434\u043e\u0431\u0440\u0430\u043b", "aufgehoben",
                "recogi\u00f3", "ramass\u00e9", "podni\u00f3s\u0142", "ald\u0131", "\u0430\u043b\u0434\u044b",
                "nh\u1eb7t l\u00ean", "\u62fe\u8d77", "\u62fe\u8d77\u4e86", "\u64bf\u8d77", "\u62fe\u3063\u305f",
                "\ud68d\ub4dd");
        group("dropped", "\u0441\u043a\u0438\u043d\u0443\u0432", "\u0432\u044b\u0431\u0440\u043e\u0441\u0438\u043b",
                "weggeworfen", "solt\u00f3", "l\u00e2ch\u00e9", "upu\u015bci\u0142", "b\u0131rakt\u0131",
                "\u0442\u0430\u0448\u043b\u0430\u0434\u044b", "\u0111\u00e1nh r\u01a1i", "\u4e22\u5f03",
                "\u4e22\u5f03\u4e86", "\u62cb\u68c4", "\u843d\u3068\u3057\u305f", "\ub4dc\ub86d");
        group("deposited",
                "\u0437\u0434\u0430\u043d\u043e \u043d\u0430 \u0437\u0431\u0435\u0440\u0456\u0433\u0430\u043d\u043d\u044f",
                "\u043f\u043e\u043c\u0435\u0441\u0442\u0438\u043b", "hinterlegt", "deposit\u00f3", "d\u00e9pos\u00e9",
                "zdeponowa\u0142", "yat\u0131r\u0131ld\u0131", "\u0441\u0430\u043b\u044b\u043d\u0433\u0430\u043d",
                "k\u00fd g\u1eedi", "\u9810\u3051\u5165\u308c\u305f");
        group("withdrew", "\u0432\u0438\u043b\u0443\u0447\u0435\u043d\u043e", "abgehoben", "retir\u00f3", "retir\u00e9",
                "wyci\u0105gn\u0105\u0142", "geri \u00e7ekildi", "\u0430\u043b\u044b\u043d\u0433\u0430\u043d",
                "r\u00fat ti\u1ec1n", "\u5f15\u304d\u51fa\u3057\u305f");
        group("threw", "\u043a\u0438\u043d\u0443\u0432", "\u0431\u0440\u043e\u0441\u0438\u043b", "geworfen", "tir\u00f3",
                "jet\u00e9", "rzuci\u0142", "f\u0131rlatt\u0131", "\u044b\u0440\u0433\u044b\u0442\u0442\u044b",
                "n\u00e9m", "\u6254\u51fa", "\u6254\u51fa\u4e86", "\u6254", "\u6295\u3052\u305f", "\ub358\uc9d0");
        group("shot", "\u043f\u043e\u0441\u0442\u0440\u0456\u043b", "\u0432\u044b\u043f\u0443\u0441\u0442\u0438\u043b",
                "geschossen", "dispar\u00f3", "tir\u00e9", "strzeli\u0142", "vuru\u015f", "\u0430\u0442\u0442\u044b",
                "b\u1eafn", "\u53d1\u5c04", "\u53d1\u5c04\u4e86", "\u5c04", "\u6483\u3063\u305f", "\ubc1c\uc0ac\ud568");
        group("clicked", "\u043d\u0430\u0442\u0438\u0441\u043d\u0443\u0432",
                "\u0432\u0437\u0430\u0438\u043c\u043e\u0434\u0435\u0439\u0441\u0442\u0432\u043e\u0432\u0430\u043b \u0441",
                "angeklickt", "clicke\u00f3", "cliqu\u00e9", "klikn\u0105\u0142", "t\u0131kland\u0131",
                "\u0431\u0430\u0441\u044b\u043b\u0434\u044b", "\u0111\u00e3 nh\u1ea5p v\u00e0o", "\u70b9\u51fb",
                "\u70b9\u51fb\u4e86", "\u9ede\u64ca", "\u30af\u30ea\u30c3\u30af\u3057\u305f", "\ud074\ub9ad\ud568");
        group("killed", "\u0443\u0431\u0438\u0442\u0438\u0439", "\u0443\u0431\u0438\u043b", "get\u00f6tet", "mat\u00f3",
                "tu\u00e9", "zabi\u0142", "\u00f6ld\u00fcr\u00fcld\u00fc",
                "\u04af\u0442\u0435\u0440\u0435\u043b\u0434\u0435", "gi\u1ebft", "\u51fb\u6740", "\u51fb\u6740\u4e86",
                "\u6bba\u6b7b", "\u6bba\u5bb3\u3057\u305f", "\uc8fd\uc784");
        group("logged in", "\u0437\u0430\u0440\u0435\u0454\u0441\u0442\u0440\u043e\u0432\u0430\u043d\u0438\u0439",
                "\u0437\u0430\u0440\u0435\u0454\u0441\u0442\u0440\u043e\u0432\u0430\u043d\u0438\u0439 \u0432",
                "\u0432\u043e\u0448\u0451\u043b", "\u0432\u043e\u0448\u0435\u043b", "eingeloggt", "ha entrado",
                "connect\u00e9 entr\u00e9e", "si\u0119 zalogowa\u0142", "g\u00fcnl\u00fc\u011fe kaydedildi i\u00e7eri",
                "\u0442\u0435\u0440\u043a\u04d9\u043b\u0433\u04d9\u043d \u043a\u0435\u0440\u04af",
                "ghi nh\u1eadt k\u00fd v\u00e0o", "\u5df2\u767b\u5f55", "\u5df2\u767b\u5165",
                "\u30ed\u30b0\u30a4\u30f3", "\ub85c\uadf8\uc778");
        group("logged out", "\u0432\u044b\u0448\u0435\u043b",
                "\u0437\u0430\u0440\u0435\u0454\u0441\u0442\u0440\u043e\u0432\u0430\u043d\u0438\u0439 \u0437",
                "ausgeloggt", "ha salido", "connect\u00e9 sortie", "si\u0119 wylogowa\u0142",
                "g\u00fcnl\u00fc\u011fe kaydedildi d\u0131\u015far\u0131",
                "\u0442\u0435\u0440\u043a\u04d9\u043b\u0433\u04d9\u043d \u0447\u044b\u0433\u0443",
                "ghi nh\u1eadt k\u00fd ra", "\u5df2\u79bb\u5f00", "\u5df2\u767b\u51fa",
                "\u30ed\u30b0\u30a2\u30a6\u30c8", "\ub85c\uadf8\uc544\uc6c3");
        // Registered after "logged in", but allSpellings and verbPattern sort by length, so
        // "logged in as" (12 characters) is still tried before "logged in" (9) and the longer
        // phrase is not cut short.
        group("logged in as", "\u0432\u043e\u0448\u0451\u043b \u043a\u0430\u043a",
                "\u0432\u0438 \u0443\u0432\u0456\u0439\u0448\u043b\u0438 \u044f\u043a", "eingeloggt als",
                "entr\u00f3 como", "connect\u00e9 en tant que", "zalogowany jako", "olarak giri\u015f yapt\u0131",
                "\u0431\u0443\u043b\u0430\u0440\u0430\u043a \u043a\u0435\u0440\u0434\u0435",
                "\u0111\u0103ng nh\u1eadp v\u1edbi t\u01b0 c\u00e1ch", "\u5df2\u767b\u5f55\u4e3a",
                "\u5df2\u6539\u8b8a\u4f7f\u7528\u8005\u540d\u7a31\u70ba",
                "\u3068\u3057\u3066\u30ed\u30b0\u30a4\u30f3\u3057\u307e\u3057\u305f",
                "\uc73c\ub85c \ub85c\uadf8\uc778\ud568");

        // Canonical forms without translations, recognized as themselves.
        group("sheared");
        // These still matter: canonical("Leashed") returns the table's lowercase "leashed" where
        // an unregistered word would keep its capital, and they appear in canonicalVerbs and
        // verbPattern.
        group("leashed");
        group("unleashed");
        group("spawned");
        group("used");
        group("opened");
        group("filled");
        group("emptied");
    }

    private static void group(String canonical, String... spellings) {
        // Written without a clash check, so if this word was earlier a spelling of another verb it
        // is silently remapped here.
        VERBS.put(canonical, canonical);       // the canonical word maps to itself
        for (String spelling : spellings) {
            String key = spelling.toLowerCase(Locale.ROOT);
            // The later group wins; a clash is logged only when the spelling pointed at a
            // different verb, so repeating a spelling within one group is silent.
            String previous = VERBS.put(key, canonical);
            if (previous != null && !previous.equals(canonical)) {
                CLOBBERED.add(key + " -> " + previous + " and " + canonical);
            }
        }
    }

    /** Registers a spelling that means {@code bare} in an uncounted lookup and {@code counted} otherwise. */
    private static void ambiguous(String spelling, String bare, String counted) {
        // Both maps get the spelling: BY_COUNT drives canonical, while VERBS holds the counted
        // sense so spellingsOf, allSpellings and canonicalVerbs treat it as a spelling of that
        // verb. For "entfernt", canonical(word, false) gives "broke" and canonical(word, true)
        // gives "removed".
        BY_COUNT.put(spelling.toLowerCase(Locale.ROOT), new String[] {bare, counted});
        VERBS.put(spelling.toLowerCase(Locale.ROOT), counted);
    }

    /** Spellings that were registered for two different verbs. */
    static List<String> clashes() {
        // List.copyOf returns an unmodifiable snapshot, so callers cannot alter CLOBBERED.
        return List.copyOf(CLOBBERED);
    }

    /** Every canonical verb and every spelling of it, longest first. */
    static List<String> allSpellings() {
        List<String> words = new ArrayList<>(VERBS.keySet());
        // List.sort is stable, so spellings of equal length keep their registration order.
        words.sort((a, b) -> Integer.compare(b.length(), a.length()));
        return words;
    }

    /** Every word that means this one, preserving the order they were registered in. */
    static List<String> spellingsOf(String canonical) {
        // The result includes the canonical word itself, first when group() inserted it, plus any
        // ambiguous spelling whose counted sense is this verb.
        List<String> words = new ArrayList<>();
        VERBS.forEach((spelling, verb) -> {
            if (verb.equals(canonical)) {
                words.add(spelling);
            }
        });
        return words;
    }

    /**
     * This is every canonical English verb, in registration order.
     */
    public static List<String> canonicalVerbs() {
        // A canonical verb is recognized by mapping to itself, which group() always writes. Order
        // follows first insertion, since re-putting an existing key in a LinkedHashMap keeps its
        // original position.
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String> e : VERBS.entrySet()) {
            if (e.getKey().equals(e.getValue()) && !out.contains(e.getValue())) {
                out.add(e.getValue());
            }
        }
        return out;
    }

    public static String timeUnitPattern() {
        // Longest first, so a regex alternation tries a longer spelling before any shorter one
        // that is its prefix; each is quoted so its characters match literally.
        List<String> spellings = new ArrayList<>(TIME_UNITS.keySet());
        spellings.sort((a, b) -> Integer.compare(b.length(), a.length()));
        return String.join("|", spellings.stream().map(Vocabulary::quote).toList());
    }

    /** Time unit spellings, lowercase, mapped to their unit letter ('?' for unknown units). */
    private static final Map<String, Character> TIME_UNITS = new LinkedHashMap<>();

    static {
        // This block must stay after the TIME_UNITS declaration: static initializers run top to
        // bottom, and calling unit() before the map is assigned would throw a
        // NullPointerException.
        unit("/s", 's');
        unit("/m", 'm');
        unit("/h", 'h');
        unit("/d", 'd');
        unit("/w", 'w');
        unit("/y", 'y');

        unit("\u79d2", 's');
        unit("\u5206\u949f", 'm');
        unit("\u5c0f\u65f6", 'h');
        unit("\u5929", 'd');
        unit("\u5468", 'w');
        unit("\u5e74", 'y');

        // Listed explicitly with '?', so it is part of timeUnitPattern and can be matched, yet
        // timeUnit reports it as unknown.
        unit("/sa", '?');
    }

    private static void unit(String word, char canonical) {
        TIME_UNITS.put(word.toLowerCase(Locale.ROOT), canonical);
    }

    /** The unit letter for a matched spelling, or '?' when it is not known. */
    public static char timeUnit(String word) {
        // Lowercased and stripped like the keys, so surrounding whitespace or capitals still find
        // the unit; anything absent falls back to '?'.
        Character unit = TIME_UNITS.get(word.toLowerCase(Locale.ROOT).strip());
        return unit == null ? '?' : unit;
    }

    public static final List<String> AGO = List.of(
            "ago", "\u0442\u043e\u043c\u0443", "\u043d\u0430\u0437\u0430\u0434", "vor",
            "Hace", "depuis", "temu", "evvel", "\u044d\u043b\u0435\u043a", "tr\u01b0\u1edbc kia",
            "\u524d", "\uc804", "koz\u0259na");

    public static final List<String> PAGE = List.of(
            "Page", "\u0421\u0442\u043e\u0440\u0456\u043d\u043a\u0430", "\u0421\u0442\u0440\u0430\u043d\u0438\u0446\u0430", "Seite",
            "P\u00e1gina", "Strona", "Sayfa", "\u0411\u0438\u0442", "Trang", "\u7b2c", "\ud398\uc774\uc9c0");

    /**
     * Page words written <em>after</em> the number.
     */
    public static final List<String> PAGE_AFTER = List.of("\u30da\u30fc\u30b8\u76ee", "\u30da\u30fc\u30b8");

    /** The verb alternation, including configured extra verbs, longest first. */
    public static String verbPattern() {
        List<String> spellings = new ArrayList<>(VERBS.keySet());
        // BY_COUNT keys are also in VERBS, so they can appear twice in the alternation; a
        // duplicate alternative does not change what matches.
        spellings.addAll(BY_COUNT.keySet());
        // Configured extra verbs join the built-in ones before sorting, so a long configured
        // phrase is still tried ahead of a shorter built-in prefix.
        spellings.addAll(Config.get().extraVerbs.keySet());
        spellings.sort((a, b) -> Integer.compare(b.length(), a.length()));
        return String.join("|", spellings.stream().map(Vocabulary::quote).toList());
    }

    /** The "ago" word alternation, including configured extra words. */
    public static String agoPattern() {
        // Unlike verbPattern this keeps list order without sorting by length, with built-in words
        // first and extras after.
        return String.join("|", withExtras(AGO, Config.get().extraAgoWords).stream().map(Vocabulary::quote).toList());
    }

    /** The page word alternation, including configured extra words. */
    public static String pagePattern() {
        return String.join("|", withExtras(PAGE, Config.get().extraPageWords).stream().map(Vocabulary::quote).toList());
    }

    /** The trailing page word alternation, longest first. */
    public static String pageAfterPattern() {
        // The first entry extends the second, so sorting by length keeps the longer word ahead in
        // the alternation.
        List<String> words = new ArrayList<>(PAGE_AFTER);
        words.sort((a, b) -> Integer.compare(b.length(), a.length()));
        return String.join("|", words.stream().map(Vocabulary::quote).toList());
    }

    private static List<String> withExtras(List<String> builtIn, List<String> extra) {
        // With no extras the built-in list itself is returned, not a copy; List.of lists are
        // immutable, so callers cannot change it through this result.
        if (extra == null || extra.isEmpty()) {
            return builtIn;
        }
        List<String> out = new ArrayList<>(builtIn);
        for (String word : extra) {
            // Extras are stripped before the duplicate test, so " vor " is skipped as already
            // present while "Vor" is added, because contains compares exactly.
            if (word != null && !word.isBlank() && !out.contains(word.strip())) {
                out.add(word.strip());
            }
        }
        return out;
    }

    /**
     * This maps a spelling to its canonical verb, passing anything unrecognized straight through.
     */
    public static String canonical(String word) {
        // Defaults to the counted sense of an ambiguous spelling.
        return canonical(word, true);
    }

    /** An ambiguous spelling takes its bare or counted sense depending on {@code counted}. */
    public static String canonical(String word, boolean counted) {
        String key = word.toLowerCase(Locale.ROOT);

        // A user-supplied verb is consulted before the built-in table.
        String extra = Config.get().extraVerbs.get(key);
        // A configured verb overrides both BY_COUNT and VERBS for the same spelling.
        if (extra != null) {
            return extra;
        }

        String[] senses = BY_COUNT.get(key);
        if (senses != null) {
            // senses holds {bare, counted}, as stored by ambiguous().
            return counted ? senses[1] : senses[0];
        }
        String hit = VERBS.get(key);
        // An unknown word comes back exactly as passed, not lowercased: canonical("Foo") returns
        // "Foo".
        return hit == null ? word : hit;
    }

    static String droppedSenses() {
        // Entries are joined as key=value pairs separated by ", ", in insertion order.
        return String.join(", ", DROPPED_SENSES.entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue()).toList());
    }

    private static String quote(String s) {
        // Pattern.quote wraps the text so regex metacharacters in a spelling are matched
        // literally.
        return Pattern.quote(s);
    }
}
