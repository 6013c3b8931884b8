/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had): a table model
 * over a list of maps, one column per key (or CustomColumn).
 */
package it.tnx.commons.table;

import java.util.List;
import java.util.Map;
import javax.swing.table.AbstractTableModel;

public class ListMapTableModel extends AbstractTableModel {

    private final List<Map> list;
    private final List columns;

    public ListMapTableModel(List list, List columns) {
        this.list = list;
        this.columns = columns;
    }

    public List<Map> getList() {
        return list;
    }

    public void addRow(Map row) {
        list.add(row);
        fireTableRowsInserted(list.size() - 1, list.size() - 1);
    }

    @Override
    public int getRowCount() {
        return list.size();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int c) {
        return columns.get(c).toString();
    }

    @Override
    public Object getValueAt(int r, int c) {
        return columns.get(c) instanceof CustomColumn ? null : list.get(r).get(getColumnName(c));
    }

    @Override
    public void setValueAt(Object value, int r, int c) {
        list.get(r).put(getColumnName(c), value);
        fireTableCellUpdated(r, c);
    }

    @Override
    public boolean isCellEditable(int r, int c) {
        return true;
    }
}
