/*
 * Lists recurring documents, or their templates when built with modelli true, in a read-only
 * table, and opens JInternalFrameDocRicorrente from its buttons. The constructor picks the columns
 * for the mode, installs renderers and headers, hides the button that does not apply and loads the
 * rows through dbRefresh. dbRefresh rebuilds the shared righe list that righe_model wraps, and
 * fireTableDataChanged makes the table follow it. Every button except Nuovo and Aggiorna first
 * gets the selected id through getSelezionato. It then either opens the editor through apri or,
 * for Elimina, deletes from the table getNomeTab names and reloads.
 */
package calrerel;

import gestioneFatture.main;

import it.tnx.Db;
import it.tnx.commons.SwingUtils;
import it.tnx.commons.cu;
import it.tnx.commons.dbu;
import it.tnx.commons.table.ListMapTableModel;
import it.tnx.commons.table.RendererUtils;

import java.awt.Component;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import tnxbeans.tnxDbPanel;

/**
 * The list of the recurring documents, or of the templates when modelli is true, from which the
 * editor is opened in each of its modes.
 */
public class JInternalFrameElencoDocRicorrenti extends javax.swing.JInternalFrame {

    /**
     * Set once in the constructor, before any query. It picks the table in getNomeTab and the SQL
     * in dbRefresh, and Nuovo and Modifica pass it on to the editor.
     */
    boolean modelli = false;
    /**
     * Row maps from dbRefresh, keyed by the select's column labels. righe_model holds this same
     * list, so it is only ever cleared and refilled, never replaced.
     */
    List<Map> righe = new ArrayList();
    ListMapTableModel righe_model = null;

    /** Creates new form JInternalFrameElencoDocRicorrenti */
    public JInternalFrameElencoDocRicorrenti(boolean modelli) {
        this.modelli = modelli;
        initComponents();

        // The column names are the map keys the model reads, so they must match the aliases
        // selected in dbRefresh. ragione_sociale and data_ultima_scadenza exist only in the
        // non-template query, which is why they are added conditionally.
        List columns = new ArrayList();
        columns.add("id");
        columns.add("descrizione");
        if (!modelli) {
            columns.add("ragione_sociale");
        }
        columns.add("tipo_doc");
        columns.add("data_inizio");
        columns.add("ricorrenza");
        columns.add("termine");
        if (!modelli) {
            columns.add("data_ultima_scadenza");
        }
        // No cell can be edited here; changes go through the editor opened by apri.
        righe_model = new ListMapTableModel(righe, columns) {
            @Override
            public boolean isCellEditable(int r, int c) {
                return false;
            }
        };
        tab_righe.setModel(righe_model);

        // Each column is looked up by its model name before its header text is replaced below. The
        // ragione_sociale and data_ultima_scadenza lookups in the else branch follow the same
        // order.
        tab_righe.getColumn("id").setPreferredWidth(30);
        tab_righe.getColumn("descrizione").setPreferredWidth(200);
        tab_righe.getColumn("data_inizio").setCellRenderer(new RendererUtils.DateRenderer(new SimpleDateFormat("dd/MM/yyyy")));
        // tipo_doc holds a code, and the cell shows whatever Db.getDescTipoDoc returns for it. The
        // row map keeps the raw code.
        tab_righe.getColumn("tipo_doc").setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel lab = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                lab.setText(Db.getDescTipoDoc(cu.s(value)));
                return lab;
            }
        });
        tab_righe.getColumn("id").setHeaderValue("ID");
        tab_righe.getColumn("descrizione").setHeaderValue("Descrizione");
        tab_righe.getColumn("tipo_doc").setHeaderValue("Tipo Doc.");
        tab_righe.getColumn("data_inizio").setHeaderValue("Prima data");
        tab_righe.getColumn("ricorrenza").setHeaderValue("Ricorrenza");
        tab_righe.getColumn("termine").setHeaderValue("Termina");
        // Rinnova applies only to recurring documents, and Nuovo documento dal modello applies
        // only to templates, so each mode hides the other's button.
        if (modelli) {
            setTitle("Modelli di documenti ricorrenti");
            rinnova.setVisible(false);
        } else {
            tab_righe.getColumn("ragione_sociale").setHeaderValue("Cliente/Fornitore");
            tab_righe.getColumn("data_ultima_scadenza").setCellRenderer(new RendererUtils.DateRenderer(new SimpleDateFormat("dd/MM/yyyy")));
            tab_righe.getColumn("data_ultima_scadenza").setHeaderValue("Ultima scadenza");
            nuovo_da_modello.setVisible(false);
        }

        // A failed first load is shown in a message, and the frame is still built, with an empty
        // table.
        try {
            dbRefresh();
        } catch (Exception e) {
            SwingUtils.showExceptionMessage(this, e);
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pulsanti = new javax.swing.JPanel();
        nuovo = new javax.swing.JButton();
        modifica = new javax.swing.JButton();
        nuovo_da_modello = new javax.swing.JButton();
        rinnova = new javax.swing.JButton();
        elimina = new javax.swing.JButton();
        aggiorna = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        tab_righe = new it.tnx.gui.JXTableSs();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Documenti ricorrenti");

        pulsanti.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        nuovo.setText("Nuovo");
        nuovo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nuovoActionPerformed(evt);
            }
        });
        pulsanti.add(nuovo);

        modifica.setText("Modifica");
        modifica.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                modificaActionPerformed(evt);
            }
        });
        pulsanti.add(modifica);

        nuovo_da_modello.setText("Nuovo documento dal modello");
        nuovo_da_modello.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nuovo_da_modelloActionPerformed(evt);
            }
        });
        pulsanti.add(nuovo_da_modello);

        rinnova.setText("Rinnova");
        rinnova.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rinnovaActionPerformed(evt);
            }
        });
        pulsanti.add(rinnova);

        elimina.setText("Elimina");
        elimina.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                eliminaActionPerformed(evt);
            }
        });
        pulsanti.add(elimina);

        // Loads /calrerel/res/refresh.png from the classpath through Main.mygetIcon.
        aggiorna.setIcon(Main.mygetIcon("refresh"));
        aggiorna.setText("Aggiorna");
        aggiorna.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aggiornaActionPerformed(evt);
            }
        });
        pulsanti.add(aggiorna);

        getContentPane().add(pulsanti, java.awt.BorderLayout.NORTH);

        tab_righe.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tab_righeMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(tab_righe);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // A fixed size rather than pack, and Main.apriElenco passes this width and height to
        // openFrame.
        setSize(900, 450);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Insert mode with no id. In the template list, modelli tells the editor it is creating a
     * template.
     */
    private void nuovoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nuovoActionPerformed
        apri(tnxDbPanel.DB_INSERIMENTO, null, modelli, null);
    }//GEN-LAST:event_nuovoActionPerformed

    private void modificaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_modificaActionPerformed
        Integer id = getSelezionato();
        if (id != null) {
            apri(tnxDbPanel.DB_MODIFICA, id, modelli, null);
        }
    }//GEN-LAST:event_modificaActionPerformed

    /**
     * Starts a new recurring document (modello false) and passes the selected row's id as
     * id_modello. The button is visible only in the template list, so the id is a template id.
     */
    private void nuovo_da_modelloActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nuovo_da_modelloActionPerformed
        Integer id_modello = getSelezionato();
        if (id_modello != null) {
            apri(tnxDbPanel.DB_INSERIMENTO, null, false, id_modello);
        }
    }//GEN-LAST:event_nuovo_da_modelloActionPerformed

    /**
     * A copy of the selected recurring document one period on, linked to it.
     */
    private void rinnovaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rinnovaActionPerformed
        Integer id = getSelezionato();
        if (id != null) {
            // Insert mode, but with the selected document's id where Nuovo passes null. The button
            // is hidden in the template list, so the id always comes from doc_ricorrenti.
            apri(tnxDbPanel.DB_INSERIMENTO, id, false, null);
        }
    }//GEN-LAST:event_rinnovaActionPerformed

    /**
     * The foreign keys delete the rows and the due dates with it.
     */
    private void eliminaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_eliminaActionPerformed
        Integer id = getSelezionato();
        // With no selection it returns at once, because getSelezionato has already asked for one.
        // The question names the kind of record and its id, and any answer but yes cancels.
        if (id == null || !SwingUtils.showYesNoMessage(this, "Sicuro di eliminare il " + (modelli ? "modello" : "documento ricorrente") + " " + id + " ?")) {
            return;
        }
        // The table name comes from getNomeTab and the id is bound as a parameter. The list
        // reloads only after the delete succeeds, and a failure in either the delete or the reload
        // ends in the same message.
        try (PreparedStatement ps = Db.getConn().prepareStatement("delete from " + getNomeTab() + " where id = ?")) {
            ps.setInt(1, id);
            ps.executeUpdate();
            dbRefresh();
        } catch (Exception e) {
            SwingUtils.showExceptionMessage(this, e);
        }
    }//GEN-LAST:event_eliminaActionPerformed

    private void aggiornaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_aggiornaActionPerformed
        try {
            dbRefresh();
        } catch (Exception e) {
            SwingUtils.showExceptionMessage(this, e);
        }
    }//GEN-LAST:event_aggiornaActionPerformed

    private void tab_righeMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tab_righeMouseClicked
        // Two or more clicks act like Modifica. That handler ignores its event, so null is passed.
        if (evt.getClickCount() >= 2) {
            modificaActionPerformed(null);
        }
    }//GEN-LAST:event_tab_righeMouseClicked

    /**
     * Only the delete uses this method. dbRefresh writes the same two table names into its own
     * SQL, so renaming a table means changing both.
     */
    private String getNomeTab() {
        return modelli ? "doc_ricorrenti_modelli" : "doc_ricorrenti";
    }

    /**
     * The id of the selected row; without a selection it asks for one and gives null.
     */
    private Integer getSelezionato() {
        // Without a selection the user is told, and callers get null, which each of them treats as
        // nothing to do.
        if (tab_righe.getSelectedRow() < 0) {
            SwingUtils.showInfoMessage(this, "Seleziona una riga");
            return null;
        }
        // The view row is converted to a model row because the table can be sorted while righe
        // stays in query order. For example, with the view sorted by descrizione, view row 0 may
        // be righe index 4.
        return cu.i(righe.get(tab_righe.convertRowIndexToModel(tab_righe.getSelectedRow())).get("id"));
    }

    /**
     * Opens the editor with come as the tnxDbPanel mode, plus the record id, the template flag and
     * a source template id. The wait cursor covers init and is restored on both paths. If init
     * throws, the error is shown and no frame opens; otherwise the frame is packed and opened at
     * its packed size.
     */
    private void apri(String come, Integer id, boolean modello, Integer id_modello) {
        SwingUtils.mouse_wait(this);
        JInternalFrameDocRicorrente frm = new JInternalFrameDocRicorrente();
        try {
            frm.init(come, id, modello, id_modello);
        } catch (Exception ex) {
            SwingUtils.showExceptionMessage(this, ex);
            SwingUtils.mouse_def(this);
            return;
        }
        frm.pack();
        main.getPadre().openFrame(frm, frm.getWidth(), frm.getHeight());
        SwingUtils.mouse_def(this);
    }

    public void dbRefresh() throws Exception {
        // ricorrenza reads e.g. 'ogni 2 mesi' for numero_ricorrenza 2 and tipo_ricorrenza 'M', and
        // any tipo other than 'S' or 'M' becomes 'anni'. termine shows data_fine as dd/mm/yyyy if
        // it is set. Otherwise it shows 'dopo N' when numero_occorrenze is above zero, and 'mai'
        // when it is null or 0.
        String sql = "select d.id, d.descrizione, d.tipo_doc, d.data_inizio"
                + " , concat('ogni ', d.numero_ricorrenza, ' ', case d.tipo_ricorrenza when 'S' then 'settimane' when 'M' then 'mesi' else 'anni' end) as ricorrenza"
                + " , IF(d.data_fine is not null, DATE_FORMAT(d.data_fine, '%d/%m/%Y'), IF(ifnull(d.numero_occorrenze,0) > 0, concat('dopo ', d.numero_occorrenze), 'mai')) as termine";
        if (modelli) {
            sql += " from doc_ricorrenti_modelli d";
        } else {
            // The left join keeps documents whose id_clifor matches no clie_forn row, and their
            // ragione_sociale is null.
            sql += " , cf.ragione_sociale, d.data_ultima_scadenza"
                    + " from doc_ricorrenti d left join clie_forn cf on d.id_clifor = cf.codice";
        }
        sql += " order by d.id";
        // Cleared and refilled in place because righe_model wraps this list; the event then makes
        // the table reread it.
        righe.clear();
        righe.addAll(dbu.getListMap(Db.getConn(), sql));
        righe_model.fireTableDataChanged();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JButton aggiorna;
    /**
     * The buttons and the table are public, and the tests reach them directly, as in
     * elenco.nuovo.doClick().
     */
    public javax.swing.JButton elimina;
    private javax.swing.JScrollPane jScrollPane1;
    public javax.swing.JButton modifica;
    public javax.swing.JButton nuovo;
    public javax.swing.JButton nuovo_da_modello;
    public javax.swing.JPanel pulsanti;
    public javax.swing.JButton rinnova;
    /**
     * Declared as JXTable but created as it.tnx.gui.JXTableSs in initComponents.
     */
    public org.jdesktop.swingx.JXTable tab_righe;
    // End of variables declaration//GEN-END:variables
}
