// Stand-in for Minecraft's CharacterEvent (not served by any registry): one typed character.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {

    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
