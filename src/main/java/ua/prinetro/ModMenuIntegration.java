/*
 * Registers with Mod Menu so its config button opens a new ConfigScreen.
 */
package ua.prinetro;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Each call passes the parent screen, so ConfigScreen's constructor must accept it.
        return ConfigScreen::new;
    }
}
