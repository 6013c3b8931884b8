/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had): cell editors.
 */
package it.tnx.commons.table;

import it.tnx.commons.cu;
import java.awt.Component;
import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class EditorUtils {

    /**
     * Edits a number; the text may use the Italian decimal comma, and blank gives null.
     */
    public static class NumberEditor extends DefaultCellEditor {

        public NumberEditor() {
            super(new JTextField());
            ((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
        }

        @Override
        public Object getCellEditorValue() {
            return cu.d(super.getCellEditorValue());
        }
    }

    /**
     * Clicking the cell deletes its row from the ListMapTableModel.
     */
    public static class EliminaEditor extends AbstractCellEditor implements TableCellEditor {

        @Override
        public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, final int row, int column) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    cancelCellEditing();
                    ListMapTableModel model = (ListMapTableModel) table.getModel();
                    int r = table.convertRowIndexToModel(row);
                    model.getList().remove(r);
                    model.fireTableRowsDeleted(r, r);
                }
            });
            return new JLabel("elimina");
        }

        @Override
        public Object getCellEditorValue() {
            return null;
        }
    }
}
