/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * its shared state, and the launcher that plays its part: it opens the database, creating it
 * and the host's tables when missing, opens the main window and loads the plug-in.
 */
package gestioneFatture;

import it.tnx.commons.cu;
import it.tnx.commons.dbu;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.swing.SwingUtilities;

public class main {

    public static String login = null;
    public static IniFile fileIni = new IniFile();
    public static InvoicexEvents events = new InvoicexEvents();
    public static List<String> pluginAttivi = new ArrayList<String>();
    public static Menu padre = null;

    public static Menu getPadre() {
        return padre;
    }

    public static Menu getPadreFrame() {
        return padre;
    }

    public static Menu getPadrePanel() {
        return padre;
    }

    /**
     * The company's base price list.
     */
    public static String getListinoBase() throws Exception {
        return cu.toString(dbu.getObject(Db.getConn(), "select listino_base from dati_azienda", false));
    }

    /**
     * Creates the database named by the settings and the host's tables when missing.
     */
    public static void preparaDatabase() throws Exception {
        try (Connection c = DriverManager.getConnection(Db.getUrl(false))) {
            dbu.tryExecQuery(c, "create database if not exists `" + Db.impostazione("name", "calrerel") + "`");
        }
        try (InputStream in = main.class.getResourceAsStream("/gestioneFatture/schema.sql")) {
            for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\n")) {
                if (sql.trim().length() > 0) {
                    dbu.tryExecQuery(Db.getConn(), sql, false);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Locale.setDefault(Locale.ITALY);
        preparaDatabase();
        login = System.getProperty("user.name");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                padre = new Menu();
                padre.setVisible(true);
                pluginAttivi.add(calrerel.Main.name);
                new calrerel.Main().initPlugin(padre);
            }
        });
    }
}
