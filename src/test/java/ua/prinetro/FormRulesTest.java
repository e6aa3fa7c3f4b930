/*
 * Checks the rules behind the command forms without opening them. CommandRules.problemKey names
 * the first filter that is missing or clashes for a verb, and AdminCommand.build writes the
 * command text and says whether it fits the configured length. RowValues and RadiusPickScreen turn
 * filter values into the text and icons the form rows show.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class FormRulesTest {
    static {
        Game.MC.hashCode(); // the game (config, lang) first
    }

    private static Templates.Saved f(String time, String action, String radius, List<String> users,
            List<String> include, List<String> exclude) {
        return new Templates.Saved(time, action, radius, users, include, exclude);
    }

    /**
     * Returns just the tail of the problem key, such as time or target, or null when the filters
     * pass.
     */
    private static String problem(String verb, String time, String action, String radius, List<String> users,
            List<String> include, List<String> exclude) {
        String key = CommandRules.problemKey(verb, f(time, action, radius, users, include, exclude));
        return key == null ? null : key.substring("cpg.commands.needs.".length());
    }

    private static final List<String> NONE = List.of();
    private static final List<String> ONE = List.of("Steve");
    private static final List<String> STONE = List.of("stone");

    @Test
    void timeComesFirstAndPurgeAsksNothingElse() {
        for (String verb : Templates.COMMANDS) {
            // Blank, zero, unreadable and dash times all fail with time, ahead of any other
            // filter, for every verb.
            for (String time : new String[] {"", "0s", "soon", "-"}) {
                assertEquals("time", problem(verb, time, "", "10", ONE, STONE, NONE), verb + " " + time);
            }
        }
        // A purge asks nothing beyond the time: a username action, a global radius, no users and
        // blocks both included and excluded still pass; 1.5h is a valid lookup time.
        assertNull(problem("purge", "90d", "username", "#global", NONE, STONE, STONE));
        assertNull(problem("lookup", "1.5h", "", "", ONE, NONE, NONE));
    }

    @Test
    void lookupNeedsAUserBlockOrBoundedRadius() {
        // No user, no included block and no radius leaves a lookup without a target.
        assertEquals("target", problem("lookup", "1h", "", "", NONE, NONE, NONE));
        assertEquals("target", problem("lookup", "1h", "", "", NONE, NONE, STONE), "exclusions are no target");
        // The radius must be a positive whole number in range: zero, negative, fractional,
        // overlong and word values count as no target, while a number with spaces around it or
        // #worldedit in any case bounds the lookup.
        for (String bad : new String[] {"0", "-5", "1.5", "99999999999", "ten"}) {
            assertEquals("target", problem("lookup", "1h", "", bad, NONE, NONE, NONE), bad);
        }
        for (String reach : new String[] {"5", " 20 ", "#worldedit", "#WorldEdit"}) {
            assertNull(problem("lookup", "1h", "", reach, NONE, NONE, NONE), reach);
        }
        // #global and the other # values here, in any case or with a leading space, are unbounded,
        // so they need a user or a block.
        for (String global : new String[] {"#global", "#nether", " #GLOBAL"}) {
            assertEquals("user_or_block", problem("lookup", "1h", "", global, NONE, NONE, NONE), global);
        }
        assertNull(problem("lookup", "1h", "", "#global", NONE, STONE, NONE));
        assertNull(problem("lookup", "1h", "", "#global", ONE, NONE, NONE));
    }

    @Test
    void undoNeedsAUserOrBoundedReach() {
        // For rollback and restore, blocks never bound the reach: a global undo needs a user, a
        // number or #worldedit is enough, and a container action in any case needs a user even
        // within a radius.
        for (String verb : new String[] {"rollback", "restore"}) {
            assertEquals("target", problem(verb, "1h", "", "", NONE, STONE, NONE), "blocks alone are not enough");
            assertEquals("user_global_undo", problem(verb, "1h", "", "#global", NONE, STONE, NONE));
            assertNull(problem(verb, "1h", "", "#global", ONE, NONE, NONE));
            assertNull(problem(verb, "1h", "", "12", NONE, NONE, NONE));
            assertNull(problem(verb, "1h", "block", "#worldedit", NONE, NONE, NONE));
            assertEquals("user_for_container", problem(verb, "1h", "+Container", "10", NONE, NONE, NONE));
            assertNull(problem(verb, "1h", "-container", "", ONE, NONE, NONE));
        }
        assertNull(problem("lookup", "1h", "container", "10", NONE, NONE, NONE), "only undoing containers needs a user");
    }

    @Test
    void actionsLimitTheOtherFilters() {
        // These actions take no item filters, included or excluded; username also refuses any
        // radius, while chat accepts #global.
        for (String action : new String[] {"chat", "command", "+session", "-session", "sign", "username"}) {
            assertEquals("no_items", problem("lookup", "1h", action, "", ONE, STONE, NONE), action);
            assertEquals("no_items", problem("rollback", "1h", action, "", ONE, NONE, STONE), action);
            assertNull(problem("lookup", "1h", action, "", ONE, NONE, NONE), action);
        }
        for (String radius : new String[] {"10", "#worldedit", "#global"}) {
            assertEquals("no_radius", problem("lookup", "1h", "username", radius, ONE, NONE, NONE), radius);
        }
        assertNull(problem("lookup", "1h", "chat", "#global", ONE, NONE, NONE));
        // Inventory actions, signed or not, in any case and with outer spaces, need a user; with
        // one, restore accepts -inventory.
        for (String action : new String[] {"inventory", "+inventory", " -INVENTORY "}) {
            assertEquals("user_for_inventory", problem("lookup", "1h", action, "10", NONE, STONE, NONE), action);
        }
        assertNull(problem("restore", "1h", "-inventory", "", ONE, NONE, NONE));
    }

    /** The command's parameters in the map's order, blanks dropped, values and hashtags stripped, fit by length. */
    @Test
    void buildKeepsOrderStripsAndFitsTheLimit() {
        // Blank, space-only and null values are dropped and the others trimmed and kept in map
        // order; tags are trimmed and given #, with blank and null tags dropped.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("u", "Steve,#creeper");
        params.put("t", " 2h ");
        params.put("r", "");
        params.put("a", null);
        params.put("i", "stone,dirt");
        params.put("e", " ");
        java.util.ArrayList<String> tags = new java.util.ArrayList<>(List.of(" verbose", "", "count "));
        tags.add(null);
        AdminCommand.Result result = AdminCommand.build("lookup", params, tags);
        assertEquals("co lookup u:Steve,#creeper t:2h i:stone,dirt #verbose #count", result.command());
        assertTrue(result.fits());
        // The two-argument build works without tags; near with no parameters is just the verb.
        assertEquals("co near", AdminCommand.build("near", Map.of()).command());

        int limit = Config.get().maxCommandLength;
        try {
            // A limit equal to the command's length still fits; one less does not, yet the command
            // is still built in full.
            Config.get().maxCommandLength = result.command().length();
            assertTrue(AdminCommand.build("lookup", params, tags).fits(), "the limit is inclusive");
            Config.get().maxCommandLength--;
            AdminCommand.Result over = AdminCommand.build("lookup", params, tags);
            assertFalse(over.fits());
            assertEquals(result.command(), over.command(), "an overlong command is still given whole");
        } finally {
            // Restored in finally because Config is shared with the other tests.
            Config.get().maxCommandLength = limit;
        }
    }

    /** What the form rows read: words for the time, the first name or block with a count, the action token. */
    @Test
    void rowReadouts() {
        // 0s counts as no time: the row shows a prompt with no icons and a third value of true.
        assertEquals(new SettingRow.Value(List.of(), "Choose a time", true), RowValues.time("0s"));
        // 90m is written as 1 h 30 min.
        assertEquals(SettingRow.Value.of("1 h 30 min"), RowValues.time("90m"));
        assertEquals(SettingRow.Value.of("Anyone"), RowValues.people(List.of()));
        // Four entries show the first plus the count of the other three, with three icons.
        SettingRow.Value people = RowValues.people(List.of("Alex", "#creeper", "Steve", "Herobrine"));
        assertEquals("Alex +3", people.text());
        assertEquals(3, people.icons().size());
        assertEquals(SettingRow.Value.of("Any action"), RowValues.action(""));
        assertEquals("+container", RowValues.action("+container").text());
        assertEquals(1, RowValues.action("+container").icons().size());
        assertEquals(SettingRow.Value.of("Any block"), RowValues.items(List.of()));
        // A known id becomes a title-case name; an unknown one is shown as written, and it still
        // counts toward the +1.
        assertEquals("Crying Obsidian +1", RowValues.items(List.of("crying_obsidian", "no_such_block")).text());
        assertEquals("no_such_block", RowValues.items(List.of("no_such_block")).text());
        // Blank is Default, #global Everywhere, #worldedit Selection, and a number N reads N
        // blocks.
        assertEquals("Default", RadiusPickScreen.label(""));
        assertEquals("Everywhere", RadiusPickScreen.label("#global"));
        assertEquals("Selection", RadiusPickScreen.label("#worldedit"));
        assertEquals("7 blocks", RadiusPickScreen.label("7"));
    }
}
