// Stand-in for NeoForge FML's ModContainer (not served by any registry): one loaded mod and its extension points.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/** Keeps what the mod registers, so the host can ask for it later (e.g. the config screen factory). */
public class ModContainer {
    private final String modId;
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> type, T extension) {
        extensions.put(type, extension);
    }

    /** Host side: what the mod registered under that type, if anything. */
    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> type) {
        return Optional.ofNullable(type.cast(extensions.get(type)));
    }
}
