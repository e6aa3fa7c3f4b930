/*
 * Checks the commands a result row's popup builds. ItemCommand.give writes a give command with the
 * stack's data components in brackets and reports its Fidelity: PLAIN with none, FULL with all,
 * TRUNCATED once components were dropped to fit Config's maxCommandLength, and victim names a
 * component to drop from a map of them. Rollback turns a located row into a rollback or restore
 * command, or null; tests lower the length limit and the AfterEach puts back the default.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The commands a row's popup sends: ItemCommand's give and Rollback's rollback/restore. */
class ResultCommandsTest {
    /**
     * Reading Game.MC initializes Game, which starts the game before any test touches the item
     * registries.
     */
    private static final Object GAME = Game.MC;

    @AfterEach
    void defaultLength() {
        Config.get().maxCommandLength = AdminCommand.DEFAULT_MAX_LENGTH;
    }

    /**
     * Three components: a custom name, sharpness 5 and a glint override.
     */
    private static ItemStack sword() {
        ItemStack sword = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("diamond_sword")), 1);
        sword.set(DataComponents.CUSTOM_NAME, Component.literal("Edge"));
        sword.enchant(RegistryAccess.BUILT_IN.lookupOrThrow(Registries.ENCHANTMENT)
                .get(Identifier.parse("sharpness")).orElseThrow(), 5);
        sword.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        return sword;
    }

    private static ItemCommand.Result give(ItemStack stack, boolean fromServer) {
        return ItemCommand.give("Steve", stack, 1, fromServer);
    }

    @Test
    void giveCarriesComponentsAndDropsThemInOrderWhenTooLong() {
        ItemStack stone = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("stone")), 1);
        assertEquals(new ItemCommand.Result("give Alex minecraft:stone 70", ItemCommand.Fidelity.PLAIN),
                ItemCommand.give("Alex", stone, 70, false));
        // An empty stack gives no command.
        assertNull(ItemCommand.give("Alex", ItemStack.EMPTY, 1, false));
        String head = "give Steve minecraft:diamond_sword[minecraft:custom_name=\"Edge\",";
        String enchants = "minecraft:enchantments={\"minecraft:sharpness\":5}";
        assertEquals(head + enchants + ",minecraft:enchantment_glint_override=1b] 1", give(sword(), true).command());
        String withoutGlint = head + enchants + "] 1";
        assertEquals(new ItemCommand.Result(withoutGlint, ItemCommand.Fidelity.FULL), give(sword(), false),
                "an item not sent by the server leaves its glint out");

        // At exactly the glint-free length the glint is dropped and the result is TRUNCATED,
        // though its text equals the FULL one from a client-side stack.
        Config.get().maxCommandLength = withoutGlint.length();
        assertEquals(new ItemCommand.Result(withoutGlint, ItemCommand.Fidelity.TRUNCATED), give(sword(), true));
        String enchantsOnly = "give Steve minecraft:diamond_sword[" + enchants + "] 1";
        // At the enchantments-only length the custom name goes too.
        Config.get().maxCommandLength = enchantsOnly.length();
        assertEquals(new ItemCommand.Result(enchantsOnly, ItemCommand.Fidelity.TRUNCATED), give(sword(), true));
        // At 20 every component is dropped; the bare command is 36 characters and is still
        // returned.
        Config.get().maxCommandLength = 20;
        assertEquals(new ItemCommand.Result("give Steve minecraft:diamond_sword 1", ItemCommand.Fidelity.TRUNCATED),
                give(sword(), true));
    }

    @Test
    void theLongestUnprotectedComponentGoesFirstWhenNoneIsListed() {
        Map<String, String> parts = new LinkedHashMap<>();
        parts.put("minecraft:enchantments", "x".repeat(50));
        parts.put("minecraft:a", "xxx");
        parts.put("minecraft:b", "yyyy");
        parts.put("minecraft:c", "zzzz");
        // b and c tie at four characters and b comes first; enchantments, longest at 50, are
        // passed over while others remain, though chosen when alone.
        assertEquals("minecraft:b", ItemCommand.victim(parts), "the longest, the earlier of a tie");
        parts.put("minecraft:custom_name", "n");
        assertEquals("minecraft:custom_name", ItemCommand.victim(parts), "a listed one first, however short");
        parts.put("minecraft:lore", "l");
        // lore wins over custom_name although custom_name was added first.
        assertEquals("minecraft:lore", ItemCommand.victim(parts), "in the list's order");
        assertEquals("minecraft:enchantments", ItemCommand.victim(new LinkedHashMap<>(Map.of(
                "minecraft:enchantments", "e"))));
    }

    private static Row located(String line, int x, int y, int z) {
        Row row = ResultFiltersTest.row(line);
        row.attachLocation(new CoProtParser.Location(x, y, z, "world", ""));
        return row;
    }

    @Test
    void rollbackNarrowsToTheRowsActorActionItemTimeAndReach() {
        // The player stands at 0.5, 64, 0.5; the r: value comes from how far each row's block lies
        // from there.
        Game.run("player 0.5 64 0.5");
        // The sign and verb give the a: filter: a placed block is +block, a withdrawal -container,
        // a kill kill.
        assertEquals("co rollback u:Steve t:1h32m r:6 a:+block i:stone",
                Rollback.command(located("1.50/h ago + Steve placed stone.", 3, 70, -2)));
        assertEquals("co restore u:#hopper t:1m r:1 a:-container i:diamond",
                Rollback.restoreCommand(located("0.00/s ago - #hopper withdrew x2 diamond.", 0, 64, 0)));
        assertEquals("co rollback u:Alex t:2m r:1 a:kill i:zombie",
                Rollback.command(located("1.00/m ago - Alex killed zombie.", 1, 64, 0)));
        assertFalse(Rollback.possible(located("1.00/m ago - Alex clicked lever.", 1, 64, 0)), "nothing to undo");
        assertNull(Rollback.command(ResultFiltersTest.row("1.00/m ago - Alex broke stone.")), "no block to reach");
        // A limit of 30 makes the command too long, and command returns null rather than a
        // shortened one.
        Config.get().maxCommandLength = 30;
        assertNull(Rollback.command(located("1.00/m ago - Alex broke stone.", 1, 64, 0)), "too long to send");

        String[][] effects = {{"withdrew x2 diamond", "REFILLS_CONTAINER"}, {"dropped x2 diamond", "GIVES_TO_PLAYER"},
                {"added x2 diamond", "TAKES_FROM_PLAYER"}, {"broke stone", "CHANGES_WORLD"}};
        // Each parsed entry's effect is compared by its enum name.
        for (String[] effect : effects) {
            LogEntry entry = CoProtParser.parseEntry("1.00/m ago - Alex " + effect[0] + ".");
            assertEquals(effect[1], Rollback.effect(entry).name());
        }
    }
}
