/*
 * Builds one viewer tab from a .properties file. The constructor loads the file, hands the loaded
 * properties to PropEditor.onSpecialSyntax, and then takes a sorted snapshot of the string keys.
 * Every row index points into that snapshot, so getKey, getValue and getDescription for one row
 * always concern the same property. getPanel shows the rows through a JTable on a PropModel of
 * this tab.
 */
package zalvoza.tools;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Aba do visualizador com as propriedades de um arquivo .properties.
 */
class PropTab {
    /**
     * Visualizador que fornece as descri&ccedil;&otilde;es.
     */
    private final PropEditor editor;
    /**
     * Propriedades do arquivo, sem as chaves de descri&ccedil;&atilde;o.
     */
    private final Properties properties = new Properties();
    /**
     * Chaves das propriedades, em ordem.
     */
    private final Vector keys;

    /**
     * @param editor visualizador.
     * @param file arquivo de propriedades.
     *
     * @throws IOException falha na leitura do arquivo.
     */
    public PropTab(PropEditor editor, File file) throws IOException {
        this.editor = editor;
        try (FileInputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        // Runs before the key snapshot, so any key this call adds to or removes from properties is
        // reflected in the rows.
        PropEditor.onSpecialSyntax(properties, true, false);
        keys = new Vector(properties.stringPropertyNames());
        // Natural String order, so db.url comes before db.user. Keys put into properties after
        // this point never become rows.
        Collections.sort(keys);
    }

    public int getCardinality() {
        return keys.size();
    }

    public String getKey(int row) {
        // A row outside 0 to getCardinality()-1 throws ArrayIndexOutOfBoundsException.
        return (String) keys.get(row);
    }

    public String getValue(int row) {
        return properties.getProperty(getKey(row));
    }

    /**
     * @return a descri&ccedil;&atilde;o da propriedade no idioma padr&atilde;o,
     * por exemplo a chave db.url@pt@description.
     */
    public String getDescription(int row) {
        String language = Locale.getDefault().getLanguage();
        // Only the language code of the default locale is used, so under pt_BR the key for db.url
        // is db.url@pt@description. The lookup goes to the editor, not to this tab's properties.
        return editor.getEditorValue(getKey(row) + "@" + language + "@description");
    }

    /**
     * @return painel com a tabela das propriedades.
     */
    public JPanel getPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(new JTable(new PropModel(this))), BorderLayout.CENTER);
        return panel;
    }
}
