package ua.prinetro;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Stacks labelled themed edit boxes vertically: one column, a label above each box, and a fixed
 * column-wide width, so call sites need no manual pixel maths.
 *
 * <p>Adding a field appends to the stack, never needing an explicit {@code y}. {@link #bottom()}
 * returns where the stack ends, for whatever sits underneath.
 */
final class FormLayout {

    /** Space reserved for a field's label above its box. */
    static final int LABEL_HEIGHT = 10;
    /** The height of each edit box. */
    static final int BOX_HEIGHT = 18;
    /** Total space one field takes, label included, before the next field's label starts. */
    static final int ROW_HEIGHT = LABEL_HEIGHT + BOX_HEIGHT + 6;

    record Field(String labelKey, ThemedEditBox box, int y) {}

    private final List<Field> fields = new ArrayList<>();
    private final int left;
    private final int width;
    private int nextY;

    FormLayout(int left, int width, int startY) {
        this.left = left;
        this.width = width;
        this.nextY = startY;
    }

    /** Adds one labelled box below everything added so far, returning it so the caller can read/prefill. */
    ThemedEditBox add(Font font, String labelKey, String hint, String initial, Consumer<String> onChange) {
        // With startY 40, the label sits at 40, the box spans 50 to 68, and the next field starts
        // at 74 (40 + ROW_HEIGHT).
        int boxY = nextY + LABEL_HEIGHT;
        ThemedEditBox box = new ThemedEditBox(font, left, boxY, width, BOX_HEIGHT, Lang.tr(labelKey));
        box.setMaxLength(256);
        if (hint != null && !hint.isBlank()) {
            box.setHint(Component.literal(hint));
        }
        // A null initial value is shown as empty. It is set before the responder is attached, so
        // prefilling never fires onChange.
        box.setValue(initial == null ? "" : initial);
        // Themes without striped rows paint their own box backing in paint(), so the stock frame is
        // switched off for them; striped themes keep the stock frame.
        boolean themed = !Theme.now().stripesRows();
        // The frame choice is fixed here from the current theme, while paint() re-reads the theme
        // every frame. The two only agree while the theme stays the same.
        box.setBordered(!themed);
        if (themed) {
            box.setTextColor(Theme.now().text);
            box.centreText();
        }
        box.setResponder(onChange);
        fields.add(new Field(labelKey, box, boxY));
        // Same step as ROW_HEIGHT, kept in step so fields stay evenly spaced.
        nextY = boxY + BOX_HEIGHT + 6;
        return box;
    }

    /** Y just below the last field added, for whatever belongs under it. */
    int bottom() {
        return nextY;
    }

    /** Paints every stacked field's label and, for styles that draw their own boxes, the boxes too. */
    void paint(GuiGraphicsExtractor graphics, Font font) {
        Theme theme = Theme.now();
        for (Field field : fields) {
            // Field.y is the box top; the label goes back up into the reserved LABEL_HEIGHT strip.
            graphics.text(font, Lang.tr(field.labelKey()), left, field.y() - LABEL_HEIGHT + 1, theme.muted);
            if (theme.stripesRows()) {
                continue;
            }
            int radius = theme.radius();
            Draw.rounded(graphics, left, field.y(), left + width, field.y() + BOX_HEIGHT,
                    radius, DialogChrome.FIELD_FILL);
            // The focus underline is one pixel tall and inset by the radius, so it stays clear of
            // the rounded corners.
            if (field.box().isFocused()) {
                graphics.fill(left + radius, field.y() + BOX_HEIGHT - 1, left + width - radius,
                        field.y() + BOX_HEIGHT, theme.buttonActive);
            }
        }
    }
}
