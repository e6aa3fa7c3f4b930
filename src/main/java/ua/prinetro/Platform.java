package ua.prinetro;

import java.nio.file.Path;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The services of the mod loader that the rest of the mod needs, kept in one place so nothing else
 * names the loader.
 */
final class Platform {
    private Platform() {
    }

    /**
     * The loader's config folder. It is read while Config loads, so it must not ask Config for
     * anything.
     */
    static Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    /** Whether a mod with this id is installed. */
    static boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }
}
