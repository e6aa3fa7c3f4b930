// Stand-in for Minecraft's KeyEvent (not served by any registry): a key press by SDL3 scancode (41 Escape, 40 Enter, 42 Backspace...).
package net.minecraft.client.input;

/** {@code modifiers} bit 1 is Shift. */
public record KeyEvent(int key, int scancode, int modifiers) {

    /** Enter or keypad Enter. */
    public boolean isConfirmation() {
        return key == 40 || key == 88;
    }

    public boolean hasShiftDown() {
        return (modifiers & 1) != 0;
    }
}
