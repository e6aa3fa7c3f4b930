// Stand-in for NeoForge FML's ModList (not served by any registry): the ids of the mods the host loaded.
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The host marks each mod it loads; this mod itself is always loaded. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {
        loaded.add("coreprotectgui");
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Host side: records that a mod with this id is present. */
    public void markLoaded(String modId) {
        loaded.add(modId);
    }
}
