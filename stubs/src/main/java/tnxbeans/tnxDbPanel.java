/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * a panel that binds the tnxTextField, tnxComboField and tnxCheckBox inside it to the columns
 * of one record of dbNomeTabella, found by its key dbChiave.
 */
package tnxbeans;

import it.tnx.commons.SwingUtils;
import it.tnx.commons.cu;
import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.JPanel;

public class tnxDbPanel extends JPanel {

    public static final String DB_INSERIMENTO = "inserimento";
    public static final String DB_MODIFICA = "modifica";

    public boolean messaggio_nuovo_manuale = false;
    public String dbNomeTabella;
    public Vector dbChiave;
    public boolean dbChiaveAutoInc = false;

    private Hashtable campiAggiuntivi = new Hashtable();
    private Map record = new HashMap();
    private final Map<String, Integer> tipi = new HashMap<String, Integer>();
    private String stato = DB_INSERIMENTO;
    private Connection conn;

    public void setCampiAggiuntivi(Hashtable campi) {
        campiAggiuntivi = campi;
    }

    /**
     * Columns saved beside the bound fields; the values are ready SQL literals.
     */
    public Hashtable getCampiAggiuntivi() {
        return campiAggiuntivi;
    }

    /**
     * Reads the query's first record and fills the bound fields with it; with no record the panel
     * knows the columns only.
     */
    public void dbOpen(Connection conn, String sql) throws Exception {
        this.conn = conn;
        record = new HashMap();
        try (Statement st = conn.createStatement(); ResultSet r = st.executeQuery(sql)) {
            ResultSetMetaData md = r.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                tipi.put(md.getColumnLabel(i), md.getColumnType(i));
            }
            if (!r.next()) {
                stato = DB_INSERIMENTO;
                return;
            }
            for (int i = 1; i <= md.getColumnCount(); i++) {
                record.put(md.getColumnLabel(i), r.getObject(i));
            }
        }
        stato = DB_MODIFICA;
        for (Component c : SwingUtils.getAllComponents(this)) {
            Object v = record.get(nomeCampo(c));
            if (c instanceof tnxTextField) {
                ((tnxTextField) c).setText(cu.s(v));
            } else if (c instanceof tnxComboField && ((tnxComboField) c).dbRiempire) {
                ((tnxComboField) c).dbTrovaKey2(v);
            } else if (c instanceof tnxCheckBox) {
                ((tnxCheckBox) c).setSelected(cu.toBoolean(v));
            }
        }
    }

    /**
     * Starts a new record and clears the bound fields.
     */
    public void dbNew() {
        record = new HashMap();
        stato = DB_INSERIMENTO;
        for (Component c : SwingUtils.getAllComponents(this)) {
            if (c instanceof tnxTextField) {
                ((tnxTextField) c).setText("");
            } else if (c instanceof tnxComboField) {
                ((tnxComboField) c).setSelectedIndex(-1);
            } else if (c instanceof tnxCheckBox) {
                ((tnxCheckBox) c).setSelected(false);
            }
        }
    }

    public Object dbGetField(String campo) {
        return record.get(campo);
    }

    private static String nomeCampo(Component c) {
        if (c instanceof tnxTextField) return ((tnxTextField) c).dbNomeCampo;
        if (c instanceof tnxComboField) return ((tnxComboField) c).dbNomeCampo;
        if (c instanceof tnxCheckBox) return ((tnxCheckBox) c).dbNomeCampo;
        return null;
    }

    private boolean testo(String campo) {
        Integer t = tipi.get(campo);
        return t == null || Arrays.asList(Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR,
                Types.LONGNVARCHAR, Types.CLOB).contains(t);
    }

    /**
     * Inserts the record, or updates it by its key, with the bound fields and campiAggiuntivi.
     * Empty becomes NULL where the column is not text. After an insert the generated key is the
     * record's key.
     */
    public boolean dbSave() throws Exception {
        StringBuilder set = new StringBuilder();
        List valori = new ArrayList();
        for (Component c : SwingUtils.getAllComponents(this)) {
            String campo = nomeCampo(c);
            if (campo == null || campo.isEmpty() || (c instanceof tnxComboField && !((tnxComboField) c).dbSalvare)) {
                continue;
            }
            Object v;
            if (c instanceof tnxCheckBox) {
                v = ((tnxCheckBox) c).isSelected() ? "S" : "N";
            } else {
                v = c instanceof tnxTextField ? ((tnxTextField) c).getText() : ((tnxComboField) c).getSelectedKey();
                boolean nullSeVuoto = !testo(campo) || (c instanceof tnxComboField && ((tnxComboField) c).dbNullSeVuoto);
                if (v != null && cu.s(v).trim().isEmpty() && nullSeVuoto) {
                    v = null;
                }
            }
            set.append(set.length() > 0 ? ", " : "").append('`').append(campo).append("` = ?");
            valori.add(v);
        }
        for (Object campo : campiAggiuntivi.keySet()) {
            set.append(set.length() > 0 ? ", " : "").append('`').append(campo).append("` = ").append(campiAggiuntivi.get(campo));
        }
        String chiave = (String) dbChiave.get(0);
        boolean inserimento = stato.equals(DB_INSERIMENTO);
        String sql = inserimento ? "insert into " + dbNomeTabella + " set " + set
                : "update " + dbNomeTabella + " set " + set + " where `" + chiave + "` = ?";
        if (!inserimento) {
            valori.add(record.get(chiave));
        }
        try (PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < valori.size(); i++) {
                ps.setObject(i + 1, valori.get(i));
            }
            ps.executeUpdate();
            if (inserimento && dbChiaveAutoInc) {
                try (ResultSet k = ps.getGeneratedKeys()) {
                    k.next();
                    record.put(chiave, cu.i(k.getObject(1)));
                }
            }
        }
        stato = DB_MODIFICA;
        return true;
    }
}
