/*
 * Drives the lookup form's block pickers through Game: the include and exclude pickers, the
 * picker's column count kept in Config, and BlockGroups with its built-in and saved groups. Saved
 * groups and the column count outlive a test, so checks use values read at the time or ignore the
 * loot group that the group test saves and then deletes.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PickBlockTest {

    @BeforeEach
    void openLookup() {
        Game.MC.gui.setScreen(null);
        Game.run("key key.cpg.lookup");
        Game.ticks(1);
    }

    /** Picks the first block the search finds (the grid's first cell, the picker opened with nothing chosen). */
    private static void pickFirst(String search) {
        // The point 140,110 is where the first grid cell lies in this picker, so the click depends
        // on the picker's layout.
        Game.run("type " + search, "click 140 110", "release 140 110");
    }

    /** Include and exclude pickers, each hiding what the other holds; columns − / + saved. */
    @Test
    void includeAndExcludeKeepApartAndColumnsStep() {
        Game.clickText("Include blocks");
        pickFirst("bedrock");
        assertTrue(Game.texts().contains("1 chosen"));
        Game.click("Done");
        Game.clickText("Exclude blocks");
        Game.run("type bedrock");
        assertTrue(Game.texts().contains("Nothing found"), "an included block is not offered for exclusion");
        // Key 42 is pressed seven times, once per letter of bedrock, before the next search is
        // typed.
        for (int i = 0; i < 7; i++) {
            Game.run("press 42");
        }
        // The first match for obsidian is Crying Obsidian, as the summary at the end shows.
        pickFirst("obsidian");
        int columns = Config.get().pickerColumns;
        Game.click("+");
        assertEquals(columns + 1, Config.get().pickerColumns);
        assertTrue(Game.texts().contains(String.valueOf(columns + 1)));
        Game.click("\u2212");
        Game.click("\u2212");
        // One + and two − leave the count one below where it started, and each step is saved to
        // Config at once.
        assertEquals(columns - 1, Config.get().pickerColumns);
        Game.click("Done");
        assertTrue(Game.texts().containsAll(List.of("Bedrock", "Crying Obsidian",
                "Sends /co lookup i:bedrock e:crying_obsidian")), Game.texts().toString());
    }

    /** A built-in group adds its blocks; the selection saves as a group, which skips conflicts and deletes. */
    @Test
    void groupsAddSaveAndDelete() {
        List<String> valuables = BlockGroups.builtIn().stream().filter(g -> g.name().equals("Valuables"))
                .findFirst().orElseThrow().ids();
        Game.clickText("Include blocks");
        Game.click("Groups");
        Game.clickText("Valuables");
        assertInstanceOf(BlockAddScreen.class, Game.screen());
        assertTrue(Game.chat().getLast().endsWith("Added " + valuables.size() + " blocks from Valuables."));
        Game.click("Groups");
        Game.click("Group name");
        Game.run("type loot");
        Game.click("Save " + valuables.size() + " as group");
        assertTrue(BlockGroups.saved().contains(new BlockGroups.Group("loot", valuables, true)));
        Game.click("Done");
        Game.click("Done");

        Game.clickText("Exclude blocks");
        Game.click("Groups");
        Game.clickText("loot");
        assertTrue(Game.chat().getLast().endsWith("Added 0 blocks from loot."), "included blocks are skipped");
        Game.click("Groups");
        GuiGraphicsExtractor.Text row = Game.text("loot");
        String x = String.valueOf(140 + 348 - 8);
        // The point near the row's right end, 140 + 348 − 8, is clicked twice; afterward the saved
        // list is empty.
        Game.run("click " + x + " " + (row.y() + 1), "click " + x + " " + (row.y() + 1));
        assertTrue(Game.texts().contains("None yet: name the chosen blocks below to save them."));
    }

    /** Built-in groups resolve tags and known extras to sorted ids; saved ones strip names; cost counts commas. */
    @Test
    void groupsResolveSaveAndCost() {
        List<BlockGroups.Group> built = BlockGroups.builtIn();
        assertEquals(List.of("Ores", "Wood", "Containers", "Doors and gates", "Redstone", "Valuables",
                "Beds, signs and decor", "Spawn eggs"), built.stream().map(BlockGroups.Group::name).toList());
        List<String> ores = built.get(0).ids();
        assertEquals(ores.stream().sorted().distinct().toList(), ores);
        assertTrue(ores.containsAll(List.of("ancient_debris", "coal_ore", "deepslate_iron_ore", "nether_gold_ore")));
        assertTrue(built.get(7).ids().stream().allMatch(id -> id.endsWith("_spawn_egg")));

        // The name is trimmed and ids keep their case, while a blank name and an empty id list
        // save nothing.
        BlockGroups.save(" mine ", List.of("Stone", "dirt"));
        BlockGroups.save(" ", List.of("stone"));
        BlockGroups.save("empty", List.of());
        BlockGroups.Group mine = new BlockGroups.Group("mine", List.of("Stone", "dirt"), true);
        assertEquals(List.of("mine"), BlockGroups.saved().stream().map(BlockGroups.Group::name)
                .filter(n -> !n.equals("loot")).toList());
        assertTrue(BlockGroups.saved().contains(mine));
        // contains compares ids ignoring case: Stone matches STONE.
        assertTrue(BlockGroups.contains(mine.ids(), "STONE"));
        BlockGroups.delete(" mine ");
        assertTrue(BlockGroups.saved().contains(mine), "delete takes the name as stored");
        BlockGroups.delete("mine");
        assertFalse(BlockGroups.saved().contains(mine));

        assertEquals(0, BlockGroups.cost(List.of()));
        // Cost is the ids' lengths plus one per comma: stone 5, dirt 4, one comma, 10.
        assertEquals(10, BlockGroups.cost(List.of("stone", "dirt")));
        List<String> fits = List.of("a".repeat(AdminCommand.maxLength() - 32));
        assertTrue(BlockGroups.fitsACommand(fits));
        // An id of maxLength() − 32 characters just fits; adding an empty id costs one comma, one
        // over, and fails.
        assertFalse(BlockGroups.fitsACommand(List.of(fits.get(0), "")));
    }
}
