/*
 * Lets the user build a list of player and cause names, picked from online players, offline
 * candidates and causes that a search box filters. init lays out, top to bottom, the heading, a
 * grid of chosen names sized from the current selection, the search box, the candidate list and a
 * Done button, then calls refresh to rebuild the filtered list. Clicks are hit-tested against the
 * two scrollbars, then the chosen grid (a click removes that name), then the list (a click adds
 * it). Each change edits the caller's list in place, runs onChange and rebuilds the widgets, so
 * the layout follows the new size. Clear takes two clicks: the first arms it and relabels the
 * button, and any other click disarms it.
 */
package ua.prinetro;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;

/**
 * Searchable pick-list of players and causes to add to a selection.
 *
 * <p>Chosen names are shown above the search box and removed by clicking
 * them; adding a name keeps the picker open, so several can be added in turn.
 */
public final class PlayerAddScreen extends Screen {

	/**
	 * Height of one candidate row; maxScroll rounds up to whole multiples of this.
	 */
	private static final int ROW_HEIGHT = 20;
	private static final int HEAD_SIZE = 16;
	private static final int DONE_HEIGHT = 20;
	private static final int BOTTOM_MARGIN = 6;
	private static final int BUTTON_GAP = 4;

	/**
	 * Looked up on each use rather than kept in a field.
	 */
	private static Theme theme() {
		return Theme.now();
	}

	private final Screen parent;
	/**
	 * The caller's list, changed in place by add, remove and clear; onChange runs after each
	 * change.
	 */
	private final List<String> selected;
	private final Runnable onChange;

	/** A pick-list entry: a player, online or offline, or a cause filter. */
	private record Candidate(String name, boolean online, boolean cause) {}

	/**
	 * Keeps the search text across widget rebuilds, because init makes a new search box and
	 * restores its value from here.
	 */
	private String query = "";
	private ThemedEditBox searchBox;
	/**
	 * Filtered and sorted candidates; a row index from rowAt indexes straight into this list.
	 */
	private List<Candidate> shown = List.of();

	// The chosen area grows with the selection, up to CHOSEN_MAX_ROWS rows, and
	// takes no room when nothing is chosen.
	private static final int CHOSEN_MAX_ROWS = 3;
	private static final int CHOSEN_HEIGHT = 18;
	private static final int SCROLLBAR_GAP = 6;

	private static final int CLEAR_WIDTH = 76;
	private static final int CLEAR_HEIGHT = 14;

	private int left;
	private int contentWidth;
	private int headerY;
	private int chosenTop;
	/**
	 * Zero when nothing is chosen, which turns off hit-testing and wheel scrolling over the chosen
	 * area.
	 */
	private int chosenRows;       // rows actually shown above the search box
	private int chosenScroll;     // pixels
	private int listTop;
	private int listBottom;
	private int scroll;           // pixels
	private int hoveredChosen = -1;
	/**
	 * Read by init to pick the Clear label, so it must survive rebuildWidgets.
	 */
	private boolean clearArmed;
	/**
	 * Set by clearAll while the button press runs inside super.mouseClicked, so mouseClicked does
	 * not disarm the click that armed it.
	 */
	private boolean clearedThisClick;

	// Heading line above the chosen names and the gap below it.
	private static final int HEADER_LINE = 18;
	private static final int HEADER_GAP = 6;

	private final Scrollbar listBar = new Scrollbar();
	private final Scrollbar chosenBar = new Scrollbar();

	public PlayerAddScreen(Screen parent, List<String> selected, Runnable onChange) {
		super(Lang.tr("cpg.commands.player.title"));
		this.parent = parent;
		this.selected = selected;
		this.onChange = onChange;
	}

	@Override
	protected void init() {
		// Caps the panel at 360 pixels and centres it: width 500 gives contentWidth 360 and left
		// 70; width 300 gives 280 and 10.
		contentWidth = Math.min(this.width - 20, 360);
		this.left = (this.width - contentWidth) / 2;

		this.addRenderableWidget(DialogChrome.closeButton(this.left + contentWidth, 4, this::onClose));

		// The heading line carries the chosen count and, when something is
		// chosen, the Clear button.
		this.headerY = 54;
		// With headerY 54 this is 78. Two chosen rows make chosenHeight 42 and put the search box
		// at 120; none puts it at 78.
		this.chosenTop = headerY + HEADER_LINE + HEADER_GAP;
		this.chosenRows = chosenRowsNeeded();
		int chosenHeight = chosenRows * CHOSEN_HEIGHT + (chosenRows > 0 ? SCROLLBAR_GAP : 0);
		int searchY = chosenTop + chosenHeight;

		if (!selected.isEmpty()) {
			// Only present while something is chosen, right-aligned to the body width inside the
			// heading line.
			this.addRenderableWidget(ThemedButton.of(
					Lang.tr(clearArmed ? "cpg.commands.clear.confirm" : "cpg.commands.clear"),
					b -> clearAll(), this.left + bodyWidth() - CLEAR_WIDTH, headerY + 2, CLEAR_WIDTH, CLEAR_HEIGHT));
		}

		this.searchBox = new ThemedEditBox(this.font, this.left, searchY, contentWidth, 18, Lang.tr("cpg.commands.search"));
		searchBox.setMaxLength(64);
		searchBox.setHint(Component.literal(Lang.str("cpg.commands.search.hint")));
		// When the theme does not stripe rows, the box is drawn borderless, in the theme's text
		// colour and centred.
		boolean themed = !theme().stripesRows();
		searchBox.setBordered(!themed);
		if (themed) {
			searchBox.setTextColor(theme().text);
			searchBox.centreText();
		}
		searchBox.setValue(query);
		// refresh runs before the scroll reset, so every edit shows the list from the top.
		searchBox.setResponder(text -> {
			query = text;
			refresh();
			scroll = 0;
		});
		this.addRenderableWidget(searchBox);
		this.setInitialFocus(searchBox);

		// Below the 18-pixel search box with a 6-pixel gap. listBottom works out to height minus
		// 34, above the Done button at height minus 26.
		this.listTop = searchY + 18 + 6;
		this.listBottom = this.height - BOTTOM_MARGIN - DONE_HEIGHT - BUTTON_GAP - 4;

		this.addRenderableWidget(ThemedButton.of(Lang.tr("cpg.settings.done"), b -> onClose(),
				this.width / 2 - 100, this.height - BOTTOM_MARGIN - DONE_HEIGHT, 200, DONE_HEIGHT));

		// Must come last: refresh reads the search box, and its scroll clamps need listTop and
		// listBottom.
		refresh();
	}

	private void refresh() {
		// Reads the box rather than the field. An empty query matches every name, because every
		// string contains the empty string.
		String query = searchBox.getValue().strip().toLowerCase(Locale.ROOT);

		// Lowercased, so a name already chosen is hidden whatever its case.
		Set<String> chosen = new HashSet<>();
		for (String name : selected) chosen.add(name.toLowerCase(Locale.ROOT));

		// Online players first; offline candidates skip anyone already online,
		// compared by lowercase name, so nobody appears twice.
		Set<String> onlineLower = new HashSet<>();
		List<Candidate> pool = new ArrayList<>();
		for (String n : Names.onlinePlayerNames()) {
			onlineLower.add(n.toLowerCase(Locale.ROOT));
			pool.add(new Candidate(n, true, false));
		}
		for (String n : Names.offlinePlayerCandidates()) {
			if (!onlineLower.contains(n.toLowerCase(Locale.ROOT))) {
				pool.add(new Candidate(n, false, false));
			}
		}

		// Causes are offered alongside players and filtered the same way.
		for (String c : Causes.ALL) {
			pool.add(new Candidate(c, false, true));
		}

		List<Candidate> found = new ArrayList<>();
		for (Candidate c : pool) {
			String lower = c.name().toLowerCase(Locale.ROOT);
			// Already chosen names are skipped, so a click in the list cannot add a name twice.
			if (chosen.contains(lower)) continue;
			if (lower.contains(query)) found.add(c);
		}
		// Players before causes, online before offline, then alphabetical.
		found.sort(Comparator.comparing(Candidate::cause)
				.thenComparing(Comparator.comparing(Candidate::online).reversed())
				.thenComparing(c -> c.name().toLowerCase(Locale.ROOT)));
		shown = found;

		// Clamping keeps both offsets in range when the list or the selection shrinks.
		scroll = Math.max(0, Math.min(maxScroll(), scroll));
		chosenScroll = Math.max(0, Math.min(chosenMaxScroll(), chosenScroll));
	}

	private void add(Candidate candidate) {
		// Adding a name cancels a pending clear.
		clearArmed = false;

		// The list is not filtered again here; rebuildWidgets runs init, which calls refresh and
		// drops the new name from the candidates.
		selected.add(candidate.name());
		onChange.run();

		// New additions sit at the end; scroll there so the new name is in view.
		chosenScroll = Integer.MAX_VALUE;
		relayoutChosen();
	}

	/**
	 * One click arms (the label and nothing else changes), the second clears.
	 */
	private void clearAll() {
		// Set before the armed check, so the first click is not undone by the disarm step in
		// mouseClicked.
		clearedThisClick = true;

		if (!clearArmed) {
			clearArmed = true;
			rebuildWidgets();
			return;
		}

		clearArmed = false;
		// The caller's list is emptied; with no names, the next init drops the chosen rows and the
		// Clear button.
		selected.clear();
		chosenScroll = 0;
		onChange.run();
		relayoutChosen();
	}

	/** Cancels a pending clear. */
	private void disarmClear() {
		if (clearArmed) {
			clearArmed = false;
			rebuildWidgets();
		}
	}
	private void relayoutChosen() {
		rebuildWidgets();
	}

	/** Columns of chosen names, each at least 110 pixels wide. */
	private int chosenColumns() {
		// bodyWidth is contentWidth minus 12; with contentWidth 360 that is 348, giving 3 columns
		// of 116 pixels.
		return Math.max(1, bodyWidth() / 110);
	}

	/** Whole rows of content, regardless of how many are drawn. */
	private int chosenContentRows() {
		if (selected.isEmpty()) return 0;
		int columns = chosenColumns();
		// Ceiling division: seven names in three columns need three rows.
		return (selected.size() + columns - 1) / columns;
	}

	private int chosenRowsNeeded() {
		return Math.min(CHOSEN_MAX_ROWS, chosenContentRows());
	}

	private int bodyWidth() {
		return contentWidth - SCROLLBAR_GAP - 6;
	}

	private int chosenBodyWidth() {
		return bodyWidth();
	}

	private int scrollbarX() {
		return left + bodyWidth() + SCROLLBAR_GAP;
	}

	private void placeBars() {
		listBar.place(scrollbarX(), listTop, listBottom, shown.size() * ROW_HEIGHT, maxScroll());
		chosenBar.place(scrollbarX(), chosenTop, chosenBottom(), chosenContentRows() * CHOSEN_HEIGHT, chosenMaxScroll());
	}

	private int chosenMaxScroll() {
		// The height of the rows not shown; zero when all content rows fit.
		return Math.max(0, (chosenContentRows() - chosenRows) * CHOSEN_HEIGHT);
	}

	private int chosenBottom() {
		return chosenTop + chosenRows * CHOSEN_HEIGHT;
	}

	/** Index of the selected name under this point, or -1 for none or not there. */
	private int chosenAt(double mouseX, double mouseY) {
		// The whole chosen area, scrolled or not; chosenBottom covers only the rows drawn.
		if (chosenRows == 0 || mouseX < left || mouseX >= left + chosenBodyWidth()
				|| mouseY < chosenTop || mouseY >= chosenBottom()) return -1;

		int columns = chosenColumns();
		int cell = chosenBodyWidth() / columns;
		// With a body width of 340 and three columns the cell is 113, so the last pixel gives
		// column 3 and is rejected below.
		int column = (int) ((mouseX - left) / cell);
		if (column >= columns) return -1;

		// Adding chosenScroll maps the point onto the scrolled content. A cell past the end of a
		// partly filled last row gives an index past the list and -1.
		int row = (int) ((mouseY - chosenTop + chosenScroll) / CHOSEN_HEIGHT);
		int index = row * columns + column;
		return index >= 0 && index < selected.size() ? index : -1;
	}

	private int maxScroll() {
		int content = shown.size() * ROW_HEIGHT;
		int visible = listBottom - listTop;
		if (content <= visible) return 0;
		int overflow = content - visible;
		// Overflow rounds up to a whole row: 200 pixels of content in 150 visible gives overflow
		// 50 and a maximum of 60.
		return ((overflow + ROW_HEIGHT - 1) / ROW_HEIGHT) * ROW_HEIGHT;
	}

	private int rowAt(double mouseX, double mouseY) {
		if (mouseX < left || mouseX >= left + bodyWidth() || mouseY < listTop || mouseY >= listBottom) return -1;
		// The cast applies to the sum before the integer division by the row height.
		int index = (int) (mouseY - listTop + scroll) / ROW_HEIGHT;
		return index >= 0 && index < shown.size() ? index : -1;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
		// Bar geometry depends on sizes and ranges that change after every refresh, so it is
		// placed again before hit-testing.
		placeBars();
		// Scrollbar presses come first and return early, leaving an armed Clear as it is.
		if (listBar.handles(event.x(), event.y())) {
			scroll = listBar.press(event.x(), event.y(), scroll);
			return true;
		}
		if (chosenBar.handles(event.x(), event.y())) {
			chosenScroll = chosenBar.press(event.x(), event.y(), chosenScroll);
			return true;
		}
		int chosenIndex = chosenAt(event.x(), event.y());
		if (chosenIndex >= 0) {
			// Removing a name by clicking it also cancels a pending clear.
			clearArmed = false;
			selected.remove(chosenIndex);
			onChange.run();
			relayoutChosen();
			return true;
		}
		int index = rowAt(event.x(), event.y());
		if (index >= 0) {
			add(shown.get(index));
			return true;
		}

		// Passes the click to the widgets, including the Clear button, which may call clearAll
		// during this call.
		boolean handled = super.mouseClicked(event, isDoubleClick);
		// Any click that reaches the widgets without pressing Clear cancels a pending clear; the
		// flag then resets for the next click.
		if (clearArmed && !clearedThisClick) disarmClear();
		clearedThisClick = false;
		return handled;
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		// Placed again so a drag uses the current scroll range.
		placeBars();
		if (listBar.dragging()) {
			scroll = listBar.drag(event.y(), scroll);
			return true;
		}
		if (chosenBar.dragging()) {
			chosenScroll = chosenBar.drag(event.y(), chosenScroll);
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// Both bars are released, whichever one was pressed.
		listBar.release();
		chosenBar.release();
		return super.mouseReleased(event);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (chosenRows > 0 && mouseY >= chosenTop && mouseY < chosenBottom()
				&& mouseX >= left && mouseX < left + contentWidth) {
			// Only the sign is used, so each wheel event moves exactly one chosen row whatever its
			// size.
			int step = (int) Math.signum(scrollY) * CHOSEN_HEIGHT;
			chosenScroll = Math.max(0, Math.min(chosenMaxScroll(), chosenScroll - step));
			return true;
		}
		// Outside the list, the wheel goes to the widgets.
		if (mouseY < listTop || mouseY >= listBottom) {
			return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
		}
		int step = (int) Math.signum(scrollY) * ROW_HEIGHT;
		scroll = Math.max(0, Math.min(maxScroll(), scroll - step));
		return true;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		// Dims the whole screen behind the panel.
		graphics.fill(0, 0, this.width, this.height, 0xB0000000);

		Theme t = theme();
		int x0 = this.left - 10;
		int x1 = this.left + contentWidth + 10;

		// Without chrome the panel is a plain fill.
		if (!t.chrome) {
			graphics.fill(x0, 2, x1, this.height - 2, t.panel);
			return;
		}

		int radius = t.radius();
		// A darker rounded shape one pixel larger on each side frames the panel.
		Draw.rounded(graphics, x0 - 1, 1, x1 + 1, this.height - 1, radius + 1, 0x70000000);
		Draw.rounded(graphics, x0, 2, x1, this.height - 2, radius, t.panel);
		// Thin highlight along the top edge.
		graphics.fill(x0 + radius, 2, x1 - radius, 3, 0x1FFFFFFF);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		// Widgets are drawn first; the heading, chosen names and list are drawn over them.
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		Theme t = theme();
		DialogChrome.paint(graphics, this.font, left, left + contentWidth, 4,
				Lang.str("cpg.commands.player.title"), Lang.str("cpg.commands.player.summary"), null);

		paintChosen(graphics, mouseX, mouseY);

		// Clip the rows to the list area.
		graphics.enableScissor(left, listTop, left + bodyWidth(), listBottom);
		int row = rowAt(mouseX, mouseY);
		for (int i = 0; i < shown.size(); i++) {
			int y = listTop + i * ROW_HEIGHT - scroll;
			// Rows wholly above or below the visible area are not painted.
			if (y + ROW_HEIGHT < listTop || y > listBottom) continue;
			paintRow(graphics, shown.get(i), y, i == row);
		}
		graphics.disableScissor();
		placeBars();
		listBar.paint(graphics, scroll, mouseX, mouseY);

		if (shown.isEmpty()) {
			graphics.text(this.font, Lang.tr("cpg.commands.search.none"), left + 4, listTop + 4, t.muted);
		}
	}

	private void paintChosen(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		Theme t = theme();

		String summary = selected.isEmpty()
				? Lang.str("cpg.commands.block.chosen.none")
				: Lang.str("cpg.commands.block.chosen", String.valueOf(selected.size()));
		// Centred in the heading line, which the Clear button shares.
		graphics.text(this.font, Component.literal(summary), left,
				headerY + (HEADER_LINE - this.font.lineHeight) / 2, t.muted);

		if (chosenRows == 0) return;

		// Worked out during painting and used only for the highlight and tooltip below.
		hoveredChosen = chosenAt(mouseX, mouseY);

		int columns = chosenColumns();
		int bodyWidth = chosenBodyWidth();
		int cell = bodyWidth / columns;
		int bottom = chosenBottom();
		graphics.enableScissor(left, chosenTop, left + bodyWidth, bottom);

		for (int i = 0; i < selected.size(); i++) {
			int row = i / columns;
			int y = chosenTop + row * CHOSEN_HEIGHT - chosenScroll;
			// Skips chosen rows scrolled out of the area; the scissor trims those partly visible.
			if (y + CHOSEN_HEIGHT <= chosenTop || y >= bottom) continue;

			String name = selected.get(i);
			int x = left + (i % columns) * cell;

			// Highlight the name a click would remove.
			if (i == hoveredChosen) {
				Draw.rounded(graphics, x, y, x + cell - 2, y + CHOSEN_HEIGHT - 2, t.radius(), 0x40E85D5D);
			}

			paintHead(graphics, this.font, name, x + 2, y + 2, HEAD_SIZE - 4);

			// A long name is cut before it meets the next column.
			String label = name;
			// Leaves room for the head and a margin. A longer label is cut so that it, plus the
			// ellipsis, fits in this width.
			int room = cell - 20;
			if (this.font.width(label) > room) {
				label = this.font.plainSubstrByWidth(label, Math.max(0, room - this.font.width("\u2026"))) + "\u2026";
			}
			graphics.text(this.font, Component.literal(label), x + 17,
					y + (HEAD_SIZE - this.font.lineHeight) / 2, t.text);
		}

		graphics.disableScissor();
		placeBars();
		chosenBar.paint(graphics, chosenScroll, mouseX, mouseY);

		if (hoveredChosen >= 0) {
			graphics.setTooltipForNextFrame(this.font, Lang.tr("cpg.commands.block.chosen.remove"), mouseX, mouseY);
		}
	}

	/** A chosen name's picture: a cause's item icon, or a placeholder when it has none, else the player's face. */
	static void paintHead(GuiGraphicsExtractor graphics, Font font, String name, int x, int y, int size) {
		// Anything that is not a cause is treated as a player name and gets that player's face.
		if (!Causes.isCause(name)) {
			PlayerFaceExtractor.extractRenderState(graphics, Skins.skin(name), x, y, size);
			return;
		}
		ItemStack icon = Names.stack(Causes.iconId(name));
		if (!icon.isEmpty()) {
			graphics.item(icon, x, y);
		} else {
			Draw.placeholderIcon(graphics, font, Causes.bare(name), x, y, size, theme().muted);
		}
	}

	private void paintRow(GuiGraphicsExtractor graphics, Candidate candidate, int y, boolean hovered) {
		Theme t = theme();
		int radius = t.radius();
		// The highlight is 18 pixels tall, leaving a 2-pixel gap between rows.
		if (hovered) Draw.rounded(graphics, left, y, left + bodyWidth(), y + ROW_HEIGHT - 2, radius, 0x30FFFFFF);

		int headX = left + 4;
		int headY = y + 1;
		if (candidate.cause()) {
			// Causes show their item icon, or a placeholder when there is none.
			ItemStack icon = Names.stack(Causes.iconId(candidate.name()));
			if (!icon.isEmpty()) {
				graphics.item(icon, headX, headY);
			} else {
				Draw.placeholderIcon(graphics, this.font, Causes.bare(candidate.name()), headX, headY, HEAD_SIZE, t.muted);
			}
		} else {
			PlayerSkin skin = Skins.skin(candidate.name());
			PlayerFaceExtractor.extractRenderState(graphics, skin, headX, headY, HEAD_SIZE);

			// Online or offline dot in the corner of the head.
			int dot = candidate.online() ? t.added : t.muted;
			// A 4-pixel black square under a 2-pixel coloured one gives the status dot a border.
			graphics.fill(headX + HEAD_SIZE - 3, headY + HEAD_SIZE - 3, headX + HEAD_SIZE + 1, headY + HEAD_SIZE + 1, 0xFF000000);
			graphics.fill(headX + HEAD_SIZE - 2, headY + HEAD_SIZE - 2, headX + HEAD_SIZE, headY + HEAD_SIZE, dot);
		}

		int nameX = headX + HEAD_SIZE + 6;
		// Centred in the 18-pixel highlighted band rather than the full 20-pixel row.
		graphics.text(this.font, Component.literal(candidate.name()), nameX, y + (18 - this.font.lineHeight) / 2, t.text);

		String status = candidate.cause()
				? Lang.str("cpg.commands.player.cause")
				: Lang.str(candidate.online() ? "cpg.commands.player.online" : "cpg.commands.player.offline");
		float scale = t.minorScale();
		int statusWidth = Draw.scaledWidth(this.font, status, scale);
		// Right-aligned, ending 6 pixels before the body edge and the scrollbar.
		Draw.scaledText(graphics, this.font, status, left + bodyWidth() - statusWidth - 6,
				y + (18 - Draw.scaledHeight(this.font, scale)) / 2f,
				candidate.online() && !candidate.cause() ? t.added : t.muted, scale);
	}

	@Override
	public void onClose() {
		// Nothing is saved here; each change has already reached the caller through onChange.
		Minecraft.getInstance().gui.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
