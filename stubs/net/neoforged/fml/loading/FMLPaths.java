// Stand-in for NeoForge FML's FMLPaths (not served by any registry): the loader's folders under the game directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public enum FMLPaths {
    CONFIGDIR("config");

    /** Set by a host that runs without a Minecraft instance. */
    private static volatile Path gameDir;

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Host side: the game directory to use while no Minecraft instance exists. */
    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    /** The folder under the running game's directory, else under the host-set one. */
    public Path get() {
        Minecraft minecraft = Minecraft.getInstance();
        Path base = minecraft != null && minecraft.gameDirectory != null ? minecraft.gameDirectory.toPath() : gameDir;
        if (base == null) {
            throw new IllegalStateException("no game directory");
        }
        return base.resolve(relative);
    }
}
