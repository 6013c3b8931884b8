/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * a combo of KeyValuePair items (key and label), bound by tnxDbPanel to the column dbNomeCampo
 * by key.
 */
package tnxbeans;

import it.tnx.commons.KeyValuePair;
import it.tnx.commons.cu;
import it.tnx.commons.dbu;
import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.JComboBox;

public class tnxComboField extends JComboBox {

    String dbNomeCampo = "";
    String dbDescCampo = "";
    String dbTipoCampo = "";
    boolean dbTrovaMentreScrive = false;
    boolean dbNullSeVuoto = false;
    boolean dbRiempire = true;
    boolean dbSalvare = true;
    boolean rinominaDuplicati = false;

    public void setDbNomeCampo(String nome) {
        dbNomeCampo = nome;
    }

    public void setDbDescCampo(String desc) {
        dbDescCampo = desc;
    }

    public void setDbTipoCampo(String tipo) {
        dbTipoCampo = tipo;
    }

    public void setDbTrovaMentreScrive(boolean b) {
        dbTrovaMentreScrive = b;
    }

    /**
     * An empty key is saved as NULL.
     */
    public void setDbNullSeVuoto(boolean b) {
        dbNullSeVuoto = b;
    }

    /**
     * False: dbOpen does not fill the combo.
     */
    public void setDbRiempire(boolean b) {
        dbRiempire = b;
    }

    /**
     * False: dbSave leaves the column out.
     */
    public void setDbSalvare(boolean b) {
        dbSalvare = b;
    }

    /**
     * Labels met again get " (2)", " (3)" and so on.
     */
    public void setRinominaDuplicati(boolean b) {
        rinominaDuplicati = b;
    }

    /**
     * Adds an item per record, the label from the first column and the key from the second, then
     * selects chiaveSelezionata when given.
     */
    public void dbOpenList(Connection conn, String sql, String chiaveSelezionata, boolean aggiungiVuoto) {
        if (aggiungiVuoto) {
            dbAddElement("", "");
        }
        try {
            Set<String> etichette = new HashSet<String>();
            for (Map m : (List<Map>) dbu.getListMap(conn, sql)) {
                Object[] v = m.values().toArray();
                String etichetta = cu.s(v[0]);
                for (int n = 2; rinominaDuplicati && !etichette.add(etichetta); n++) {
                    etichetta = cu.s(v[0]) + " (" + n + ")";
                }
                dbAddElement(etichetta, cu.s(v[v.length > 1 ? 1 : 0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (chiaveSelezionata != null) {
            dbTrovaKey2(chiaveSelezionata);
        }
    }

    public void dbAddElement(String etichetta, String chiave) {
        addItem(new KeyValuePair(chiave, etichetta));
    }

    public void dbClearList() {
        removeAllItems();
    }

    /**
     * Selects the item whose key has the value's text; none when there is no such item.
     */
    public void dbTrovaKey2(Object chiave) {
        for (int i = 0; i < getItemCount(); i++) {
            if (cu.s(((KeyValuePair) getItemAt(i)).key).equals(cu.s(chiave))) {
                setSelectedIndex(i);
                return;
            }
        }
        setSelectedIndex(-1);
    }

    /**
     * Selects the item with the label.
     */
    public void dbTrovaRiga(String etichetta) {
        for (int i = 0; i < getItemCount(); i++) {
            if (cu.s(getItemAt(i)).equals(etichetta)) {
                setSelectedIndex(i);
                return;
            }
        }
    }

    public Object getSelectedKey() {
        return getSelectedItem() instanceof KeyValuePair ? ((KeyValuePair) getSelectedItem()).key : null;
    }
}
