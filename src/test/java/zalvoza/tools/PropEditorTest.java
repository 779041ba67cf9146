/*
 * Starts PropEditor in this JVM on two folders under the pt locale and inspects its Swing tables.
 * app.properties must appear as rows of key, value and description, sorted by key. One description
 * comes from the file itself and one from meta/app.meta-properties. meta/other.properties gets a
 * second table, where a missing description shows as ??? plus the key in braces.
 */
package zalvoza.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropEditorTest {
    @TempDir
    Path dir;

    /**
     * Depth-first walk, so tables are collected in the order the containers hold them.
     */
    private static void findTables(Component c, List<JTable> tables) {
        if (c instanceof JTable) tables.add((JTable) c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                findTables(child, tables);
            }
        }
    }

    @Test
    void tabShowsKeysValuesAndDescriptions() throws Exception {
        Path conf = Files.createDirectories(dir.resolve("conf"));
        Path meta = Files.createDirectories(dir.resolve("meta"));
        Files.writeString(conf.resolve("app.properties"),
                "db.user=sa\ndb.url=jdbc:h2:mem\ndb.url@pt@description=URL do banco\n");
        Files.writeString(meta.resolve("app.meta-properties"), "db.user@pt@description=Usuario do banco\n");
        Files.writeString(meta.resolve("other.properties"), "port=1099\n");

        Locale locale = Locale.getDefault();
        // Descriptions are looked up by language, so the default locale is forced to pt and
        // restored in finally for later tests.
        Locale.setDefault(new Locale("pt"));
        try {
            PropEditor.main(new String[] {"--directory:" + conf, "--directory:" + meta});
            Frame frame = null;
            for (Frame f : Frame.getFrames()) {
                if ("Visualizador de Propriedades".equals(f.getTitle())) frame = f;
            }
            List<JTable> tables = new ArrayList<JTable>();
            Frame window = frame;
            // Components are read on the event dispatch thread. invokeAndWait returns only after
            // the search has finished.
            SwingUtilities.invokeAndWait(() -> findTables(window, tables));
            assertEquals(2, tables.size());
            // The app.properties table: its own db.url@pt@description line is not a row, which
            // leaves 2 rows.
            JTable t = tables.get(0);
            assertEquals(2, t.getRowCount());
            String[][] rows = {{"db.url", "jdbc:h2:mem", "URL do banco"}, {"db.user", "sa", "Usuario do banco"}};
            for (int r = 0; r < rows.length; r++) {
                for (int c = 0; c < 3; c++) {
                    assertEquals(rows[r][c], t.getValueAt(r, c));
                }
            }
            // The exact padding between ??? and the braces is part of the expected text.
            assertEquals("???                     {port@pt@description}", tables.get(1).getValueAt(0, 2));
            frame.dispose();
        } finally {
            Locale.setDefault(locale);
        }
    }
}
