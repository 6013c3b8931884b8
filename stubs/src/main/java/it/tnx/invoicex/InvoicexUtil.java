/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the host's helpers for searches, VAT, document tables and frames. The customer forms, the
 * stock-movement question and the record locks are the host's business: plain stand-ins.
 */
package it.tnx.invoicex;

import gestioneFatture.ArticoloHint;
import gestioneFatture.ClienteHint;
import gestioneFatture.main;
import it.tnx.Db;
import it.tnx.commons.SwingUtils;
import it.tnx.commons.cu;
import it.tnx.commons.swing.DelayedExecutor;
import java.awt.Component;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;
import org.apache.commons.lang.StringUtils;

public class InvoicexUtil {

    public enum CliforTipo {
        Tutti
    }

    /**
     * The first two columns of each record of the query, with each parameter.
     */
    private static List<String[]> righe(String sql, Object... valori) throws Exception {
        List<String[]> list = new ArrayList<String[]>();
        try (PreparedStatement ps = Db.getConn().prepareStatement(sql)) {
            for (int i = 0; i < valori.length; i++) {
                ps.setObject(i + 1, valori[i]);
            }
            try (ResultSet r = ps.executeQuery()) {
                while (r.next()) {
                    list.add(new String[]{r.getString(1), r.getString(r.getMetaData().getColumnCount())});
                }
            }
        }
        return list;
    }

    public static MyAbstractListIntelliHints getCliforIntelliHints(JTextField testo, Component parent, AtomicReference<ClienteHint> ref, DelayedExecutor executor, JComponent prossimo) {
        return getCliforIntelliHints(testo, parent, ref, executor, prossimo, CliforTipo.Tutti);
    }

    /**
     * Hints on customers and suppliers by name or code.
     */
    public static MyAbstractListIntelliHints getCliforIntelliHints(JTextField testo, Component parent, AtomicReference<ClienteHint> ref, DelayedExecutor executor, JComponent prossimo, CliforTipo tipo) {
        return new MyAbstractListIntelliHints(testo, ref, executor, prossimo) {
            @Override
            protected List trova(String t) throws Exception {
                List list = new ArrayList();
                for (String[] r : righe("select codice, ragione_sociale from clie_forn where ragione_sociale like ? or codice = ? order by ragione_sociale limit 50", "%" + t + "%", t)) {
                    list.add(new ClienteHint(r[0], r[1]));
                }
                return list;
            }
        };
    }

    /**
     * Hints on articles by code, description or barcode.
     */
    public static MyAbstractListIntelliHints getArticoloIntelliHints(JTextField testo, Component parent, AtomicReference<ArticoloHint> ref, DelayedExecutor executor, JComponent prossimo) {
        return new MyAbstractListIntelliHints(testo, ref, executor, prossimo) {
            @Override
            protected List trova(String t) throws Exception {
                List list = new ArrayList();
                for (String[] r : righe("select codice, descrizione from articoli where codice like ? or descrizione like ? or codice_a_barre = ? order by codice limit 50", t + "%", "%" + t + "%", t)) {
                    list.add(new ArticoloHint(r[0], r[1]));
                }
                return list;
            }
        };
    }

    /**
     * The VAT code of a row: the customer's own code, else the article's, else the company's.
     */
    public static String getIva(String articolo, String paese, String ivaStandard) {
        try {
            if (StringUtils.isNotBlank(ivaStandard)) {
                return ivaStandard;
            }
            List<String[]> art = righe("select iva from articoli where codice = ?", articolo);
            if (!art.isEmpty() && StringUtils.isNotBlank(art.get(0)[0])) {
                return art.get(0)[0];
            }
            List<String[]> az = righe("select iva_standard from dati_azienda");
            return az.isEmpty() ? null : az.get(0)[0];
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getTabTestateFromTipoDoc(String tipo) {
        if (Db.TIPO_DOCUMENTO_FATTURA.equals(tipo) || Db.TIPO_FATTURA_PROFORMA.equals(tipo)) return "test_fatt";
        if (Db.TIPO_DOCUMENTO_FATTURA_RICEVUTA.equals(tipo)) return "test_fatt_acquisto";
        if (Db.TIPO_DOCUMENTO_DDT.equals(tipo)) return "test_ddt";
        if (Db.TIPO_DOCUMENTO_DDT_ACQUISTO.equals(tipo)) return "test_ddt_acquisto";
        if (Db.TIPO_DOCUMENTO_ORDINE.equals(tipo)) return "test_ordi";
        if (Db.TIPO_DOCUMENTO_ORDINE_ACQUISTO.equals(tipo)) return "test_ordi_acquisto";
        return null;
    }

    /**
     * test_fatt gives righ_fatt, test_ddt_acquisto gives righ_ddt_acquisto.
     */
    public static String getTabRigheFromTabTestate(String tabella) {
        return "righ_" + tabella.substring("test_".length());
    }

    public static List<JInternalFrame> getFrames(Class classe) {
        List<JInternalFrame> list = new ArrayList<JInternalFrame>();
        for (JInternalFrame f : main.getPadre().getDesktopPane().getAllFrames()) {
            if (classe.isInstance(f)) {
                list.add(f);
            }
        }
        return list;
    }

    /**
     * The host asks whether an invoice moves stock; the stand-in says yes.
     */
    public static boolean generareMovimenti(int tipo, Component parent, Object documento, boolean chiedi, boolean acquisto) {
        return true;
    }

    public static void genericFormAddCliente(Component parent) {
        SwingUtils.showInfoMessage(parent, "L'anagrafica clienti è del programma principale");
    }

    public static void genericFormEditCliente(Component parent, String cliente) {
        SwingUtils.showInfoMessage(parent, "L'anagrafica clienti è del programma principale: " + cu.s(cliente));
    }

    public static void removeLock(String tabella, Integer id, Component parent) {
    }
}
