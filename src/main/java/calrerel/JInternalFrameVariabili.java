/*
 * Shows a fixed, read-only table of three placeholders and what each is replaced with. Nothing is
 * loaded from the database, and the window only displays.
 */
package calrerel;

/**
 * The placeholders that JInternalFrameDocDaGenerare.getDescrizioneRiga replaces in a row's
 * description when the document is generated, with what each becomes.
 */
public class JInternalFrameVariabili extends javax.swing.JInternalFrame {

    /** Creates new form JInternalFrameVariabili */
    public JInternalFrameVariabili() {
        initComponents();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        tab_variabili = new javax.swing.JTable();

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Elenco variabili");

        // The rows are literal, so the list changes only by editing them here. Column 0 is the
        // placeholder as written in a description, and column 1 explains it.
        tab_variabili.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {"##numero##", "Il numero della scadenza nella serie"},
                {"##totale##", "Il numero di scadenze in tutto, 'senza fine' se la serie non ha termine"},
                {"##periodo##", "Il periodo coperto dalla scadenza, \"dal ... al ...\", precedente o successivo alla scadenza come indica il periodo di riferimento"}
            },
            new String [] {
                "Variabile", "Viene sostituita con"
            }
        ) {
            // Read-only, since editing a row here would change nothing anywhere else.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        // The widths 100 and 600 add up to the 700 given to the scroll pane below.
        tab_variabili.getColumnModel().getColumn(0).setPreferredWidth(100);
        tab_variabili.getColumnModel().getColumn(1).setPreferredWidth(600);
        jScrollPane1.setViewportView(tab_variabili);
        jScrollPane1.setPreferredSize(new java.awt.Dimension(700, 100));

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // pack sizes the frame from the scroll pane's preferred size, so the frame opens at about
        // 700 by 100 plus its borders.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    public javax.swing.JTable tab_variabili;
    // End of variables declaration//GEN-END:variables
}
