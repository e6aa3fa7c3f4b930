// Stand-in for Blaze3D (not served by any registry): the host prints the path it would open in the file manager.
package com.mojang.blaze3d;

import java.nio.file.Path;

public final class Blaze3D {
    private Blaze3D() {
    }

    public static void openPath(Path path) {
        System.out.println("open: " + path);
    }
}
