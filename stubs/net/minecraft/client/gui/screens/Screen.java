// Stand-in for Minecraft's Screen (not served by any registry): a full-window GUI page that lays out widgets and routes input to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Mouse presses go to the topmost shown widget under the pointer that takes them, which gets the focus
 * and, for the left button, the drag and release that follow. Keys and characters go to the focused
 * widget, except Escape (41), which closes the screen.
 */
public abstract class Screen {
    private static final int ESCAPE = 41;
    private static final int LEFT_BUTTON = 1;

    public int width;
    public int height;
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;

    private final List<AbstractWidget> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Lays the screen out for a window of {@code width} × {@code height}: on opening and on every resize. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    /** Adds the widgets; called with the size already set. */
    protected void init() {
    }

    /** Drops every widget and lays the screen out again. */
    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener widget) {
        children.remove(widget);
        if (focused == widget) {
            setFocused(null);
        }
    }

    protected void clearWidgets() {
        children.clear();
        setFocused(null);
    }

    /** The widgets, in the order they were added (drawn in this order, so the last is on top). */
    public List<AbstractWidget> children() {
        return List.copyOf(children);
    }

    public List<AbstractWidget> renderables() {
        return children();
    }

    /** Moves the focus, telling the widget that loses it and the one that gains it. */
    public void setFocused(GuiEventListener widget) {
        if (focused != null && focused != widget) {
            focused.setFocused(false);
        }
        if (widget != null) {
            widget.setFocused(true);
        }
        focused = widget;
    }

    protected void setInitialFocus(GuiEventListener widget) {
        setFocused(widget);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** Back to no screen. */
    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    /** The whole frame as the game draws it: background, the screen itself, then the tooltip on top. */
    public void extractFrame(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.extractDeferredTooltip();
    }

    /** Dims the world behind the screen. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    /** Draws the widgets in the order they were added. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : children()) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        List<AbstractWidget> widgets = children();
        for (int i = widgets.size() - 1; i >= 0; i--) {
            AbstractWidget widget = widgets.get(i);
            if (widget.visible && widget.isMouseOver(event.x(), event.y()) && widget.mouseClicked(event, doubleClick)) {
                // The widget's action may have rebuilt or closed this screen; focus only one still here.
                if (children.contains(widget)) {
                    setFocused(widget);
                    dragging = event.button() == LEFT_BUTTON;
                }
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == LEFT_BUTTON && dragging) {
            dragging = false;
            return focused != null && focused.mouseReleased(event);
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return dragging && event.button() == LEFT_BUTTON && focused != null
                && focused.mouseDragged(event, dragX, dragY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        List<AbstractWidget> widgets = children();
        for (int i = widgets.size() - 1; i >= 0; i--) {
            AbstractWidget widget = widgets.get(i);
            if (widget.isMouseOver(mouseX, mouseY) && widget.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.key() == ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }
}
