// Stand-in for NeoForge's IConfigScreenFactory (not served by any registry): builds a mod's settings screen from the mod list.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.IExtensionPoint;
import net.neoforged.fml.ModContainer;

@FunctionalInterface
public interface IConfigScreenFactory extends IExtensionPoint {
    /** Builds the screen; closing it returns to the mod list screen. */
    Screen createScreen(ModContainer container, Screen modListScreen);
}
