package ua.prinetro;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

/**
 * Reads a picture file and reduces it to the 8x8 cells an action icon draws.
 * The picture is stretched to the grid, so it need not be square.
 */
public final class IconArt {
    private IconArt() {
    }

    /**
     * Images larger than this on a side are refused rather than read.
     */
    private static final int MAX_SIDE = 1024;

    /** Mean weight at or above which a cell is drawn, on the 0-255 scale. */
    private static final int COVERAGE = 128;

    /** The file must be an image this system can read and at most {@code MAX_SIDE}
     *  on a side, else an exception says why. */
    public static String[] load(java.nio.file.Path file) throws java.io.IOException {
        try (java.io.InputStream stream = java.nio.file.Files.newInputStream(file)) {
            BufferedImage image = ImageIO.read(stream);
            if (image == null) {
                throw new java.io.IOException("not an image this system can read: "
                        + file.getFileName());
            }
            // The size check runs on the decoded image, so a large file is still read in full
            // before it is refused.
            if (image.getWidth() > MAX_SIDE || image.getHeight() > MAX_SIDE) {
                throw new java.io.IOException("image is " + image.getWidth() + "x"
                        + image.getHeight() + "; icons are read up to " + MAX_SIDE + " a side");
            }
            return reduce(image);
        }
    }

    /**
     * Each cell takes the mean of the source pixels under it, weighted by alpha or,
     * for an image without transparency, by darkness. A cell is {@code '#'} when
     * covered and {@code ' '} otherwise.
     */
    static String[] reduce(BufferedImage image) {
        boolean useAlpha = hasTransparency(image);
        int width = image.getWidth();
        int height = image.getHeight();

        String[] rows = new String[8];
        for (int cellY = 0; cellY < 8; cellY++) {
            StringBuilder row = new StringBuilder(8);
            for (int cellX = 0; cellX < 8; cellX++) {
                // Integer division spreads the remainder across cells. For width 20, cell 0 covers
                // x 0-1 and cell 1 covers x 2-4.
                int startX = cellX * width / 8;
                // The minimum of one pixel matters for images under 8 wide. For width 4, cells 0
                // and 1 both read x 0.
                int endX = Math.max(startX + 1, (cellX + 1) * width / 8);
                int startY = cellY * height / 8;
                int endY = Math.max(startY + 1, (cellY + 1) * height / 8);
                row.append(covered(image, startX, endX, startY, endY, useAlpha) ? '#' : ' ');
            }
            rows[cellY] = row.toString();
        }
        return rows;
    }

    private static boolean covered(BufferedImage image, int minX, int maxX,
                                   int minY, int maxY, boolean useAlpha) {
        long weight = 0;
        int samples = 0;
        for (int y = minY; y < maxY && y < image.getHeight(); y++) {
            for (int x = minX; x < maxX && x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                // With transparency, the opaque pixels are the shape. Without it,
                // the dark pixels are.
                weight += useAlpha ? alphaOf(argb)
                        : 255 - luminanceOf(argb);
                samples++;
            }
        }
        // Integer division rounds the mean down. Alphas 255, 255, 0 and 0 give 127, so that cell
        // is left blank.
        return samples > 0 && (weight / samples) >= COVERAGE;
    }

    private static boolean hasTransparency(BufferedImage image) {
        // Without an alpha channel, the darkness reading is used.
        if (!image.getColorModel().hasAlpha()) {
            return false;
        }
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Nearly opaque pixels do not count, so an alpha channel that is
                // all but unused does not switch the reading.
                if (alphaOf(image.getRGB(x, y)) < 250) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int alphaOf(int argb) {
        return (argb >>> 24) & 0xFF;
    }

    private static int luminanceOf(int argb) {
        int red = (argb >> 16) & 0xFF;
        int green = (argb >> 8) & 0xFF;
        int blue = argb & 0xFF;
        // The weights sum to 1000, so the result stays in 0-255. White gives 255, which is a
        // darkness weight of 0.
        return (red * 299 + green * 587 + blue * 114) / 1000;
    }
}
