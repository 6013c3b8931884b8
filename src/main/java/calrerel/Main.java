/*
 * Plug-in entry point for the host program. initPlugin runs the schema changes for the module
 * name, then appends a Documenti ricorrenti menu to the host window. Its items open the document
 * list, the template list and the documents-to-generate frame in the host's desktop. If the schema
 * step throws, the error is shown and no menu is added.
 */
package calrerel;

import gestioneFatture.Menu;
import it.tnx.commons.SwingUtils;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The plug-in's start: the host creates it when it loads the plug-in and calls initPlugin, which
 * brings the schema up to date and adds the plug-in's menu to the host window.
 */
public class Main {

    /**
     * The module name the schema version is recorded under.
     */
    public static final String name = "pluginDocRicorrenti";

    /**
     * Loads a PNG from /calrerel/res/ on the classpath by its bare name; for example, 'refresh'
     * gives /calrerel/res/refresh.png.
     */
    public static ImageIcon mygetIcon(String nome) {
        return new ImageIcon(Main.class.getResource("/calrerel/res/" + nome + ".png"));
    }

    public void initPlugin(final Menu padre) {
        try {
            new DbVersionChanges(name).esegui();
        } catch (Exception e) {
            SwingUtils.showExceptionMessage(padre, e);
            return;
        }

        // Added after the host's own menus, so it is the last in the bar, which is where
        // Ambiente.voce looks for it.
        JMenu menu = new JMenu("Documenti ricorrenti");

        JMenuItem elenco = new JMenuItem("Elenco documenti ricorrenti");
        elenco.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                apriElenco(padre, false);
            }
        });
        menu.add(elenco);

        JMenuItem modelli = new JMenuItem("Elenco modelli");
        modelli.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                apriElenco(padre, true);
            }
        });
        menu.add(modelli);

        JMenuItem da_generare = new JMenuItem("Documenti da generare");
        da_generare.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    // The frame is opened first and init(true) is called afterwards. An exception
                    // from either is shown over the host window.
                    JInternalFrameDocDaGenerare frm = new JInternalFrameDocDaGenerare();
                    padre.openFrame(frm, frm.getWidth(), frm.getHeight());
                    frm.init(true);
                } catch (Exception e) {
                    SwingUtils.showExceptionMessage(padre, e);
                }
            }
        });
        menu.add(da_generare);

        padre.getJMenuBar().add(menu);
        // Revalidate so that a menu bar already on screen lays out the new menu.
        padre.getJMenuBar().revalidate();
    }

    /**
     * The list frame opens at the 900 by 450 its initComponents sets.
     */
    private void apriElenco(Menu padre, boolean modelli) {
        JInternalFrameElencoDocRicorrenti frm = new JInternalFrameElencoDocRicorrenti(modelli);
        padre.openFrame(frm, frm.getWidth(), frm.getHeight());
    }
}
