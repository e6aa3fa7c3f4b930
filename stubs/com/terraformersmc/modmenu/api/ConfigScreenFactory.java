// Stand-in for Mod Menu's ConfigScreenFactory (not served by any registry): builds a mod's settings screen.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    /** Builds the screen; closing it returns to the parent. */
    S create(Screen parent);
}
