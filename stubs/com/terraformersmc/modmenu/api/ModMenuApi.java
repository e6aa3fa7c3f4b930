// Stand-in for Mod Menu's ModMenuApi (not served by any registry): a mod's entry for Mod Menu's config button.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** The factory Mod Menu calls to open this mod's settings. */
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
