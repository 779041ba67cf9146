/*
 * Runs FileConfigConverter on a small tree. With no arguments it must print usage naming -t and
 * -v. With -t it prints the planned renames and changes nothing. Without -t it prefixes a dot to
 * .zalvoza and .zalvoza_description names, also in subfolders, and leaves dot names and other
 * files alone.
 */
package zalvoza.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileConfigConverterTest {
    @TempDir
    Path dir;

    /**
     * Collects paths relative to dir into a sorted set, so snapshots compare equal whatever order
     * Files.walk yields.
     */
    private Set<String> tree() throws Exception {
        try (Stream<Path> files = Files.walk(dir)) {
            return files.filter(Files::isRegularFile).map(p -> dir.relativize(p).toString())
                    .collect(Collectors.toCollection(TreeSet::new));
        }
    }

    @Test
    void renamesOldNamesOnlySimulatesWithTAndReportsFailedRename() throws Exception {
        Files.createDirectories(dir.resolve("sub"));
        // A folder named .e.zalvoza occupies the rename target of the file e.zalvoza. That forces
        // the reported failure and keeps e.zalvoza where it is.
        Files.createDirectories(dir.resolve(".e.zalvoza"));
        for (String name : new String[] {"a.zalvoza", "sub/b.zalvoza_description", ".c.zalvoza", "d.txt", "e.zalvoza"}) {
            Files.createFile(dir.resolve(name));
        }
        Set<String> before = tree();
        String main = "zalvoza.tools.FileConfigConverter";

        ToolRun usage = ToolRun.run(dir.toFile(), main);
        assertTrue(usage.out.contains("[-t] [-v]"), usage.out);

        ToolRun simulated = ToolRun.run(dir.toFile(), main, "-t", "-v", ".");
        assertTrue(simulated.out.contains("a.zalvoza ==> "), simulated.out);
        assertEquals(before, tree());

        ToolRun run = ToolRun.run(dir.toFile(), main, "-v", ".");
        assertEquals(0, run.exitCode, run.err);
        assertEquals(Set.of(".a.zalvoza", "sub/.b.zalvoza_description", ".c.zalvoza", "d.txt", "e.zalvoza"), tree());
        assertTrue(run.out.contains("[ERRO] Não foi possível renomear"), run.out);
    }
}
