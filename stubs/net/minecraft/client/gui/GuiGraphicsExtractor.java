// Stand-in for Minecraft's GuiGraphicsExtractor (not served by any registry): records what a frame draws, in order, and can paint the record into a PNG.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Positions in the record are screen pixels: the pose's translation and scale are applied, and the
 * scissor rectangle clips fills and drops whatever lies wholly outside it. Colours are ARGB; nothing
 * with a zero alpha is drawn, as in the game.
 */
public class GuiGraphicsExtractor {
    /** Image pixels per GUI pixel in {@link #writePng}. */
    private static final int PNG_SCALE = 2;

    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    /** Each entry is {x0, y0, x1, y1}, already intersected with the one below. */
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();
    private TooltipBox pendingTooltip;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int colour) {
        int[] box = clip(x0, y0, x1, y1);
        if (box != null && alpha(colour) != 0) {
            drawn.add(new Fill(box[0], box[1], box[2], box[3], colour));
        }
    }

    /** A vertical gradient from {@code top} to {@code bottom}. */
    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        int[] box = clip(x0, y0, x1, y1);
        if (box != null && (alpha(top) != 0 || alpha(bottom) != 0)) {
            drawn.add(new Gradient(box[0], box[1], box[2], box[3], top, bottom));
        }
    }

    public void text(Font font, Component text, int x, int y, int colour) {
        Style[] first = new Style[1];
        text.visit((style, part) -> {
            first[0] = style;
            return Optional.of(part);
        }, Style.EMPTY);
        addText(font, text.getString(), first[0], x, y, colour);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int colour) {
        Style[] first = new Style[1];
        text.accept((style, part) -> {
            first[0] = style;
            return false;
        });
        addText(font, Font.plain(text), first[0], x, y, colour);
    }

    public void text(Font font, String text, int x, int y, int colour) {
        addText(font, text, null, x, y, colour);
    }

    /** Text centred on {@code centreX}. */
    public void centeredText(Font font, Component text, int centreX, int y, int colour) {
        text(font, text, centreX - font.width(text) / 2, y, colour);
    }

    /** A 16×16 item icon; an empty stack draws nothing. */
    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        Vector2f at = place(x, y);
        int size = Math.round(16 * scale());
        if (visible(at, size, size)) {
            drawn.add(new Item(stack.copy(), Math.round(at.x), Math.round(at.y), size));
        }
    }

    /** A player's face from their skin, {@code size} pixels square. */
    public void face(PlayerSkin skin, int x, int y, int size) {
        Vector2f at = place(x, y);
        int side = Math.round(size * scale());
        if (visible(at, side, side)) {
            drawn.add(new Face(skin.texture(), Math.round(at.x), Math.round(at.y), side));
        }
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        scissors.push(box(x0, y0, x1, y1));
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    /** The tooltip drawn over everything at the end of this frame; a later call replaces an earlier one. */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        setTooltipForNextFrame(font, font.split(text, Integer.MAX_VALUE), x, y);
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        List<String> texts = lines.stream().map(Font::plain).toList();
        int boxWidth = texts.stream().mapToInt(font::width).max().orElse(0);
        int boxHeight = texts.size() * 10;
        // Right of and above the pointer, flipped to its left when it would leave the screen.
        int left = x + 12 + boxWidth > width ? Math.max(4, x - 16 - boxWidth) : x + 12;
        int top = Math.max(4, Math.min(y - 12, height - boxHeight - 4));
        pendingTooltip = new TooltipBox(texts, left, top, boxWidth);
    }

    /** An item's tooltip: its name, then its enchantments and its lore. */
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        for (DataComponentType<ItemEnchantments> type : List.of(DataComponents.ENCHANTMENTS, DataComponents.STORED_ENCHANTMENTS)) {
            stack.getOrDefault(type, ItemEnchantments.EMPTY).entrySet()
                    .forEach(e -> lines.add(Enchantment.getFullname(e.getKey(), e.getValue())));
        }
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) {
            lines.addAll(lore.lines());
        }
        setTooltipForNextFrame(font, lines.stream()
                .map(line -> FormattedCharSequence.forward(line.getString(), Style.EMPTY)).toList(), x, y);
    }

    /** Draws the pending tooltip, last of the frame. */
    public void extractDeferredTooltip() {
        if (pendingTooltip != null) {
            drawn.add(pendingTooltip);
            pendingTooltip = null;
        }
    }

    /** Everything drawn so far, in order. */
    public List<Drawn> record() {
        return List.copyOf(drawn);
    }

    /** Only the texts drawn, in order. */
    public List<Text> texts() {
        return drawn.stream().filter(Text.class::isInstance).map(Text.class::cast).toList();
    }

    /** Paints the record at twice the GUI size: texts in a small monospace font, items as coloured squares. */
    public void writePng(Path file) throws IOException {
        BufferedImage image = new BufferedImage(width * PNG_SCALE, height * PNG_SCALE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.scale(PNG_SCALE, PNG_SCALE);
        g.setColor(new Color(0x202020));
        g.fillRect(0, 0, width, height);
        for (Drawn d : drawn) {
            switch (d) {
                case Fill f -> {
                    g.setColor(new Color(f.colour(), true));
                    g.fillRect(f.x0(), f.y0(), f.x1() - f.x0(), f.y1() - f.y0());
                }
                case Gradient f -> {
                    g.setPaint(new GradientPaint(0, f.y0(), new Color(f.top(), true), 0, f.y1(), new Color(f.bottom(), true)));
                    g.fillRect(f.x0(), f.y0(), f.x1() - f.x0(), f.y1() - f.y0());
                }
                case Text t -> paintText(g, t.text(), t.x(), t.y(), t.colour(), t.scale(), t.bold());
                case Item i -> {
                    g.setColor(new Color(0xFF000000 | (String.valueOf(i.stack().getItem()).hashCode() & 0xFFFFFF), true));
                    g.fillRect(i.x() + 1, i.y() + 1, i.size() - 2, i.size() - 2);
                }
                case Face f -> {
                    g.setColor(new Color(0xFF000000 | (f.texture().hashCode() & 0xFFFFFF), true));
                    g.fillRect(f.x(), f.y(), f.size(), f.size());
                }
                case TooltipBox t -> {
                    g.setColor(new Color(0xF0100010, true));
                    g.fillRect(t.x() - 3, t.y() - 3, t.width() + 6, t.lines().size() * 10 + 4);
                    for (int n = 0; n < t.lines().size(); n++) {
                        paintText(g, t.lines().get(n), t.x(), t.y() + n * 10, 0xFFFFFFFF, 1.0F, false);
                    }
                }
            }
        }
        g.dispose();
        ImageIO.write(image, "png", file.toFile());
    }

    private static void paintText(Graphics2D g, String text, int x, int y, int colour, float scale, boolean bold) {
        // A 10-point monospace face advances about 6 px, as the stand-in Font measures.
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, bold ? java.awt.Font.BOLD : java.awt.Font.PLAIN,
                Math.max(1, Math.round(10 * scale))));
        g.setColor(new Color(colour, true));
        g.drawString(text, x, y + Math.round(8 * scale));
    }

    private void addText(Font font, String text, Style style, int x, int y, int colour) {
        // A part's own colour replaces the given one; the alpha stays the caller's.
        if (style != null && style.getColor() != null) {
            colour = (colour & 0xFF000000) | style.getColor().getValue();
        }
        if (alpha(colour) == 0 || text.isEmpty()) {
            return;
        }
        Vector2f at = place(x, y);
        float scale = scale();
        if (visible(at, Math.round(font.width(text) * scale), Math.round(font.lineHeight * scale))) {
            drawn.add(new Text(text, Math.round(at.x), Math.round(at.y), colour, scale, style != null && style.isBold()));
        }
    }

    /** (x, y) through the pose. */
    private Vector2f place(float x, float y) {
        return pose.transformPosition(new Vector2f(x, y));
    }

    private float scale() {
        return (float) Math.hypot(pose.m00(), pose.m01());
    }

    /** The box through the pose and the scissor, or null when nothing of it is left. */
    private int[] clip(int x0, int y0, int x1, int y1) {
        int[] box = box(x0, y0, x1, y1);
        return box[0] < box[2] && box[1] < box[3] ? box : null;
    }

    /** The box through the pose, cut to the scissor; left, top, right, bottom, possibly empty. */
    private int[] box(int x0, int y0, int x1, int y1) {
        Vector2f a = place(x0, y0);
        Vector2f b = place(x1, y1);
        int left = Math.round(Math.min(a.x, b.x));
        int top = Math.round(Math.min(a.y, b.y));
        int right = Math.round(Math.max(a.x, b.x));
        int bottom = Math.round(Math.max(a.y, b.y));
        int[] scissor = scissors.peek();
        if (scissor != null) {
            left = Math.max(left, scissor[0]);
            top = Math.max(top, scissor[1]);
            right = Math.min(right, scissor[2]);
            bottom = Math.min(bottom, scissor[3]);
        }
        return new int[] {left, top, right, bottom};
    }

    private boolean visible(Vector2f at, int w, int h) {
        int[] scissor = scissors.peek();
        return scissor == null || at.x < scissor[2] && at.x + w > scissor[0] && at.y < scissor[3] && at.y + h > scissor[1];
    }

    private static int alpha(int colour) {
        return colour >>> 24;
    }

    /** One thing a frame drew. */
    public sealed interface Drawn permits Fill, Gradient, Text, Item, Face, TooltipBox {
    }

    public record Fill(int x0, int y0, int x1, int y1, int colour) implements Drawn {
        @Override
        public String toString() {
            return String.format("fill %d,%d..%d,%d #%08X", x0, y0, x1, y1, colour);
        }
    }

    public record Gradient(int x0, int y0, int x1, int y1, int top, int bottom) implements Drawn {
        @Override
        public String toString() {
            return String.format("gradient %d,%d..%d,%d #%08X..#%08X", x0, y0, x1, y1, top, bottom);
        }
    }

    /** {@code scale} is the pose's scale; {@code bold} comes from the text's first part. */
    public record Text(String text, int x, int y, int colour, float scale, boolean bold) implements Drawn {
        @Override
        public String toString() {
            return String.format("text %d,%d #%08X%s%s \"%s\"", x, y, colour, scale == 1.0F ? "" : " x" + scale,
                    bold ? " bold" : "", text);
        }
    }

    public record Item(ItemStack stack, int x, int y, int size) implements Drawn {
        @Override
        public String toString() {
            return String.format("item %d,%d %s", x, y, stack);
        }
    }

    public record Face(String texture, int x, int y, int size) implements Drawn {
        @Override
        public String toString() {
            return String.format("face %d,%d size %d %s", x, y, size, texture);
        }
    }

    /** {@code (x, y)} is the top-left of its first line. */
    public record TooltipBox(List<String> lines, int x, int y, int width) implements Drawn {
        @Override
        public String toString() {
            return String.format("tooltip %d,%d %s", x, y, lines);
        }
    }
}
