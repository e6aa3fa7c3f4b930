// Stand-in for Minecraft's MouseButtonEvent (not served by any registry): a press at a GUI position; buttons are SDL3's (1 left, 2 middle, 3 right).
package net.minecraft.client.input;

/** {@code modifiers} bit 1 is Shift. */
public record MouseButtonEvent(double x, double y, int button, int modifiers) {
}
