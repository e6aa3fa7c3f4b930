package ua.prinetro;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * An edit box that can render its content vertically centred. The whole render is shifted
 * through the GUI matrices, so text, selection and cursor stay in register with each other.
 */
public final class ThemedEditBox extends EditBox {

    /** Pixels to push the whole render down, applied through the GUI matrices. */
    private int textOffset;

    public ThemedEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
    }

    /** Render vertically centred: the right call for boxes as tall as their button row, where the
     *  default top padding floats the text clearly high. */
    public void centreText() {
        // Uses the height at call time, so call this after sizing; 8 is the glyph height. An
        // 18-tall box shifts by 5. A box under 10 tall gets 0 and renders as usual.
        this.textOffset = Math.max(0, (this.getHeight() - 8) / 2);
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (this.textOffset == 0) {
            super.extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
            return;
        }
        // Push and pop must stay paired so the translation does not leak into later widgets.
        graphics.pose().pushMatrix();
        graphics.pose().translate(0.0f, this.textOffset);
        super.extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.pose().popMatrix();
    }
}
