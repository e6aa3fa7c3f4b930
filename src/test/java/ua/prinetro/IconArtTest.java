/*
 * IconArt reduces an image to eight strings of eight characters, # for a drawn cell and a space
 * for a blank one, each cell averaging the pixels it covers; load first reads a PNG file and
 * throws IOException for one that is no image or is too large. Transparent images are read by
 * alpha coverage, opaque ones by darkness, and small images stretch over the grid.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IconArtTest {

    /**
     * Sets every pixel to argb; 0 is transparent in an ARGB image and black in an RGB one, which
     * drops alpha.
     */
    private static BufferedImage filled(int w, int h, int type, int argb) {
        BufferedImage image = new BufferedImage(w, h, type);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, argb);
        return image;
    }

    /** The icon folder's job: a PNG file becomes eight rows of cells. */
    @Test
    void loadsPngAndRefusesOthers(@TempDir Path dir) throws IOException {
        BufferedImage image = filled(16, 16, BufferedImage.TYPE_INT_ARGB, 0);
        // The left eight columns are opaque black, so at two pixels per cell the first four cells
        // of each row are drawn.
        for (int y = 0; y < 16; y++) for (int x = 0; x < 8; x++) image.setRGB(x, y, 0xFF000000);
        Path png = dir.resolve("half.png");
        ImageIO.write(image, "png", png.toFile());
        assertArrayEquals(new String[] {"####    ", "####    ", "####    ", "####    ",
                "####    ", "####    ", "####    ", "####    "}, IconArt.load(png));

        Path text = Files.writeString(dir.resolve("note.png"), "not a picture");
        assertThrows(IOException.class, () -> IconArt.load(text));
        Path big = dir.resolve("big.png");
        // An image 1025 pixels wide is refused though it has only 2 rows.
        ImageIO.write(filled(1025, 2, BufferedImage.TYPE_INT_RGB, 0), "png", big.toFile());
        assertThrows(IOException.class, () -> IconArt.load(big));
    }

    @Test
    void opaqueImagesAreReadByDarkness() {
        // White with a black top-left quarter, with and without an unused alpha channel.
        for (int type : new int[] {BufferedImage.TYPE_INT_RGB, BufferedImage.TYPE_INT_ARGB}) {
            BufferedImage image = filled(8, 8, type, 0xFFFFFFFF);
            for (int y = 0; y < 4; y++) for (int x = 0; x < 4; x++) image.setRGB(x, y, 0xFF000000);
            // Alpha just below full still reads by darkness, so this dark pixel draws the last
            // cell of the last row.
            image.setRGB(7, 7, 0xFB202020);
            String[] rows = IconArt.reduce(image);
            assertEquals("####    ", rows[0]);
            assertEquals("        ", rows[4]);
            assertEquals("       #", rows[7]);
        }
    }

    @Test
    void cellNeedsHalfCoverageAndSmallImagesStretch() {
        // 16x16: each cell is 2x2; two opaque pixels average 127 (blank), three reach 191.
        BufferedImage image = filled(16, 16, BufferedImage.TYPE_INT_ARGB, 0);
        for (int x = 0; x < 4; x++) image.setRGB(x, 0, 0xFF000000);
        image.setRGB(2, 1, 0xFF000000);
        // Cell 1 (x 2 to 3) holds three opaque pixels and is drawn; cell 2 (x 4 to 5) holds four
        // pixels at alpha 0x80, a mean of exactly 128.
        for (int y = 0; y < 2; y++) for (int x = 4; x < 6; x++) image.setRGB(x, y, 0x80000000);
        assertEquals(" ##     ", IconArt.reduce(image)[0], "a mean of exactly 128 is drawn");

        // 4x2: each source pixel covers two cells across and four down.
        BufferedImage small = filled(4, 2, BufferedImage.TYPE_INT_ARGB, 0);
        small.setRGB(1, 0, 0xFF000000);
        small.setRGB(3, 1, 0xFF000000);
        String[] rows = IconArt.reduce(small);
        assertEquals("  ##    ", rows[3]);
        assertEquals("      ##", rows[4]);
    }
}
