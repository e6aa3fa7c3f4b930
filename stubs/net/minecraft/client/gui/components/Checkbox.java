// Stand-in for Minecraft's Checkbox (not served by any registry): a box with a label that a left click ticks and unticks.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Flips its state on a left click and reports the new value; the game's checkbox is a button, so
 * Enter and Space toggle it as well, while this one ignores keys.
 */
public class Checkbox extends AbstractWidget {
    private static final int BOX_SIZE = 17;
    private static final int LABEL_GAP = 4;

    private final Font font;
    private final OnValueChange onValueChange;
    private boolean selected;

    private Checkbox(int x, int y, Component message, Font font, boolean selected, OnValueChange onValueChange) {
        super(x, y, BOX_SIZE + LABEL_GAP + font.width(message), BOX_SIZE, message);
        this.font = font;
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    public static Builder builder(Component message, Font font) {
        return new Builder(message, font);
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        selected = !selected;
        onValueChange.onValueChange(this, selected);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        // Plain fills stand in for the box here, where the game draws sprites.
        graphics.fill(x, y, x + BOX_SIZE, y + BOX_SIZE, isHovered ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + BOX_SIZE - 1, y + BOX_SIZE - 1, 0xFF000000);
        if (selected) {
            graphics.fill(x + 4, y + 4, x + BOX_SIZE - 4, y + BOX_SIZE - 4, 0xFFFFFFFF);
        }
        graphics.text(font, getMessage(), x + BOX_SIZE + LABEL_GAP, y + (BOX_SIZE - 8) / 2, 0xFFE0E0E0);
    }

    @FunctionalInterface
    public interface OnValueChange {
        void onValueChange(Checkbox checkbox, boolean value);
    }

    public static final class Builder {
        private final Component message;
        private final Font font;
        private int x;
        private int y;
        private boolean selected;
        private OnValueChange onValueChange = (box, value) -> { };

        private Builder(Component message, Font font) {
            this.message = message;
            this.font = font;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder onValueChange(OnValueChange onValueChange) {
            this.onValueChange = onValueChange;
            return this;
        }

        public Checkbox build() {
            return new Checkbox(x, y, message, font, selected, onValueChange);
        }
    }
}
