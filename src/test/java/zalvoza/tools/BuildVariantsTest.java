/*
 * Runs BuildVariants in a child JVM on a missing file and a real PNG. The missing file must only
 * be reported. For a.png, two files, a_cut.png and a_uc.png, must hold GIF data of the same size,
 * with the black pixel turned gray and the transparent pixels kept.
 */
package zalvoza.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuildVariantsTest {
    @TempDir
    Path dir;

    @Test
    void variantsAreGifsWithGrayTintAndTransparencyKeptAndMissingImageSkipped() throws Exception {
        // A new ARGB image is all zero, so every pixel except (0,0) is fully transparent, and
        // (0,0) becomes opaque black.
        BufferedImage icon = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        icon.setRGB(0, 0, 0xFF000000);
        ImageIO.write(icon, "png", dir.resolve("a.png").toFile());

        ToolRun run = ToolRun.run(dir.toFile(), "zalvoza.tools.BuildVariants", "falta.png", "a.png");
        assertEquals(0, run.exitCode, run.err);
        assertTrue(run.out.contains("Erro carregando falta.png"), run.out);

        // Inclusive bounds for the blue byte at (0,0), in suffix order: exactly 153 for _cut, and
        // 123 or 124 for _uc.
        int[][] expected = {{153, 153}, {123, 124}};
        String[] suffixes = {"_cut", "_uc"};
        for (int i = 0; i < suffixes.length; i++) {
            File variant = dir.resolve("a" + suffixes[i] + ".png").toFile();
            byte[] head = Files.readAllBytes(variant.toPath());
            // The magic bytes are checked, not the extension, because the output keeps the .png
            // name.
            assertEquals("GIF8", new String(head, 0, 4, "US-ASCII"));
            BufferedImage img = ImageIO.read(variant);
            assertEquals(3, img.getWidth());
            assertEquals(2, img.getHeight());
            // (1,1) was never set, so its alpha must still be 0 after the GIF round trip.
            assertEquals(0, img.getRGB(1, 1) >>> 24, "transparente");
            int argb = img.getRGB(0, 0);
            assertEquals(0xFF, argb >>> 24);
            int gray = argb & 0xFF;
            assertTrue(gray >= expected[i][0] && gray <= expected[i][1], suffixes[i] + ": " + gray);
        }
    }
}
