/*
 * Swing viewer for property files in the directories given as --directory:<dir> arguments. The
 * constructor parses the arguments, loads each directory and, only if at least one directory
 * argument was found, opens a window. Each .properties file gets a PropTab tab, and it is also
 * loaded into the shared metaProperties, as are the .meta-properties files. After each directory
 * is loaded, every key that is not a description key is pruned from metaProperties, so
 * getEditorValue serves only descriptions.
 */
package zalvoza.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Visualizador dos arquivos de propriedades de diret&oacute;rios informados
 * na linha de comando.
 */
public class PropEditor {
    /**
     * Diret&oacute;rios a carregar.
     */
    private final Vector directories = new Vector();
    /**
     * Descri&ccedil;&otilde;es das propriedades.
     */
    private final Properties metaProperties = new Properties();
    /**
     * Janela principal.
     */
    private final JFrame mainFrame = new JFrame();
    /**
     * Uma aba por arquivo de propriedades.
     */
    private final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT);

    /**
     * Builds the window: empty panels on the north, east and west borders pad the tab pane, and
     * the close button sits between two empty panels at the bottom.
     */
    private void startDialog() {
        JButton closeButton = new JButton();
        closeButton.setText("Fechar visualização");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Both the button and closing the window end the whole JVM.
                System.exit(0);
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(new JPanel());
        buttonPanel.add(closeButton);
        buttonPanel.add(new JPanel());

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(new JPanel(), BorderLayout.EAST);
        mainPanel.add(new JPanel(), BorderLayout.WEST);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        mainPanel.add(new JPanel(), BorderLayout.NORTH);
        mainPanel.add(tabbedPane, BorderLayout.CENTER);

        mainFrame.setContentPane(mainPanel);
        mainFrame.setTitle("Visualizador de Propriedades");
        mainFrame.addWindowListener(new WindowAdapter() {  
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        Dimension dim = new Dimension(700, 600);
        mainFrame.setSize(dim);
        mainFrame.setVisible(true);
    }

    /**
     * Cria uma aba para cada arquivo .properties do diret&oacute;rio e carrega
     * as descri&ccedil;&otilde;es dos arquivos .properties e .meta-properties.
     *
     * @param dir diret&oacute;rio.
     */
    private void loadFiles(File dir) {
        // listFiles returns null for an unreadable directory. In that case, and for an empty
        // directory, the method returns before the pruning at the end.
        File[] files = dir.listFiles();
        if(files == null || files.length <= 0) {
            System.out.println("No files found!");
            return;
        }
        int len = files.length;
        for(int i = 0; i < len; i++) {
            File child = files[i];
            String name = child.getName();

            try {
                if(!child.isDirectory()) {
                    // The regex needs at least one character before the extension, so a file named
                    // just ".properties" is skipped.
                    if(name.matches(".+\\.properties$")) {
                        PropTab pTab = new PropTab(this, child);
		        // The tab title drops the extension: "server.properties" becomes "server".
		        String title = name.replaceAll("\\.properties$", "");
                        tabbedPane.add(title, pTab.getPanel());
                        // The same file also feeds metaProperties, so any description keys in it
                        // become available; its plain keys are removed by the pruning below.
                        try (FileInputStream in = new FileInputStream(child)) {
                            metaProperties.load(in);
                        }
                    } else 
                        if(name.matches(".+\\.meta-properties$")) {
                            try (FileInputStream in = new FileInputStream(child)) {
                                metaProperties.load(in);
                            }
                        }
                }
            } catch(Exception e) {
                // A failing file is reported and the loop continues with the next one.
                System.out.println("File exception:\n" + 
                    "[" + e.getMessage() + "]\n" + 
                    "File: " +name + "\n" + 
                    "Causa: " + e.getCause() + "\n\n"
                );
                e.printStackTrace();
            }
        }
        // This keeps only keys matching the description pattern: "db@url@description" stays, "url"
        // is removed. Because a later file overwrites an earlier one with the same key, the last
        // file loaded wins.
        onSpecialSyntax(metaProperties, false, true);
    }

    private void loadDirectory(String dirName) {
        System.out.println("Checking [" + dirName + "]...");
        File dir = new File(dirName);
        // A path that is not a directory is reported and skipped without stopping the other
        // directories.
        if(!dir.isDirectory()) {
            System.out.println("  + Not a directory [" + dirName + "]...");
            return;
        }
        loadFiles(dir);
    }

    /**
     * Carrega os diret&oacute;rios informados.
     *
     * @return false se nenhum diret&oacute;rio foi informado.
     */
    private boolean searchForDirectories() {
        int n = directories.size();
        // With no directory argument this returns false, and the constructor then skips the
        // window. A non-empty list returns true even when every directory is invalid.
        if(n <= 0) return false;
        System.out.println("Checking " + n + " directories...");
        for(int i = 0; i < n; i++) {
            String dir = (String) directories.get(i);
            if(dir != null)
                loadDirectory(dir);
            else
                System.out.println("Could not load a directory.");
        }
        return true;
    }

    /**
     * L&ecirc; os argumentos no formato --directory:&lt;dir&gt;.
     *
     * @param args argumentos de linha de comando.
     */
    private void parseArgs(String[] args) {
        int len = args.length;
        for(int i = 0; i < len; i++) {
            String s = args[i];
            // Any argument starting with "--directory" is taken, and only the text between the
            // first and second colon is used. For example, "--directory:/etc/app" gives
            // "/etc/app", while a path containing a colon is cut at it.
            if(s.startsWith("--directory")) {
                System.out.println("Seeking directory...");
                String[] split = s.split(":");
                if((split == null) || (split.length < 2)) {
                    System.out.println("  + Error in directory definition.");
                    continue;
                }
                String dir = split[1];
                if(dir == null) {
                    System.out.println("  + Could not seek directory argument.");
                    continue;
                }
                directories.add(dir);
            } else {
                System.out.println("  + Unrecognized parameter: " + s);
            }
        }
    }

    /**
     * Obt&eacute;m a descri&ccedil;&atilde;o de uma propriedade.
     *
     * @param key chave da descri&ccedil;&atilde;o.
     *
     * @return a descri&ccedil;&atilde;o ou um marcador com a chave, se
     * n&atilde;o houver.
     */
    public String getEditorValue(String key) {
        String val = metaProperties.getProperty(key);
        if(val == null) {
            // A missing description yields a visible placeholder, for example "???" followed by
            // spaces and "{port}" for the key port.
            return "???" + "                     " + "{" + key + "}";
        }
        return val;
    }

    /**
     * Remove das propriedades as chaves de descri&ccedil;&atilde;o
     * (&lt;...&gt;@&lt;...&gt;@description) e/ou as demais chaves.
     *
     * @param prop propriedades.
     * @param unloadSpecial remove as chaves de descri&ccedil;&atilde;o.
     * @param unloadCommon remove as demais chaves.
     */
    public static void onSpecialSyntax(Properties prop, 
                                       boolean unloadSpecial, 
                                       boolean unloadCommon) {
        Enumeration e = prop.propertyNames();
        while(e.hasMoreElements()) {
	    String key = (String) e.nextElement();
            // The pattern needs a key ending in "@description" with at least one further "@"
            // before it: "db@url@description" matches, "db@description" does not.
            if(key.matches("^.*\\@.*\\@description$")) {
                if(unloadSpecial)
                    prop.remove(key);
            } else {
                if(unloadCommon)
                    prop.remove(key);
            }
        }
    }

    /**
     * All the work runs from the constructor; nothing happens after it unless the window is
     * opened.
     */
    public PropEditor(String[] args) {
        parseArgs(args);
        if(!searchForDirectories()) return;
        startDialog();
    }

    public static void main(String[] args) {
        if((args != null) && (args.length > 0)) {
            new PropEditor(args);
        } else {
            System.out.println("No arguments found!");
        }
    }
}
