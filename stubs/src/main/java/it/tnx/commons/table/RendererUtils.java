/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had): cell renderers.
 */
package it.tnx.commons.table;

import it.tnx.commons.cu;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class RendererUtils {

    public static class DateRenderer extends DefaultTableCellRenderer {

        private final SimpleDateFormat formato;

        public DateRenderer(SimpleDateFormat formato) {
            this.formato = formato;
        }

        @Override
        protected void setValue(Object value) {
            setText(cu.toDate(value) == null ? "" : formato.format(cu.toDate(value)));
        }
    }

    /**
     * Numbers in Italian form with at least min and at most max decimals.
     */
    public static class NumberRenderer extends DefaultTableCellRenderer {

        private final DecimalFormat formato = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.ITALY));

        public NumberRenderer(int min, int max) {
            formato.setMinimumFractionDigits(min);
            formato.setMaximumFractionDigits(max);
            setHorizontalAlignment(JLabel.RIGHT);
        }

        @Override
        protected void setValue(Object value) {
            setText(cu.d(value) == null ? "" : formato.format(cu.d(value)));
        }
    }

    public static class EliminaRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            return super.getTableCellRendererComponent(table, "elimina", isSelected, hasFocus, row, column);
        }
    }
}
