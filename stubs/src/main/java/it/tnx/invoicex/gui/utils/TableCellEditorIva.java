/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the VAT code cell editor, a combo of the codes in codici_iva.
 */
package it.tnx.invoicex.gui.utils;

import it.tnx.Db;
import it.tnx.commons.dbu;
import java.awt.Component;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class TableCellEditorIva extends DefaultCellEditor {

    public TableCellEditorIva() {
        super(new JComboBox());
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        JComboBox combo = (JComboBox) getComponent();
        try {
            combo.setModel(new DefaultComboBoxModel(dbu.getList(Db.getConn(), "select codice from codici_iva order by codice").toArray()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
}
