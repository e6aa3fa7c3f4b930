// Stand-in for Minecraft's KeyboardHandler (not served by any registry): the clipboard, kept and printed by the host.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    /** Prints the first line, and how many more there are. */
    public void setClipboard(String text) {
        clipboard = text;
        String[] lines = text.split("\n", -1);
        System.out.println("clipboard: " + lines[0] + (lines.length > 1 ? " (+" + (lines.length - 1) + " lines)" : ""));
    }
}
