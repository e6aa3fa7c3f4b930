// Stand-in for Minecraft's EditBox (not served by any registry): a one-line text field with a caret, a selection and a length limit.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Keys are SDL3 scancodes: Backspace 42, Delete 76, Left 80, Right 79, Home 74, End 77; Shift extends the selection. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    /** The other end of the selection; equal to the caret when nothing is selected. */
    private int highlightPos;
    /** The first character shown, so the caret stays in view. */
    private int displayPos;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Cut to the max length; the caret goes to the end and the responder hears it. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        highlightPos = cursorPos;
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursorPos = Math.min(cursorPos, maxLength);
            highlightPos = Math.min(highlightPos, maxLength);
            changed();
        }
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.clamp(pos, 0, value.length());
    }

    public void setHighlightPos(int pos) {
        highlightPos = Math.clamp(pos, 0, value.length());
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** Shown greyed while the box is empty and not focused. */
    public void setHint(Component hint) {
        this.hint = hint;
    }

    /** Called with the new value after each change. */
    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Replaces the selection with {@code text}, less control characters and § and what does not fit. */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        StringBuilder allowed = new StringBuilder();
        // Drops the same characters the game's filter does, but the game's box also checks a
        // settable filter predicate, which this stub lacks.
        text.codePoints().filter(c -> c >= ' ' && c != 127 && c != '§').forEach(allowed::appendCodePoint);
        int room = maxLength - value.length() + (end - start);
        String inserted = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        String before = value;
        value = value.substring(0, start) + inserted + value.substring(end);
        cursorPos = start + inserted.length();
        highlightPos = cursorPos;
        if (!value.equals(before)) {
            changed();
        }
    }

    /** Deletes the selection, else one character before (-1) or after (1) the caret. */
    private void delete(int direction) {
        if (cursorPos != highlightPos) {
            insertText("");
            return;
        }
        int other = Math.clamp(cursorPos + direction, 0, value.length());
        if (other == cursorPos) {
            return;
        }
        int start = Math.min(cursorPos, other);
        value = value.substring(0, start) + value.substring(Math.max(cursorPos, other));
        cursorPos = start;
        highlightPos = start;
        changed();
    }

    private void moveCursorTo(int pos, boolean select) {
        setCursorPosition(pos);
        if (!select) {
            highlightPos = cursorPos;
        }
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The game's box also refuses input while it is set not editable, and this stub has no
        // such setting.
        if (!visible || !isFocused()) {
            return false;
        }
        boolean shift = event.hasShiftDown();
        // Only caret moves and single-character deletes are handled, while the game's box also
        // takes select-all, copy, cut and paste, and word-wise jumps and deletes with Ctrl.
        switch (event.key()) {
            case 42 -> delete(-1);
            case 76 -> delete(1);
            case 80 -> moveCursorTo(cursorPos - 1, shift);
            case 79 -> moveCursorTo(cursorPos + 1, shift);
            case 74 -> moveCursorTo(0, shift);
            case 77 -> moveCursorTo(value.length(), shift);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!visible || !isFocused() || Character.isISOControl(event.codepoint()) || event.codepoint() == '§') {
            return false;
        }
        insertText(event.codepointAsString());
        return true;
    }

    /** Puts the caret at the clicked character. */
    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        int offset = (int) event.x() - textX();
        displayPos = Math.min(displayPos, value.length());
        String shown = value.substring(displayPos);
        int chars = font.plainSubstrByWidth(shown, offset + Font.ADVANCE / 2).length();
        // A click always drops the selection here, while the game's box keeps its other end when
        // Shift is held.
        moveCursorTo(displayPos + chars, false);
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        if (bordered) {
            graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(x, y, x + width, y + height, 0xFF000000);
        }
        int room = bordered ? width - 8 : width;
        displayPos = Math.min(displayPos, Math.min(cursorPos, value.length()));
        while (font.width(value.substring(displayPos, cursorPos)) > room) {
            displayPos++;
        }
        String shown = font.plainSubstrByWidth(value.substring(displayPos), room);
        int textX = textX();
        int textY = bordered ? y + (height - 8) / 2 : y;
        if (!shown.isEmpty()) {
            graphics.text(font, shown, textX, textY, textColor);
        } else if (hint != null && !isFocused()) {
            graphics.text(font, hint, textX, textY, 0xFF707070);
        }
        int caretX = textX + font.width(value.substring(displayPos, cursorPos));
        if (highlightPos != cursorPos) {
            int other = Math.clamp(highlightPos, displayPos, displayPos + shown.length());
            int otherX = textX + font.width(value.substring(displayPos, other));
            graphics.fill(Math.min(caretX, otherX), textY - 1, Math.max(caretX, otherX), textY + font.lineHeight, 0x800000FF);
        }
        if (isFocused()) {
            // The caret is drawn steadily while focused, while the game's caret blinks.
            graphics.fill(caretX, textY - 1, caretX + 1, textY + font.lineHeight, 0xFFD0D0D0);
        }
    }

    private int textX() {
        return bordered ? getX() + 4 : getX();
    }
}
