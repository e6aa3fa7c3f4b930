package ua.prinetro;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Rollback and restore of a single result row, from the result window's right-click popup.
 *
 * <p>The command's filters have no "this block" selector, so the command narrows down to the row
 * instead: its actor, its action and item, a time reaching just past it, and a radius around the
 * player that just reaches its block. Other matching changes inside that box and span are undone
 * with it; the confirmation and the hint show the command before it is sent.
 */
final class Rollback {
    /**
     * The action filter for each verb that can be undone, paired as ActionStyles pairs them. Other
     * verbs (clicks, chat, sessions, sign text) have nothing to undo.
     */
    private static final Map<String, String> ACTIONS = Map.of(
            "placed", "+block",
            "broke", "-block",
            "deposited", "+container",
            "withdrew", "-container",
            "picked up", "+inventory",
            "dropped", "-inventory",
            "added", "+item",
            "removed", "-item",
            "killed", "kill");

    private Rollback() {
    }

    /** What undoing an entry does, which picks the wording of the popup's confirmation. */
    enum Effect {
        /** Items the player lost come back to them. */
        GIVES_TO_PLAYER,
        /** Items the player gained are taken from them again. */
        TAKES_FROM_PLAYER,
        /** Items taken out of a container are put back in. */
        REFILLS_CONTAINER,
        /** Blocks or creatures in the world change back. */
        CHANGES_WORLD
    }

    static Effect effect(LogEntry entry) {
        return switch (entry.verb()) {
            case "withdrew" -> Effect.REFILLS_CONTAINER;
            case "dropped", "removed" -> Effect.GIVES_TO_PLAYER;
            case "picked up", "added" -> Effect.TAKES_FROM_PLAYER;
            default -> Effect.CHANGES_WORLD;
        };
    }

    /** Whether the popup can offer both commands; they are built the same way. */
    static boolean possible(Row row) {
        return command(row) != null;
    }

    /** {@code co rollback …} for the row, without a slash, or null when none can be built. */
    static String command(Row row) {
        return build("rollback", row);
    }

    /** {@code co restore …} for the row, without a slash, or null when none can be built. */
    static String restoreCommand(Row row) {
        return build("restore", row);
    }

    /**
     * Null for a verb with nothing to undo, a row without a block, no player to measure the radius
     * from, or a command too long to send.
     */
    private static String build(String verb, Row row) {
        LogEntry entry = row.entry();
        String action = ACTIONS.get(entry.verb());
        Minecraft minecraft = Minecraft.getInstance();
        if (action == null || !row.hasLocation() || minecraft.player == null) {
            return null;
        }
        // The radius counts from where the command is run, the player's block, and must reach the
        // row's block on every axis; at least 1, since a zero radius is not a reach.
        BlockPos here = minecraft.player.blockPosition();
        CoProtParser.Location at = row.location();
        int reach = Math.max(Math.abs(at.x() - here.getX()),
                Math.max(Math.abs(at.y() - here.getY()), Math.abs(at.z() - here.getZ())));

        // Same order as the forms: u, t, r, a, i. The actor keeps its prefix, the way the server names causes.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("u", entry.actor());
        params.put("t", span(row.ageNow()));
        params.put("r", String.valueOf(Math.max(1, reach)));
        params.put("a", action);
        params.put("i", entry.rawId());
        AdminCommand.Result result = AdminCommand.build(verb, params);
        return result.fits() ? result.command() : null;
    }

    /**
     * A time reaching just past the row. The printed age is rounded, so a minute and a hundredth of
     * the age are added, and the span is rounded up to whole minutes: 1.5 hours gives 1h32m.
     */
    private static String span(long seconds) {
        long padded = seconds + 60 + seconds / 100;
        return UaTime.fromSeconds((padded + 59) / 60 * 60);
    }
}
