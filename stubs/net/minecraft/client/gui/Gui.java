// Stand-in for Minecraft's Gui (not served by any registry): the open screen, the HUD and the window size in GUI pixels.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    /** The window size in GUI pixels, given to each screen's init. */
    public int width = 640;
    public int height = 360;

    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The open screen, or null. */
    public Screen screen() {
        return screen;
    }

    /** Replaces the open screen with {@code next} (null: none), laid out for the window. */
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) {
            next.init(minecraft, width, height);
        }
    }

    /** The window changed size: the open screen is laid out again. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (screen != null) {
            screen.init(minecraft, width, height);
        }
    }

    /** One frame of the open screen with the pointer at (mouseX, mouseY); null when no screen is open. */
    public GuiGraphicsExtractor frame(int mouseX, int mouseY) {
        if (screen == null) {
            return null;
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(width, height);
        screen.extractFrame(graphics, mouseX, mouseY, 0.0F);
        return graphics;
    }
}
