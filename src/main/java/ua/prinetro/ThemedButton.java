package ua.prinetro;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * A button drawn to match the current theme. The striped theme keeps vanilla's look for plain
 * buttons; otherwise a flat or rounded rect is drawn directly, and primary buttons wear the
 * accent colour.
 */
public final class ThemedButton extends Button.Plain {

    /**
     * Each channel moves 20% of its distance toward 255, truncated: 0x4a (74) becomes 74 + 36 =
     * 110 (0x6e). Alpha is always opaque.
     */
    private static int accentHovered(Theme theme) {
        int rgb = theme.accentSolid();
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        // Brighten toward white for a clear hover without inventing a separate palette.
        r += (int) ((255 - r) * 0.20f);
        g += (int) ((255 - g) * 0.20f);
        b += (int) ((255 - b) * 0.20f);
        return 0xff000000 | (Math.min(r, 255) << 16) | (Math.min(g, 255) << 8) | Math.min(b, 255);
    }

    /** Text on the accent swatch: a fixed readable foreground instead of the theme's. */
    private static final int PRIMARY_TEXT = 0xffffffff;
    /** Horizontal room kept free on each side of a label. */
    private static final int PADDING = 3;

    private String[] icon;
    private BooleanSupplier lit;
    private Component plainLabel;
    private boolean primary;

    private ThemedButton(int x, int y, int width, int height,
                         Component message, Button.OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    public static ThemedButton of(Component message, Button.OnPress onPress,
                                  int x, int y, int width, int height) {
        return new ThemedButton(x, y, width, height, message, onPress);
    }

    /** Draws a tiny glyph instead of a text label; the tooltip keeps the real name. */
    public ThemedButton withIcon(String[] shape) {
        this.icon = shape;
        // The tooltip takes the message as it is now, so set the final label before calling this.
        this.setTooltip(Tooltip.create(this.getMessage()));
        return this;
    }

    /** The label takes the theme's added colour while the supplier says the thing it toggles is on. */
    public ThemedButton withLit(BooleanSupplier on) {
        this.lit = on;
        // The label is captured here and reapplied on every frame, so a later setMessage is
        // overwritten. Call this only after the label is final.
        this.plainLabel = this.getMessage();
        return this;
    }

    /** The one call to action of a form. It wears the accent swatch so it reads as a primary
     *  action rather than a neutral button. */
    public ThemedButton asPrimary() {
        this.primary = true;
        return this;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Looked up per frame, so a theme switch repaints open buttons at once.
        Theme theme = Theme.now();
        boolean isLit = lit != null && lit.getAsBoolean();

        // Primary buttons never take the vanilla path. They wear the accent swatch in every theme,
        // with a radius of at least 3.
        if (theme.stripesRows() && !primary) {
            // The striped look keeps vanilla's button; only the label colour follows the lit state.
            if (lit != null) {
                setMessage(isLit ? plainLabel.copy().withColor(theme.added) : plainLabel);
            }
            super.extractContents(graphics, mouseX, mouseY, partialTick);
            return;
        }

        // A label lit under stripes carries its colour, which would beat the one passed below.
        if (lit != null) {
            setMessage(plainLabel);
        }
        int x0 = getX();
        int y0 = getY();
        int x1 = x0 + getWidth();
        int y1 = y0 + getHeight();
        boolean hovered = this.isHovered;
        int radius = primary ? Math.max(theme.radius(), 3) : theme.radius();
        int fill = !active ? 0x14ffffff
                : primary ? (hovered ? accentHovered(theme) : theme.accentSolid())
                : hovered ? 0x30ffffff : theme.button;
        Draw.rounded(graphics, x0, y0, x1, y1, radius, fill);
        if (!primary) {
            // Plain buttons get a crisp top edge to separate them from larger backings.
            graphics.fill(x0 + radius, y0, x1 - radius, y0 + 1, hovered ? 0x30ffffff : 0x18ffffff);
        }

        int colour = !active ? theme.muted
                : primary ? PRIMARY_TEXT
                : isLit ? theme.added : theme.text;
        if (icon != null) {
            // Small buttons show a centred pictogram instead of a clipped label.
            int iconX = x0 + (getWidth() - Icons.widthOf(icon)) / 2;
            int iconY = y0 + (getHeight() - Icons.heightOf(icon)) / 2;
            Icons.draw(graphics, icon, iconX, iconY, colour, 1);
        } else {
            // 9 is the font line height, so a 20-tall button puts the text at y0 + 6.
            graphics.centeredText(minecraft().font, fitted(), x0 + getWidth() / 2,
                    y0 + (getHeight() - 9) / 2 + 1, colour);
        }
    }

    /** Truncates over-long labels with an ellipsis so short controls never spill past their own box. */
    private Component fitted() {
        Font font = minecraft().font;
        Component message = getMessage();
        // With PADDING 3, a 40-wide button leaves 34 pixels. A wider label is cut to 34 minus the
        // ellipsis width, never below zero.
        int room = getWidth() - PADDING * 2;
        String text = message.getString();
        if (font.width(text) <= room) {
            return message;
        }
        String shortened = font.plainSubstrByWidth(text, Math.max(0, room - font.width("…")));
        return Component.literal(shortened + "…");
    }

    private static Minecraft minecraft() {
        return Minecraft.getInstance();
    }
}
