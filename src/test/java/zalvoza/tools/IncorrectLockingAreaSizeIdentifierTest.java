/*
 * Serializes a project whose locking area size is an Integer into a CFG file and runs
 * IncorrectLockingAreaSizeIdentifier on it. A plain run names the project and user in stderr.
 * --fix rewrites the value as a Long, and a later check prints nothing. The second test maps
 * unusable files to exit codes.
 */
package zalvoza.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zalvoza.logic.CommonProjectInfo;
import zalvoza.logic.ProjectAttribute;

class IncorrectLockingAreaSizeIdentifierTest {
    private static final String MAIN = "zalvoza.tools.IncorrectLockingAreaSizeIdentifier";
    /**
     * Taken from the enum, so the test uses the same key the tool reads.
     */
    private static final String KEY = ProjectAttribute.LOCKING_AREA_SIZE.getAttributeKey();

    @TempDir
    Path dir;

    @Test
    void integerIsReportedAndFixedToLong() throws Exception {
        CommonProjectInfo info = new CommonProjectInfo();
        info.name = "proj1";
        info.userId = "maria";
        info.setAttribute(KEY, Integer.valueOf(1024));
        File cfg = dir.resolve("proj1.cfg").toFile();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cfg))) {
            out.writeObject(info);
        }

        ToolRun check = ToolRun.run(dir.toFile(), MAIN, cfg.getPath());
        assertTrue(check.err.contains("O projeto proj1 do usu"), check.err);
        assertTrue(check.err.contains("maria"), check.err);

        ToolRun fix = ToolRun.run(dir.toFile(), MAIN, cfg.getPath(), "--fix");
        assertEquals(0, fix.exitCode, fix.out);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cfg))) {
            // Long.valueOf(1024) equals only a Long, so an Integer 1024 left in the file fails
            // here.
            assertEquals(Long.valueOf(1024), ((CommonProjectInfo) in.readObject()).getAttribute(KEY));
        }

        ToolRun again = ToolRun.run(dir.toFile(), MAIN, cfg.getPath());
        // Empty combined output shows that the fixed file is no longer reported.
        assertEquals("", again.err + again.out);
    }

    @Test
    void unusableFilesEndWithTheirOwnCodes() throws Exception {
        Files.createFile(dir.resolve("empty.cfg"));
        Files.writeString(dir.resolve("text.cfg"), "nao e um stream de objeto");
        // A missing file, a directory, an empty file, and text that is not an object stream.
        String[] files = {"missing.cfg", ".", "empty.cfg", "text.cfg"};
        // The exit status is the code's low byte. For example, -4 & 0xFF is 252, -5 gives 251 and
        // -7 gives 249. The empty file and the text file share -7.
        int[] codes = {-4, -5, -7, -7};
        for (int i = 0; i < files.length; i++) {
            ToolRun run = ToolRun.run(dir.toFile(), MAIN, files[i]);
            assertEquals(codes[i] & 0xFF, run.exitCode, files[i] + ": " + run.out);
        }
    }
}
