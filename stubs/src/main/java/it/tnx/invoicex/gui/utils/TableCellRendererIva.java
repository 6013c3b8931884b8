/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the VAT code cell renderer, the code as it is.
 */
package it.tnx.invoicex.gui.utils;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TableCellRendererIva extends DefaultTableCellRenderer {

    public TableCellRendererIva(JTable table) {
    }
}
