package ua.prinetro;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * A row that opens an editor - icon, label, and a readout of the current value with a chevron.
 *
 * <p>The value may be a mix of pictures and text. Each picture is drawn by callback inside a square
 * {@code VALUE_ICON} px across. The trailing text reads in {@code muted}; when {@code missing} is set
 * it reads in {@code removed} instead.
 */
final class SettingRow {
	/** Height of one row. */
	static final int HEIGHT = 22;

	/** Space from a row's left edge to its icon. */
	private static final int ICON_LEFT = 6;

	/** Space from a row's left edge to its label. */
	private static final int LABEL_LEFT = 26;

	/** Inset from a row's right edge to the chevron. */
	private static final int EDGE_PAD = 8;

	/** Px a value's icon is fitted into. */
	private static final int VALUE_ICON = 16;

	/** Px between a value's icons. */
	private static final int VALUE_ICON_GAP = 2;

	/** Px between the chevron, the value text and the icons. */
	private static final int VALUE_TEXT_GAP = 4;

	/** Anything able to draw a picture at a spot given a box. */
	interface IconDrawer {
		void draw(GuiGraphicsExtractor g, int x, int y, int size);
	}

	/**
	 * Text reads in the removed colour instead of the muted one only when missing is true.
	 */
	record Value(List<IconDrawer> icons, String text, boolean missing) {
		static Value of(String text) {
			return new Value(List.of(), text, false);
		}

		/**
		 * Same as of(text) but with missing set, so the text reads in the removed colour.
		 */
		static Value required(String text) {
			return new Value(List.of(), text, true);
		}

		/** Icons drawn left-to-right ahead of a text readout (the text may be empty). */
		static Value of(List<IconDrawer> icons, String text) {
			return new Value(icons, text, false);
		}
	}

	private final String[] icon;
	private final String labelKey;
	private final Supplier<Value> value;
	private final Runnable onClick;

	private int left;
	private int top;
	private int width;

	SettingRow(String[] icon, String labelKey, Supplier<Value> value, Runnable onClick) {
		this.icon = icon;
		this.labelKey = labelKey;
		this.value = value;
		this.onClick = onClick;
	}

	/**
	 * Must run before paint or mouseClicked. Until then the width is 0, so hit is never true and
	 * the row draws at the origin.
	 */
	void place(int left, int top, int width) {
		this.left = left;
		this.top = top;
		this.width = width;
	}

	int bottom() {
		return top + HEIGHT;
	}

	/** Half-open on every edge: a row's own bottom is the next row's top, and only one may claim it. */
	private boolean hit(double mouseX, double mouseY) {
		return mouseX >= left && mouseX < left + width && mouseY >= top && mouseY < top + HEIGHT;
	}

	boolean mouseClicked(double mouseX, double mouseY) {
		if (!hit(mouseX, mouseY)) {
			return false;
		}
		onClick.run();
		return true;
	}

	void paint(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
		Theme t = Theme.now();
		boolean hovered = hit(mouseX, mouseY);

		// Full-width hover highlight across the whole row.
		if (hovered) {
			// Covers the whole row, not just the label, and uses the theme's corner radius.
			Draw.rounded(g, left, top, left + width, top + HEIGHT, t.radius(), t.rowHover);
		}

		// Integer centring. For example, with a line height of 9 the text starts at top + (22 - 9)
		// / 2 = top + 6.
		int centreY = top + (HEIGHT - font.lineHeight) / 2;
		int iconY = top + (HEIGHT - Icons.heightOf(icon)) / 2;
		Icons.draw(g, icon, left + ICON_LEFT, iconY, t.muted, 1);
		g.text(font, Lang.tr(labelKey), left + LABEL_LEFT, centreY, t.text);

		// The chevron sits EDGE_PAD in from the right edge; the value is laid out right-to-left ahead of it.
		final String chevron = "\u203a";
		// x is a cursor at the right end of the readout. Each drawn piece moves it left by its
		// width plus a gap.
		int x = left + width - EDGE_PAD;
		g.text(font, Component.literal(chevron), x - font.width(chevron), centreY, t.muted);
		x -= font.width(chevron) + VALUE_TEXT_GAP;

		Value shown = value.get();
		String text = shown.text();
		// Empty text adds no width and no gap, so the icons sit right against the chevron gap.
		if (!text.isEmpty()) {
			int textWidth = font.width(text);
			g.text(font, Component.literal(text), x - textWidth, centreY,
					shown.missing() ? t.removed : t.muted);
			x -= textWidth + VALUE_TEXT_GAP;
		}

		// Icons hug the text from the right, keeping their listed order, centred vertically in the row.
		List<IconDrawer> icons = shown.icons();
		// (22 - 16) / 2 = 3 px down from the row's top.
		int pictureY = top + (HEIGHT - VALUE_ICON) / 2;
		// Walks the list backwards while laying out from the right, so icons still read left to
		// right in their listed order.
		for (int i = icons.size() - 1; i >= 0; i--) {
			x -= VALUE_ICON;
			icons.get(i).draw(g, x, pictureY, VALUE_ICON);
			x -= VALUE_ICON_GAP;
		}
	}

	/** The hairline between rows, in a faint fixed colour. */
	static void separator(GuiGraphicsExtractor g, int left, int right, int y) {
		// One pixel tall, spanning left to right.
		g.fill(left, y, right, y + 1, 0x14FFFFFF);
	}
}
