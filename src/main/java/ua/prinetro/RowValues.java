package ua.prinetro;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

/**
 * The readouts of the command forms' rows: a few pictures and a short text, read on every paint.
 */
final class RowValues {
    /** Pictures shown at most; the readout shares its row with the label. */
    private static final int MAX_ICONS = 3;

    private RowValues() {
    }

    /** The span in words, or the required note in the removed colour, as the time picker shows it. */
    static SettingRow.Value time(String time) {
        long seconds = UaTime.toSeconds(time);
        if (seconds <= 0) {
            return SettingRow.Value.required(Lang.str("cpg.commands.time.required"));
        }
        return SettingRow.Value.of(Names.duration(seconds));
    }

    /** Faces (or cause icons) of the first few users, with the first name. */
    static SettingRow.Value people(List<String> users) {
        if (users.isEmpty()) {
            return SettingRow.Value.of(Lang.str("cpg.commands.value.all_users"));
        }
        List<SettingRow.IconDrawer> icons = new ArrayList<>();
        for (String name : users.subList(0, Math.min(MAX_ICONS, users.size()))) {
            // Drawn as the player picker draws its chosen names.
            icons.add((g, x, y, size) -> PlayerAddScreen.paintHead(g, Minecraft.getInstance().font, name, x, y, size));
        }
        return SettingRow.Value.of(icons, withRest(users.getFirst(), users.size()));
    }

    /** The action's glyph in its colour, with the action token as the picker lists it. */
    static SettingRow.Value action(String action) {
        // The empty value is the action field's default and stands for all actions.
        if (action.isEmpty()) {
            return SettingRow.Value.of(Lang.str("cpg.commands.value.all_actions"));
        }
        ActionStyles.Style style = ActionStyles.of(action);
        if (style == null) {
            return SettingRow.Value.of(action);
        }
        // The 8 px glyph is drawn at double scale, filling the 16 px box.
        SettingRow.IconDrawer glyph = (g, x, y, size) -> Icons.draw(g, style.icon(),
                x + (size - 2 * Icons.widthOf(style.icon())) / 2, y + (size - 2 * Icons.heightOf(style.icon())) / 2,
                style.colour(), 2);
        return SettingRow.Value.of(List.of(glyph), action);
    }

    /** Icons of the first few blocks or items, with the first one's name. */
    static SettingRow.Value items(List<String> ids) {
        if (ids.isEmpty()) {
            return SettingRow.Value.of(Lang.str("cpg.commands.value.all_items"));
        }
        List<SettingRow.IconDrawer> icons = new ArrayList<>();
        for (String id : ids.subList(0, Math.min(MAX_ICONS, ids.size()))) {
            icons.add((g, x, y, size) -> {
                ItemStack stack = Names.stack(id);
                if (!stack.isEmpty()) {
                    g.item(stack, x, y);
                } else {
                    // No item for this id: a named placeholder, as in the block picker.
                    Draw.placeholderIcon(g, Minecraft.getInstance().font, Names.display(id).getString(), x, y, size,
                            Theme.now().muted);
                }
            });
        }
        return SettingRow.Value.of(icons, withRest(Names.display(ids.getFirst()).getString(), ids.size()));
    }

    /** "first" for one value, "first +2" for three. */
    private static String withRest(String first, int count) {
        return count == 1 ? first : first + " +" + (count - 1);
    }
}
