/*
 * Shows a scrollable list of choices inside a dialog frame and passes the clicked choice's value
 * to a callback before returning to the parent screen. init sets the shared layout fields (left,
 * contentWidth, listTop, listBottom), and maxScroll, rowAt, scrolling and painting all read them,
 * so init has to run before input or drawing. Scrolling moves by whole rows, and rowAt maps the
 * pointer to an index with the same scroll offset the painter subtracts. The row whose value
 * equals the current value gets a fixed highlight and a tick.
 */
package ua.prinetro;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A themed picker list - one row per choice, with an optional icon and a line of
 * what it means, inside the {@link DialogChrome} frame.
 */
public final class ChoiceScreen extends Screen {
  /** Tall enough for a label and a description line. */
  private static final int ROW_HEIGHT = 30;
  private static final int DONE_HEIGHT = 20;
  private static final int BOTTOM_MARGIN = 6;
  private static final int PANEL_TOP = 2;

  /**
   * @param value what picking stores
   * @param label the name shown first
   * @param description what it is about, in the minor scale
   * @param icon the icon art, or null for a text-only row
   * @param colour the icon's tint
   */
  public record Choice(String value, Component label, Component description,
                       String[] icon, int colour) {
    public Choice(String value, Component label, Component description) {
      this(value, label, description, null, 0);
    }
  }

  private final Screen parent;
  private final String title;
  private final String subtitle;
  private final List<Choice> choices;
  private final String current;
  private final Consumer<String> onPick;

  private int left;
  private int contentWidth;
  private int listTop;
  private int listBottom;
  private int scroll;

  private static Theme theme() {
    return Theme.now();
  }

  public ChoiceScreen(
      Screen parent,
      String title,
      String subtitle,
      List<Choice> choices,
      String current,
      Consumer<String> onPick) {
    super(Component.literal(title));
    this.parent = parent;
    this.title = title;
    this.subtitle = subtitle;
    this.choices = choices;
    // A null current becomes empty, so paintRow's equals check never compares against null.
    this.current = current == null ? "" : current;
    this.onPick = onPick;
  }

  @Override
  protected void init() {
    // The column is capped at 360 and leaves at least 10 pixels each side, which the panel's
    // 10-pixel border uses.
    this.contentWidth = Math.min(this.width - 20, 360);
    this.left = (this.width - this.contentWidth) / 2;
    this.addRenderableWidget(DialogChrome.closeButton(
        this.left + this.contentWidth, PANEL_TOP, this::onClose));
    this.listTop = PANEL_TOP + 50;
    // This keeps two margins and the Done button's height below the list; at height 240 the list
    // runs from 52 to 208, showing 156 pixels.
    this.listBottom = this.height - BOTTOM_MARGIN - DONE_HEIGHT - BOTTOM_MARGIN;
    // A taller window can leave the kept scroll past the new end.
    this.scroll = Math.min(this.scroll, maxScroll());
    this.addRenderableWidget(ThemedButton.of(
        Lang.tr("cpg.settings.done"), b -> onClose(),
        this.width / 2 - 100, this.height - BOTTOM_MARGIN - DONE_HEIGHT, 200, DONE_HEIGHT));
  }

  private int maxScroll() {
    final int contentHeight = this.choices.size() * ROW_HEIGHT;
    final int visible = this.listBottom - this.listTop;
    if (contentHeight <= visible) return 0;
    // The overflow is rounded up to whole rows, so the last row can scroll fully into view: 7
    // choices need 210 pixels, 156 show, the 54 left over become 2 rows, and the limit is 60.
    return ((contentHeight - visible + ROW_HEIGHT - 1) / ROW_HEIGHT) * ROW_HEIGHT;
  }

  private int rowAt(double mouseX, double mouseY) {
    if (mouseX < this.left || mouseX >= this.left + this.contentWidth
        || mouseY < this.listTop || mouseY >= this.listBottom) return -1;
    // Scroll is added back to go from screen to list position: mouseY 100 with scroll 30 gives (48
    // + 30) / 30 = row 2.
    final int index = (int) (mouseY - this.listTop + this.scroll) / ROW_HEIGHT;
    // A short list can leave empty space in the list area, and a click there matches no choice.
    return index >= 0 && index < this.choices.size() ? index : -1;
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
    final int row = rowAt(event.x(), event.y());
    if (row >= 0) {
      // The callback runs before the screen closes, so the parent already has the value when it
      // shows again.
      this.onPick.accept(this.choices.get(row).value());
      onClose();
      return true;
    }
    // Clicks outside the rows go to the base screen, which is how the close and Done buttons get
    // them.
    return super.mouseClicked(event, doubled);
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
    if (mouseY >= this.listTop && mouseY < this.listBottom) {
      // Only the sign of the wheel counts, so any wheel delta moves exactly one row; scrolling up
      // lowers the offset.
      final int step = (int) Math.signum(scrollY) * ROW_HEIGHT;
      this.scroll = Math.max(0, Math.min(maxScroll(), this.scroll - step));
      return true;
    }
    return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
  }

  @Override
  public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    DialogChrome.panel(
        graphics, this.left - 10, PANEL_TOP, this.left + this.contentWidth + 10,
        this.height - PANEL_TOP, this.width, this.height);
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    DialogChrome.paint(
        graphics, this.font, this.left, this.left + this.contentWidth,
        PANEL_TOP, this.title, this.subtitle, null);

    final int hovered = rowAt(mouseX, mouseY);
    // Clipping stops partly visible rows from drawing over the title or the Done button.
    graphics.enableScissor(this.left, this.listTop, this.left + this.contentWidth, this.listBottom);
    for (int i = 0; i < this.choices.size(); i++) {
      final int y = this.listTop + i * ROW_HEIGHT - this.scroll;
      // Rows wholly outside the list are skipped and not drawn.
      if (y + ROW_HEIGHT < this.listTop || y > this.listBottom) continue;
      paintRow(graphics, this.choices.get(i), y, i == hovered);
    }
    graphics.disableScissor();
  }

  private void paintRow(GuiGraphicsExtractor graphics, Choice choice, int y, boolean hovered) {
    final Theme t = theme();
    final boolean picked = choice.value().equals(this.current);
    if (hovered || picked) {
      Draw.rounded(
          graphics, this.left, y, this.left + this.contentWidth,
          y + ROW_HEIGHT - 2, t.radius(), picked ? 0x30FFFFFF : t.rowHover);
    }
    int textLeft = this.left + 8;
    if (choice.icon() != null) {
      /** The icon is drawn at double scale, centred in the row. */
      final int iconTop = y + (28 - Icons.heightOf(choice.icon()) * 2) / 2;
      Icons.draw(graphics, choice.icon(), textLeft, iconTop, choice.colour(), 2);
      // The text starts 8 pixels past the icon's doubled width.
      textLeft += Icons.widthOf(choice.icon()) * 2 + 8;
    }
    // With no description, the label is centred vertically in the 28-pixel row, not placed at the
    // top.
    final boolean hasDescription = !choice.description().getString().isEmpty();
    if (hasDescription) {
      graphics.text(this.font, choice.label(), textLeft, y + 4, t.text);
      Draw.scaledText(graphics, this.font, choice.description().getString(), textLeft,
          y + 4 + this.font.lineHeight + 2, t.muted, t.minorScale());
    } else {
      graphics.text(this.font, choice.label(), textLeft, y + (28 - this.font.lineHeight) / 2, t.text);
    }
    if (picked) {
      final String tick = "\u2714";
      // The tick is right-aligned 8 pixels inside the column edge, in the theme's added colour.
      graphics.text(this.font, Component.literal(tick),
          this.left + this.contentWidth - this.font.width(tick) - 8,
          y + (28 - this.font.lineHeight) / 2, t.added);
    }
  }

  @Override
  public void onClose() {
    // Picking a row and pressing Done also end here and return to the parent.
    Minecraft.getInstance().gui.setScreen(this.parent);
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }
}
