/*
 * Drives the template and recent-command lists of the forms through Game and checks the Templates
 * store directly. Built-in templates are handed out per verb as new copies on each call. Saved
 * templates are stored as copies under a trimmed name and replaced in place when the same name is
 * saved again. History keeps one entry per distinct command text, newest first, up to twenty.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import org.junit.jupiter.api.Test;

class FormTemplateTest {

    /** A built-in loads into the form; the form's filters save under a name, load again and delete. */
    @Test
    void templatesLoadSaveAndDelete() {
        Game.openForm("rollback");
        Game.click("Templates");
        // Loading a built-in fills the form's rows and reports it in chat.
        Game.clickText("Undo fire, lava and water nearby");
        assertTrue(Game.texts().contains("Sends /co rollback t:1h r:20 a:block i:fire,lava,water"));
        assertTrue(Game.chat().getLast().endsWith("Template loaded: Undo fire, lava and water nearby"));
        // Changing only the time, then saving, stores the loaded filters with t:3d.
        Game.pick("Time", "3 d");
        Game.click("Templates");
        Game.click("Template name");
        Game.run("type spills");
        Game.click("Save these filters");
        assertTrue(Game.texts().contains("co rollback t:3d r:20 a:block i:fire,lava,water"), Game.texts().toString());

        Game.openForm("rollback");
        Game.click("Templates");
        // Loading spills on a newly opened form brings the saved t:3d back.
        Game.clickText("spills");
        assertTrue(Game.texts().contains("Sends /co rollback t:3d r:20 a:block i:fire,lava,water"));
        Game.click("Templates");
        GuiGraphicsExtractor.Text row = Game.text("spills");
        // Two clicks at x 500 on the saved row's line remove it, leaving the saved list empty.
        Game.run("click 500 " + row.y(), "click 500 " + row.y());
        assertTrue(Game.texts().contains("None saved yet"));
        assertEquals(List.of(), Templates.saved("rollback"));
    }

    /** Earlier runs are listed newest first; one fills the form again; the list clears on a second click. */
    @Test
    void historyReusesAnEarlierRunAndClears() {
        // Two lookups with a 5-block radius go into history; the later t:6h must be listed above
        // t:1h.
        for (String time : new String[] {"1 h", "6 h"}) {
            Game.openForm("lookup");
            Game.pick("Time", time);
            Game.pick("Radius", "5 blocks");
            Game.click("Run lookup");
        }
        Game.openForm("lookup");
        Game.click("Recent");
        List<String> texts = Game.texts();
        assertTrue(texts.indexOf("co lookup t:6h r:5") < texts.indexOf("co lookup t:1h r:5"), texts.toString());
        // Picking an entry refills the form and says Loaded in chat.
        Game.clickText("co lookup t:1h r:5");
        assertTrue(Game.texts().contains("Sends /co lookup t:1h r:5"));
        assertTrue(Game.chat().getLast().endsWith("Loaded /co lookup t:1h r:5"));
        Game.click("Recent");
        // Clearing takes two clicks: after the first, the button asks to be clicked again.
        Game.click("Clear the list");
        Game.click("Click again to clear");
        assertTrue(Game.texts().contains("Nothing sent yet"));
        assertEquals(List.of(), Templates.history("lookup"));
    }

    @Test
    void builtInsPerVerbAreFreshCopies() {
        // Built-in counts per verb: 8 lookup, 5 rollback, 3 restore, 3 purge, none for near;
        // builtInNeedingAPlayer over COMMANDS gives 3, 3, 1 and 0.
        assertEquals(List.of(8, 5, 3, 3, 0), java.util.stream.Stream.of("lookup", "rollback", "restore", "purge", "near")
                .map(v -> Templates.builtIn(v).size()).toList());
        assertEquals(List.of(3L, 3L, 1L, 0L), Templates.COMMANDS.stream().map(Templates::builtInNeedingAPlayer).toList());
        // Changing a returned built-in leaves the copy from the next call untouched.
        Templates.builtIn("lookup").get(0).filters().users.add("Steve");
        assertEquals(List.of(), Templates.builtIn("lookup").get(0).filters().users);
        Templates.Template year = Templates.builtIn("purge").get(2);
        assertEquals("Older than a year, then optimize", year.name());
        assertFalse(year.saved());
        assertEquals("co purge t:365d #optimize", Templates.preview("purge", year.filters()));
        // The third argument is false, so there is no #optimize; a purge preview skips users and
        // writes the world as r:#the_nether, while a restore preview of the same filters includes
        // the users and flags.
        Templates.Saved here = Templates.Saved.purge("30d", "the_nether", false, List.of("stone"));
        here.users.add("ignored");
        assertEquals("co purge t:30d r:#the_nether i:stone", Templates.preview("purge", here));
        here.flags.add("verbose");
        assertEquals("co restore u:ignored t:30d i:stone #verbose", Templates.preview("restore", here));
    }

    @Test
    void savedTemplatesStripOverwriteInPlaceAndDeleteByExactName() {
        Templates.Saved a = Templates.builtInFilters("restore").get(0);
        // " first " is stored as first and a blank name saves nothing; filters are copied on save,
        // so changing a afterwards leaves the saved 1h.
        Templates.save("restore", " first ", a);
        Templates.save("restore", "second", a);
        Templates.save("restore", "  ", a);
        a.time = "2d";
        assertEquals("1h", Templates.saved("restore").get(0).filters().time, "saved as a copy");
        // Saving first again replaces its filters but keeps its place ahead of second.
        Templates.save("restore", "first", a);
        assertEquals(List.of("first", "second"), Templates.saved("restore").stream().map(Templates.Template::name).toList());
        assertEquals("2d", Templates.saved("restore").get(0).filters().time);
        assertTrue(Templates.saved("restore").get(0).saved());
        // Deleting needs the exact name: " second" removes nothing.
        Templates.delete("restore", " second");
        assertEquals(2, Templates.saved("restore").size());
        Templates.delete("restore", "second");
        Templates.delete("restore", "first");
        assertEquals(List.of(), Templates.saved("restore"));
    }

    @Test
    void rememberCollapsesRepeatsAndKeepsTwenty() {
        Templates.clearHistory("purge");
        Templates.Saved run = Templates.Saved.purge("40d", "", false, List.of());
        // History compares the command text; users do not reach a purge command, so the changed
        // copy counts as the same run.
        Templates.remember("purge", run);
        Templates.Saved same = run.copy();
        same.users.add("not sent by a purge");
        Templates.remember("purge", same);
        assertEquals(1, Templates.history("purge").size(), "the same command is one entry");
        // Thirty more runs, 41d to 70d, leave the newest twenty: 70d first and 51d last.
        for (int day = 41; day <= 70; day++) {
            Templates.remember("purge", Templates.Saved.purge(day + "d", "", false, List.of()));
        }
        List<Templates.Recent> history = Templates.history("purge");
        assertEquals(20, history.size());
        assertEquals("70d", history.get(0).filters.time);
        assertEquals("51d", history.get(19).filters.time);
        Templates.clearHistory("purge");
        assertEquals(List.of(), Templates.history("purge"));
    }
}
