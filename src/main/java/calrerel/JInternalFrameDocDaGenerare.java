/*
 * Lists the due dates of recurring-document templates and turns the selected ones into real
 * invoices, delivery notes or orders. Every reload goes through dbRefresh. It first has
 * generaScadenzeEventuali extend open-ended templates up to the end of the range, then reloads the
 * table rows and the id-to-number maps that the generated-document column renders from.
 * generaActionPerformed takes a database-wide lock row. For each selected due date it writes the
 * header, rows, recalculated totals, payment deadlines and stock movements, marks the due date
 * with the new document id, and finally releases the lock. init must be called after the
 * constructor, because refreshes are suppressed while loading is true.
 */
package calrerel;

import com.jidesoft.hints.AbstractListIntelliHints;

import gestioneFatture.ClienteHint;
import gestioneFatture.InvoicexEvent;
import gestioneFatture.Menu;
import gestioneFatture.Scadenze;
import gestioneFatture.Storico;
import gestioneFatture.dbDocumento;
import gestioneFatture.logic.documenti.Documento2;
import gestioneFatture.main;

import it.tnx.Db;
import it.tnx.commons.DateUtils;
import it.tnx.commons.DbUtils;
import it.tnx.commons.SwingUtils;
import it.tnx.commons.cu;
import it.tnx.commons.dbu;
import it.tnx.commons.swing.DelayedExecutor;
import it.tnx.commons.table.ListMapTableModel;
import it.tnx.commons.table.RendererUtils;
import it.tnx.invoicex.InvoicexUtil;

import java.awt.Component;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.lang.StringUtils;

import tnxbeans.tnxDbPanel;

public class JInternalFrameDocDaGenerare extends javax.swing.JInternalFrame {

    /**
     * Table model that wraps the righe list itself, so a refresh replaces the list content and
     * fires fireTableDataChanged instead of building a new model.
     */
    ListMapTableModel righe_model = null;
    /**
     * Model rows of the table, one map per due date as returned by the dbRefresh query; renderers
     * and generation index it by model row, so view row indexes must be converted first.
     */
    List<Map> righe = new ArrayList();
    /**
     * Id-to-document maps, one per document table, each entry holding serie, numero, anno and
     * data; reloaded by dbRefresh and read only by the generated-document renderer, where fatture
     * and proforma both use id_test_fatt.
     */
    HashMap id_test_fatt = null;
    HashMap id_test_fatt_acq = null;
    HashMap id_test_ddt = null;
    HashMap id_test_ddt_acq = null;
    HashMap id_test_ordi = null;
    HashMap id_test_ordi_acq = null;
    /**
     * True until init finishes; dbRefresh and selezionaTutteOProssime return early while it is
     * set, so listeners fired while pickers and radios are being set up do not query the database.
     */
    boolean loading = true;
    /**
     * Autocomplete attached to the clifor text field; picking an entry fills
     * clifor_selezionato_ref and schedules a dbRefresh through the delayed executor.
     */
    AbstractListIntelliHints al_clifor = null;
    /**
     * Holds the customer/supplier picked from the hints, or null; filtering uses its codice, never
     * the typed text of the field.
     */
    AtomicReference<ClienteHint> clifor_selezionato_ref = new AtomicReference(null);
    /**
     * Database server time at opening or at the end of the last generation; compared with
     * ts_doc_generato, which is written with NOW() on the same server, to detect documents
     * generated by other users in the meantime.
     */
    Date time_inizio = null;
    /**
     * VAT codes keyed by codice, loaded on the first generated document and kept for the life of
     * the frame, then handed to each Documento2 to compute totals.
     */
    Map<Object, Map> iva = null;

    /**
     * Creates new form JInternalFrameDocDaGenerare
     */
    public JInternalFrameDocDaGenerare() throws Exception {
        initComponents();

        // Reads the time from the database instead of the local clock so it is directly comparable
        // with the NOW() timestamps stored at generation.
        time_inizio = cu.toDate(dbu.getObject(Db.getConn(), "select now()"));

        // Attaches intelli hints to the clifor field; the reload runs through a DelayedExecutor
        // with a delay of 50, so several quick changes can collapse into fewer reloads, and reload
        // errors are only printed.
        al_clifor = it.tnx.invoicex.InvoicexUtil.getCliforIntelliHints(clifor, this, clifor_selezionato_ref, new DelayedExecutor(new Runnable() {

            @Override
            public void run() {
                try {
                    dbRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 50), butSeleTutt);

        // Visible columns in order; each key must match an alias of the dbRefresh select, while id
        // stays only in the row maps, where generation reads it.
        List columns = new ArrayList();
        columns.add("id_doc_ricorrente");
        columns.add("descrizione");
        columns.add("ragione_sociale");
        columns.add("data");
        columns.add("numero");
        columns.add("tipo_doc");
        columns.add("id_doc_generato");

        // Makes a column named seleziona, when present, render as an editable check box; every
        // other cell is read-only, so the table is only used for row selection.
        righe_model = new ListMapTableModel(righe, columns) {
            @Override
            public Class<?> getColumnClass(int c) {
                if (c == findColumn("seleziona")) {
                    return Boolean.class;
                }
                return Object.class;
            }

            @Override
            public boolean isCellEditable(int r, int c) {
                if (c == findColumn("seleziona")) {
                    return true;
                }
                return false;
            }
        };

        tab_righe.setModel(righe_model);

        // Preferred widths only; the template id column is kept in the view, because the
        // double-click handler reads it through the view by its header.
        tab_righe.getColumn("id_doc_ricorrente").setPreferredWidth(0);
        tab_righe.getColumn("tipo_doc").setPreferredWidth(30);
        tab_righe.getColumn("descrizione").setPreferredWidth(100);
        tab_righe.getColumn("ragione_sociale").setPreferredWidth(100);
        tab_righe.getColumn("numero").setPreferredWidth(20);
        tab_righe.getColumn("id_doc_generato").setPreferredWidth(50);
        // Scheduled dates are shown as day/month/year.
        tab_righe.getColumn("data").setCellRenderer(new RendererUtils.DateRenderer(new SimpleDateFormat("dd/MM/yyyy")));
        tab_righe.getColumn("tipo_doc").setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                // Lets the default renderer apply colours and selection first, then swaps only the
                // text for the short description of the tipo_doc code.
                JLabel lab = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                String tipo_doc = cu.s(value);
                lab.setText(Db.getDescTipoDocBreve(tipo_doc));

                return lab;
            }
        });

        tab_righe.getColumn("id_doc_generato").setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                JLabel lab = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                // Reads from the model row, converting the view row, because sorting can reorder
                // view rows; rows without a generated document keep the default rendering of an
                // empty value.
                Integer id_doc_generato = cu.i(righe_model.getList().get(table.convertRowIndexToModel(row)).get("id_doc_generato"));
                if (id_doc_generato == null) {
                    return lab;
                }

                String tipo_doc = cu.s(righe_model.getList().get(table.convertRowIndexToModel(row)).get("tipo_doc"));
                String numero = "";

                Map m = null;

                // Picks the id map of the table where that document type is stored; proforma
                // shares the fattura map because generation writes it into test_fatt with
                // tipo_fattura 6.
                if (tipo_doc.equals(Db.TIPO_DOCUMENTO_DDT)) {
                    m = id_test_ddt;
                } else if (tipo_doc.equals(Db.TIPO_DOCUMENTO_DDT_ACQUISTO)) {
                    m = id_test_ddt_acq;
                } else if (tipo_doc.equals(Db.TIPO_DOCUMENTO_FATTURA)) {
                    m = id_test_fatt;
                } else if (tipo_doc.equals(Db.TIPO_FATTURA_PROFORMA)) {
                    m = id_test_fatt;
                } else if (tipo_doc.equals(Db.TIPO_DOCUMENTO_FATTURA_RICEVUTA)) {
                    m = id_test_fatt_acq;
                } else if (tipo_doc.equals(Db.TIPO_DOCUMENTO_ORDINE)) {
                    m = id_test_ordi;
                } else if (tipo_doc.equals(Db.TIPO_DOCUMENTO_ORDINE_ACQUISTO)) {
                    m = id_test_ordi_acq;
                }

                // A found entry shows serie followed by numero, e.g. serie A and numero 12 give
                // A12; an id missing from the map, such as a document outside the years the maps
                // load, shows ? with the id and type.
                m = (Map) m.get(id_doc_generato);
                if (m != null) {
                    numero = cu.s(m.get("serie")) + cu.s(m.get("numero"));
                } else {
                    numero = "? (" + id_doc_generato + " " + tipo_doc + ")";
                }

                lab.setText(numero);

                return lab;
            }
        });

        // Later lookups in butSeleDaGenerare and tab_righeMouseClicked find columns by these exact
        // header strings, so changing a header text means changing it there as well.
        tab_righe.getColumn("id_doc_ricorrente").setHeaderValue("ID Doc. Ricorr.");
        tab_righe.getColumn("descrizione").setHeaderValue("Descrizione");
        tab_righe.getColumn("tipo_doc").setHeaderValue("Tipo Doc.");
        tab_righe.getColumn("ragione_sociale").setHeaderValue("Cliente/Fornitore");
        tab_righe.getColumn("numero").setHeaderValue("Num. scad.");
        tab_righe.getColumn("data").setHeaderValue("Data scadenza");
        tab_righe.getColumn("id_doc_generato").setHeaderValue("Num. doc. generato");

        // Keeps the generate button label showing how many rows are currently selected.
        tab_righe.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                genera.setText("Genera i documenti selezionati (" + tab_righe.getSelectedRowCount() + ")");
            }
        });

    }

    /**
     * Sets the default range, puts the filter panel in the state of the chosen mode, then clears
     * loading and performs the first load, which also extends open-ended templates.
     */
    public void init(boolean prossime) {

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        // Setting a picker fires its date property listener; dbRefresh ignores it because loading
        // is still true.
        dal.setDate(cal.getTime());

        // cal still holds today minus one month, so al ends up eleven months ahead of today.
        cal.add(Calendar.YEAR, 1);
        al.setDate(cal.getTime());

        solo_da_generare.setSelected(true);

        if (prossime) {
            radio_prossime.setSelected(true);
        } else {
            radio_tutte.setSelected(true);
        }

        // Runs while loading is still true, so it only toggles enabled states; the single reload
        // happens below once the flag is cleared.
        selezionaTutteOProssime();

        loading = false;

        try {
            dbRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jXDatePicker1 = new org.jdesktop.swingx.JXDatePicker();
        buttonGroup1 = new javax.swing.ButtonGroup();
        jScrollPane1 = new javax.swing.JScrollPane();
        tab_righe = new it.tnx.gui.JXTableSs();
        jLabel1 = new javax.swing.JLabel();
        genera = new javax.swing.JButton();
        butSeleTutt = new javax.swing.JButton();
        butDeseTutt = new javax.swing.JButton();
        butRefresh = new javax.swing.JButton();
        radio_prossime = new javax.swing.JRadioButton();
        radio_tutte = new javax.swing.JRadioButton();
        panel_tutte = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        dal = new org.jdesktop.swingx.JXDatePicker();
        jLabel4 = new javax.swing.JLabel();
        al = new org.jdesktop.swingx.JXDatePicker();
        jLabel5 = new javax.swing.JLabel();
        clifor = new javax.swing.JTextField();
        solo_da_generare = new javax.swing.JCheckBox();
        lab_prossime = new javax.swing.JLabel();
        butSeleDaGenerare = new javax.swing.JButton();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Elenco Documenti da Generare");

        // Empty placeholder model; the constructor replaces it with righe_model.
        tab_righe.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Table font one point larger than the default.
        tab_righe.setFont(tab_righe.getFont().deriveFont(tab_righe.getFont().getSize()+1f));
        // A double click opens the template of the clicked row.
        tab_righe.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tab_righeMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(tab_righe);

        jLabel1.setText("Documenti da generare");

        genera.setIcon(Main.mygetIcon("gear"));
        genera.setText("Genera i selezionati");
        genera.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                generaActionPerformed(evt);
            }
        });

        butSeleTutt.setIcon(Main.mygetIcon("Select_All"));
        butSeleTutt.setText("Seleziona tutti");
        butSeleTutt.setMargin(new java.awt.Insets(2, 2, 2, 2));
        butSeleTutt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butSeleTuttActionPerformed(evt);
            }
        });

        butDeseTutt.setIcon(Main.mygetIcon("Clear_Filters"));
        butDeseTutt.setText("Deseleziona tutti");
        butDeseTutt.setMargin(new java.awt.Insets(2, 2, 2, 2));
        butDeseTutt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butDeseTuttActionPerformed(evt);
            }
        });

        butRefresh.setIcon(Main.mygetIcon("refresh"));
        butRefresh.setText("Aggiorna");
        butRefresh.setMargin(new java.awt.Insets(2, 2, 2, 2));
        butRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butRefreshActionPerformed(evt);
            }
        });

        // Both radios share buttonGroup1, so selecting one deselects the other; init then sets the
        // actual starting mode.
        buttonGroup1.add(radio_prossime);
        radio_prossime.setSelected(true);
        radio_prossime.setText("Prossime scadenze");
        radio_prossime.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radio_prossimeActionPerformed(evt);
            }
        });

        buttonGroup1.add(radio_tutte);
        radio_tutte.setText("Tutte le scadenze");
        radio_tutte.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radio_tutteActionPerformed(evt);
            }
        });

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3.setText("Dal ");

        dal.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                dalFocusLost(evt);
            }
        });
        dal.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dalActionPerformed(evt);
            }
        });
        // Date edits in the pickers arrive as a date property change, which is what triggers
        // reloads; the action and focus handlers are empty.
        dal.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                dalPropertyChange(evt);
            }
        });

        jLabel4.setText("Al ");

        al.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                alFocusLost(evt);
            }
        });
        al.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alActionPerformed(evt);
            }
        });
        al.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                alPropertyChange(evt);
            }
        });

        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel5.setText("Cliente / Fornitore");

        clifor.setColumns(30);

        solo_da_generare.setText("Solo da generare");
        solo_da_generare.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                solo_da_generareActionPerformed(evt);
            }
        });

        // panel_tutte holds the range, customer and only-to-generate filters, all of which
        // selezionaTutteOProssime enables only in the all-due-dates mode.
        org.jdesktop.layout.GroupLayout panel_tutteLayout = new org.jdesktop.layout.GroupLayout(panel_tutte);
        panel_tutte.setLayout(panel_tutteLayout);
        panel_tutteLayout.setHorizontalGroup(
            panel_tutteLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(panel_tutteLayout.createSequentialGroup()
                .addContainerGap()
                .add(panel_tutteLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(panel_tutteLayout.createSequentialGroup()
                        .add(jLabel3)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(dal, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jLabel4)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(al, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(solo_da_generare))
                    .add(panel_tutteLayout.createSequentialGroup()
                        .add(jLabel5)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(clifor)))
                .addContainerGap())
        );
        panel_tutteLayout.setVerticalGroup(
            panel_tutteLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(panel_tutteLayout.createSequentialGroup()
                .addContainerGap()
                .add(panel_tutteLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(dal, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel4)
                    .add(al, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(solo_da_generare))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(panel_tutteLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(clifor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        lab_prossime.setText("Vengono visualizzate le scadenze da generare in base ai parametri delle stesse");

        butSeleDaGenerare.setIcon(Main.mygetIcon("Select_All"));
        butSeleDaGenerare.setText("Seleziona doc. da generare");
        butSeleDaGenerare.setMargin(new java.awt.Insets(2, 2, 2, 2));
        butSeleDaGenerare.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butSeleDaGenerareActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 673, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(butSeleDaGenerare)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(butSeleTutt)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(butDeseTutt)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(butRefresh))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(genera))
                    .add(layout.createSequentialGroup()
                        .add(radio_prossime)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lab_prossime)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(radio_tutte)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(panel_tutte, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(radio_prossime)
                    .add(lab_prossime))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(panel_tutte, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(radio_tutte, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(18, 18, 18)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jLabel1)
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(butRefresh)
                        .add(butDeseTutt)
                        .add(butSeleTutt)
                        .add(butSeleDaGenerare)))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 347, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(genera)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Generates one document per selected row, in selection order, inside a lock shared by every
     * user of the same database; a failure on one row is reported and the loop continues with the
     * next one.
     */
    private void generaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_generaActionPerformed

        // Nothing selected means nothing to lock or generate.
        if (tab_righe.getSelectedRowCount() == 0) {
            SwingUtils.showInfoMessage(this, "Seleziona almeno una scadenza");
            return;
        }

        // Asks once if any selected row already has a generated document: yes proceeds with all
        // rows, including those, while no aborts before the lock is taken.
        Integer id_generato = null;
        for (int i = 0; i < tab_righe.getSelectedRowCount(); i++) {
            int r = tab_righe.getSelectedRows()[i];
            r = tab_righe.convertRowIndexToModel(r);
            id_generato = cu.i(righe.get(r).get("id_doc_generato"));
            if (id_generato != null) {
                if (SwingUtils.showYesNoMessage(this, "Ci sono alcuni documenti già generati nella selezione\nProseguendeo potrebbero essere duplicati\nContinuare ?")) {
                    break;
                } else {
                    return;
                }
            }

        }

        SwingUtils.mouse_wait(this);

        try {
            // Creates the lock table on first use; with status as primary key and every insert
            // using status 1, at most one lock row can exist at a time.
            if (!dbu.existTable(Db.getConn(), "doc_ricorrenti_running")) {

                String sql = "CREATE TABLE `doc_ricorrenti_running` (\n"
                        + "	`status` INT NOT NULL DEFAULT '0',\n"
                        + "	`utente` VARCHAR(100) NULL,\n"
                        + "	`ts` TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,\n"
                        + "	PRIMARY KEY (`status`)\n"
                        + ")\n"
                        + "COLLATE='utf8_general_ci'\n"
                        + "ENGINE=MyISAM;";

                dbu.tryExecQuery(Db.getConn(), sql);
            }
            
        } catch (Exception e) {
            // MySQL error 1050 (table already exists) means another client created it concurrently
            // and is accepted; any other error aborts before locking.
            if (((SQLException) e).getErrorCode() == 1050) {
                // ok va avanti
            }
            else {
                SwingUtils.mouse_def(this);
                SwingUtils.showExceptionMessage(this, e);
                return;
            }
        }

        try {
            // Deletes lock rows older than three minutes first, so a lock that was never released
            // stops blocking after that time.
            String sql = "delete from doc_ricorrenti_running where ts < DATE_ADD(NOW(), INTERVAL -3 MINUTE)";

            dbu.tryExecQuery(Db.getConn(), sql);

            // Taking the lock: the insert fails with a duplicate key while another status 1 row is
            // present.
            sql = "insert into doc_ricorrenti_running set status = 1, utente = " + dbu.sql(main.login);

            dbu.tryExecQuery(Db.getConn(), sql);

        } catch (Exception e) {
            // MySQL error 1062 (duplicate entry) means someone else holds the lock; the holder and
            // timestamp are read for the message, and any failure while reading them is ignored.
            if (((SQLException) e).getErrorCode() == 1062) {
                String dbg = "";
                try {
                    Map m = dbu.getListMap(Db.getConn(), "select * from doc_ricorrenti_running").get(0);
                    dbg += m.get("utente") + " alle ore " + DateUtils.formatDateTime(cu.toDate(m.get("ts")));
                } catch (Exception ee) {
                }
                SwingUtils.mouse_def(this);
                SwingUtils.showErrorMessage(this, "Impossibile continuare, generazione già in corso da " + dbg);
                return;
            }
            else {
                SwingUtils.mouse_def(this);
                SwingUtils.showExceptionMessage(this, e);
                return;
            }
        }

        try {
            // Detects generations by others since time_inizio; on no, the lock just taken is
            // deleted before returning so others are not blocked, while a query failure is shown
            // and generation goes on.
            if (dbu.containRows(Db.getConn(), "select id from doc_ricorrenti_scadenze where ts_doc_generato > " + dbu.sql(this.time_inizio))) {
                if (!SwingUtils.showYesNoMessage(this, "Un altro utente ha generato alcuni documenti mentre avevi questa finestra aperta\nSicuro di continuare ?")) {
                    // rilascia il blocco di generazione prima di uscire
                    try {
                        dbu.tryExecQuery(Db.getConn(), "delete from doc_ricorrenti_running");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    SwingUtils.mouse_def(this);
                    return;
                }
            }
        } catch (Exception e) {
            SwingUtils.showExceptionMessage(this, e);
        }

        // Reads the selection on each pass and converts to the model index because righe is in
        // model order.
        for (int i = 0; i < tab_righe.getSelectedRowCount(); i++) {

            int r = tab_righe.getSelectedRows()[i];

            r = tab_righe.convertRowIndexToModel(r);

            // id is the key of the due-date row in doc_ricorrenti_scadenze, selected by dbRefresh
            // but not shown as a column.
            Integer id_doc_ricorrente = cu.i(righe.get(r).get("id_doc_ricorrente"));
            Integer id_scadenza = cu.i(righe.get(r).get("id"));

            try {

                // Loads the template header, its rows ordered by riga then id, and the due date;
                // get(0) throws if the template or due date no longer exists, which lands in the
                // catch below and skips the row.
                Map doc = dbu.getListMap(Db.getConn(), "select * from doc_ricorrenti where id = " + dbu.sql(id_doc_ricorrente)).get(0);

                // This local righe shadows the table field of the same name for the rest of the
                // try block.
                List<Map> righe = dbu.getListMap(Db.getConn(), "select * from doc_ricorrenti_righe where id_padre = " + dbu.sql(id_doc_ricorrente) + " order by riga, id");

                Map sca = dbu.getListMap(Db.getConn(), "select * from doc_ricorrenti_scadenze where id = " + dbu.sql(id_scadenza)).get(0);

                // Header and row table names are both derived from the template tipo_doc.
                String nome_tab = InvoicexUtil.getTabTestateFromTipoDoc(cu.s(doc.get("tipo_doc")));

                String nome_tab_righe = InvoicexUtil.getTabRigheFromTabTestate(nome_tab);

                String serie = cu.s(doc.get("serie_numerazione"));

                Date data = cu.toDate(sca.get("data"));

                // data_doc C dates the document today; otherwise it takes the due date, and the
                // year used for numbering comes from this date.
                if (cu.s(doc.get("data_doc")).equalsIgnoreCase("C")) {
                    data = new Date();
                }

                String where_agg = "";

                // In test_fatt, rows with tipo_fattura 7, with NULL counted as 1, are not included
                // in the number count.
                if (nome_tab.equalsIgnoreCase("test_fatt")) {
                    where_agg += " and IFNULL(tipo_fattura,1) != 7";
                }

                // Next number is the highest number of the same serie and year plus one, e.g. a
                // maximum of 41 gives 42; it is read again for each row, so documents created
                // earlier in this loop are counted.
                Integer numero = cu.i0(dbu.getObject(Db.getConn(), "select max(numero) from " + nome_tab + " where serie = " + dbu.sql(serie) + " and anno = " + DateUtils.getYear(data) + where_agg)) + 1;

                Map t = new HashMap();

                t.put("serie", serie);
                t.put("numero", numero);
                t.put("anno", DateUtils.getYear(data));
                // Purchase tables take the clifor as fornitore, with a destination id except in
                // test_fatt_acquisto; other tables take it as cliente with
                // id_cliente_destinazione.
                if (nome_tab.endsWith("_acquisto")) {
                    t.put("fornitore", doc.get("id_clifor"));
                    if (!nome_tab.equals("test_fatt_acquisto"))
                    {
                        t.put("id_fornitore_destinazione", doc.get("id_dest_diversa"));
                    }

                } else {
                    t.put("cliente", doc.get("id_clifor"));
                    t.put("id_cliente_destinazione", doc.get("id_dest_diversa"));
                }

                // Copies the alternate destination's address fields into the header, except for
                // purchase invoices; a lookup failure is only printed and the document is created
                // without them.
                if (!nome_tab.equals("test_fatt_acquisto"))
                {
                    if (doc.get("id_dest_diversa") != null) {

                        try {
                            Map mdd = dbu.getMap(Db.getConn(), "select * from clie_forn_dest where id = " + dbu.sql(doc.get("id_dest_diversa")));
                            if (mdd != null) {
                                t.put("dest_ragione_sociale", mdd.get("ragione_sociale"));
                                t.put("dest_indirizzo", mdd.get("indirizzo"));
                                t.put("dest_cap", mdd.get("cap"));
                                t.put("dest_localita", mdd.get("localita"));
                                t.put("dest_provincia", mdd.get("provincia"));
                                t.put("dest_telefono", mdd.get("telefono"));
                                t.put("dest_cellulare", mdd.get("cellulare"));
                                t.put("dest_paese", mdd.get("paese"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Bank details come from the current customer/supplier record matched on codice,
                // not from the template; if none is found mclifor stays null and the e-invoicing
                // record below is skipped.
                List<Map> clifor = dbu.getListMap(Db.getConn(), "select * from clie_forn where codice = " + dbu.sql(doc.get("id_clifor")));
                Map mclifor = null;
                if (clifor != null && clifor.size() > 0) {

                    mclifor = clifor.get(0);

                    t.put("banca_abi", mclifor.get("banca_abi"));
                    t.put("banca_cab", mclifor.get("banca_cab"));
                    t.put("banca_cc", mclifor.get("banca_cc"));
                    t.put("banca_iban", mclifor.get("banca_cc_iban"));
                }

                t.put("data", data);
                t.put("pagamento", doc.get("tipo_pagamento"));
                t.put("giorno_pagamento", doc.get("giorno_pagamento"));
                t.put("note", doc.get("note"));
                t.put("note_pagamento", doc.get("note_pagamento"));

                // test_fatt gets tipo_fattura 6 for a proforma template and 1 otherwise;
                // test_fatt_acquisto always gets 7.
                if (nome_tab.equals("test_fatt")) {

                    if (cu.s(doc.get("tipo_doc")).equals(Db.TIPO_FATTURA_PROFORMA)) {
                        t.put("tipo_fattura", 6);
                    } else {
                        t.put("tipo_fattura", 1);
                    }
                } else if (nome_tab.equals("test_fatt_acquisto")) {
                    t.put("tipo_fattura", 7);
                }

                t.put("prezzi_ivati", doc.get("prezzi_ivati"));

                // Purchase invoices use the column names imponibile, iva and importo; these
                // template totals are overwritten once the rows are inserted.
                if (nome_tab.equals("test_fatt_acquisto")) {
                    t.put("imponibile", doc.get("totale_imponibile"));
                    t.put("iva", doc.get("totale_iva"));
                    t.put("importo", doc.get("totale"));
                } else {
                    t.put("totale_imponibile", doc.get("totale_imponibile"));
                    t.put("totale_iva", doc.get("totale_iva"));
                    t.put("totale", doc.get("totale"));
                }

                if (nome_tab.equals("test_fatt")) {
                    t.put("totale_da_pagare", doc.get("totale_da_pagare_finale"));
                }
                t.put("totale_da_pagare_finale", doc.get("totale_da_pagare_finale"));

                t.put("sconto1", doc.get("sconto1"));
                t.put("sconto2", doc.get("sconto2"));
                t.put("sconto3", doc.get("sconto3"));
                t.put("spese_incasso", doc.get("spese_incasso"));
                t.put("spese_trasporto", doc.get("spese_trasporto"));

                // Warehouse comes from the depositi/predefinito entry of the local configuration,
                // defaulting to 0 when missing.
                String dep_pred = main.fileIni.getValue("depositi", "predefinito", "0");
                t.put("deposito", dep_pred);

                String sql = "insert into " + nome_tab + " set " + dbu.prepareSqlFromMap(t);

                dbu.tryExecQuery(Db.getConn(), sql);

                // LAST_INSERT_ID is per connection, so it is read on the same connection right
                // after the header insert, before any other insert.
                Integer id_doc_generato = cu.i(dbu.getObject(Db.getConn(), "select LAST_INSERT_ID()"));

                // For sales invoices with a known customer, adds the e-invoicing record; a
                // customer not flagged as PA with no destination code but a PEC address gets the
                // fixed seven-zero code instead.
                if (nome_tab.equalsIgnoreCase("test_fatt") && mclifor != null) {

                    Boolean flag_pa = cu.toBoolean(mclifor.get("xmlpa_flag_pa"));
                    String dt_codice_destinatario = cu.s(mclifor.get("xmlpa_codice_dest"));
                    String dt_pec_dest = cu.s(mclifor.get("email_pec"));
                    if (!flag_pa) {
                        if (StringUtils.isBlank(dt_codice_destinatario)) {
                            if (StringUtils.isNotBlank(dt_pec_dest)) {
                                dt_codice_destinatario = "0000000";
                            }
                        }
                    }

                    sql = "insert into test_fatt_xmlpa set "
                            + "id_fattura = " + id_doc_generato
                            + ", split_payment = " + dbu.sql(mclifor.get("split_payment"))
                            + ", dt_codice_ufficio = " + dbu.sql(mclifor.get("xmlpa_codice_ufficio"))
                            + ", dt_codice_dest = " + dbu.sql(dt_codice_destinatario)
                            + ", cp_rif_amministrazione = " + dbu.sql(mclifor.get("xmlpa_riferimento"))
                            + ", dt_pec_dest = " + dbu.sql(dt_pec_dest)
                            + ", flag_pa = " + dbu.sql(mclifor.get("xmlpa_flag_pa"));

                    System.out.println("sql = " + sql);

                    DbUtils.tryExecQuery(gestioneFatture.Db.getConn(), sql);

                }

                // Marks the due date as generated right after the header insert; ts_doc_generato
                // is what the other-user check compares against time_inizio.
                sql = "update doc_ricorrenti_scadenze "
                        + " set id_doc_generato = " + dbu.sql(id_doc_generato)
                        + " , ts_doc_generato = NOW() "
                        + " where id = " + dbu.sql(id_scadenza);

                dbu.tryExecQuery(Db.getConn(), sql);

                /* RIGHE */
                {
                    // Rows are numbered from 1 in template order, so template riga values are not
                    // kept; every row repeats the header serie, numero, anno and id_padre.
                    int riga = 0;
                    List<Map> righedoc2 = new ArrayList();
                    for (Map rd : righe) {
                        riga++;

                        Map rn = new HashMap();

                        rn.put("serie", serie);
                        rn.put("numero", numero);
                        rn.put("anno", DateUtils.getYear(data));
                        rn.put("riga", riga);

                        rn.put("id_padre", id_doc_generato);

                        // Placeholders in the description are expanded for this due date by
                        // getDescrizioneRiga.
                        rn.put("descrizione", getDescrizioneRiga(rd, doc, sca));
                        rn.put("codice_articolo", rd.get("codice_articolo"));
                        rn.put("um", rd.get("um"));
                        rn.put("prezzo", rd.get("prezzo"));
                        rn.put("prezzo_ivato", rd.get("prezzo_ivato"));
                        rn.put("totale_ivato", rd.get("totale_ivato"));
                        rn.put("totale_imponibile", rd.get("totale_imponibile"));
                        rn.put("prezzo_netto_unitario", rd.get("prezzo_netto_unitario"));
                        rn.put("totale_imponibile_netto", rd.get("totale_imponibile_netto"));
                        rn.put("totale_iva_netto", rd.get("totale_iva_netto"));
                        rn.put("totale_ivato_netto", rd.get("totale_ivato_netto"));
                        rn.put("prezzo_ivato_netto_unitario", rd.get("prezzo_ivato_netto_unitario"));
                        rn.put("prezzo_netto_totale", rd.get("prezzo_netto_totale"));
                        rn.put("prezzo_ivato_netto_totale", rd.get("prezzo_ivato_netto_totale"));
                        rn.put("iva", rd.get("iva"));

                        rn.put("sconto1", rd.get("sconto1"));
                        rn.put("sconto2", rd.get("sconto2"));

                        rn.put("quantita", rd.get("quantita"));

                        sql = "insert into " + nome_tab_righe + " set " + dbu.prepareSqlFromMap(rn);

                        System.out.println("sql = " + sql);

                        dbu.tryExecQuery(Db.getConn(), sql);

                        // Inserted row maps are collected so Documento2 recalculates totals from
                        // exactly what was written.
                        righedoc2.add(rn);

                    }

                    // Totals are recomputed from the rows and the cached VAT table, then written
                    // back to the header, replacing the values copied from the template.
                    Documento2 doc2 = new Documento2(t, righedoc2);
                    if (iva == null) {
                        iva = dbu.getListMapMap(Db.getConn(), "select * from codici_iva order by codice", "codice");
                    }
                    doc2.iva = iva;
                    doc2.calcolaTotali();
                    Map testa = new HashMap();

                    if (nome_tab.equals("test_fatt_acquisto")) {
                        testa.put("imponibile", doc2.getTotaleImponibile());
                        testa.put("iva", doc2.getTotaleIva());
                        testa.put("importo", doc2.getTotale());
                    } else {
                        testa.put("totale_imponibile", doc2.getTotaleImponibile());
                        testa.put("totale_iva", doc2.getTotaleIva());
                        testa.put("totale", doc2.getTotale());
                    }

                    // Amount to pay, withholding and rivalsa totals are written only for invoice
                    // tables.
                    if (nome_tab.startsWith("test_fatt")) {
                        testa.put("totale_da_pagare", doc2.getTotale_da_pagare());
                        testa.put("totale_ritenuta", doc2.getTotale_ritenuta());
                        testa.put("totaleRivalsa", doc2.getTotale_rivalsa());
                    }
                    testa.put("totale_da_pagare_finale", doc2.getTotale_da_pagare_finale());

                    testa.put("totale_imponibile_pre_sconto", doc2.totaleImponibilePreSconto);
                    testa.put("totale_ivato_pre_sconto", doc2.totaleIvatoPreSconto);

                    sql = "update " + nome_tab + " set " + dbu.prepareSqlFromMap(testa) + " where id = " + id_doc_generato;
                    dbu.tryExecQuery(Db.getConn(), sql);

                }

                // Deadlines and the history entry use the sales invoice type, or the
                // received-invoice type for purchase tables; only test_fatt tables reach that
                // block.
                String dbTipoDoc = Db.TIPO_DOCUMENTO_FATTURA;
                 if (nome_tab.endsWith("_acquisto")) {
                    dbTipoDoc = Db.TIPO_DOCUMENTO_FATTURA_RICEVUTA;
                }

                /* SCADENZE FATTURA */ 
                if (nome_tab.startsWith("test_fatt")) {

                    // Payment deadlines are generated from the header just written and its
                    // tipo_pagamento; a failure writing the history entry is ignored.
                    Scadenze tempScad = new Scadenze(dbTipoDoc, id_doc_generato, cu.s(doc.get("tipo_pagamento")));

                    tempScad.generaScadenze(null, false);

                    try {
                        Storico.scrivi("Genera scadenze", dbTipoDoc + " " + serie + " " + numero + " " + DateUtils.getYear(data) + " " + doc.get("tipo_pagamento"));
                    } catch (Exception eeee) {
                    }

                }

                /* MOVIMENTI MAGAZZINO */
                if (nome_tab.startsWith("test_fatt") || nome_tab.startsWith("test_ddt")) {

                    // DDT movements are always generated; for invoices
                    // InvoicexUtil.generareMovimenti decides, its last argument telling purchase
                    // from sale, and a false result from generaMovimentiMagazzino is shown while
                    // the loop continues.
                    boolean genera = true;

                    if (nome_tab.startsWith("test_fatt")) {
                        genera = InvoicexUtil.generareMovimenti(1, this, null, true, nome_tab.endsWith("acquisto"));
                    }

                    if (genera) {
                        dbDocumento tempPrev = new dbDocumento();

                        tempPrev.serie = serie;
                        tempPrev.numero = numero;
                        tempPrev.anno = DateUtils.getYear(data);
                        tempPrev.setId(id_doc_generato);
                        tempPrev.tipoDocumento = cu.s(doc.get("tipo_doc"));
                        if (!tempPrev.generaMovimentiMagazzino()) {
                            JOptionPane.showMessageDialog(this, "Errore nella generazione dei movimenti di magazzino - " + Db.getDescTipoDoc(cu.s(doc.get("tipo_doc"))) + " " + serie + numero + "(id: " + id_doc_generato + ")", "Errore", JOptionPane.ERROR_MESSAGE);
                        }
                    }

                }

                // Notifies listeners of the new invoice with its serie, numero and year.
                if (nome_tab.startsWith("test_fatt")) {
                    InvoicexEvent event = new InvoicexEvent(this);
                    event.type = 1;
                    event.serie = serie;
                    event.numero = numero;
                    event.anno = DateUtils.getYear(data);
                    main.events.fireInvoicexEvent(event);
                }

            } catch (Exception e) {
                // Shows the error and moves on to the next selected row.
                SwingUtils.showExceptionMessage(this, e);
            }

        }

        try {
            // Releases the lock regardless of how the individual rows went.
            String sql = "delete from doc_ricorrenti_running";

            dbu.tryExecQuery(Db.getConn(), sql);
        } catch (Exception e) {
            System.out.println(((SQLException)e).getErrorCode());
            e.printStackTrace();
        }
        
        
        try {
            // Moves the baseline forward so the documents just generated here are not reported as
            // another user's at the next generation.
            time_inizio = cu.toDate(dbu.getObject(Db.getConn(), "select now()"));
        } catch (Exception ex) {
        }

        SwingUtils.mouse_def(this);

        SwingUtils.showInfoMessage(this, "Generazione completata");

        try {
            // The reload shows the new document numbers and, in all-due-dates mode with solo da
            // generare, hides the rows just generated.
            dbRefresh();
        } catch (Exception ex) {
            SwingUtils.showExceptionMessage(this, ex);
        }

    }//GEN-LAST:event_generaActionPerformed

    /**
     * Selects every view row; the selection listener then updates the count on the generate
     * button.
     */
    private void butSeleTuttActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_butSeleTuttActionPerformed
        ListSelectionModel sele = tab_righe.getSelectionModel();
        sele.setSelectionInterval(0, tab_righe.getRowCount() - 1);
        tab_righe.setSelectionModel(sele);
    }//GEN-LAST:event_butSeleTuttActionPerformed

    private void butDeseTuttActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_butDeseTuttActionPerformed
        ListSelectionModel sele = tab_righe.getSelectionModel();
        sele.clearSelection();
        tab_righe.setSelectionModel(sele);
    }//GEN-LAST:event_butDeseTuttActionPerformed

    private void butRefreshActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_butRefreshActionPerformed
        SwingUtils.mouse_wait(this);
        try {
            dbRefresh();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SwingUtils.mouse_def(this);
    }//GEN-LAST:event_butRefreshActionPerformed

    private void dalFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_dalFocusLost
    }//GEN-LAST:event_dalFocusLost

    private void dalActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dalActionPerformed

    }//GEN-LAST:event_dalActionPerformed

    /**
     * Reloads only on the date property, ignoring the other property changes the picker fires.
     */
    private void dalPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_dalPropertyChange
        if (evt.getPropertyName().equals("date")) {
            SwingUtils.mouse_wait(this);
            try {
                dbRefresh();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            SwingUtils.mouse_def(this);
        }
    }//GEN-LAST:event_dalPropertyChange

    private void alFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_alFocusLost

    }//GEN-LAST:event_alFocusLost

    private void alActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_alActionPerformed

    }//GEN-LAST:event_alActionPerformed

    private void alPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_alPropertyChange
        if (evt.getPropertyName().equals("date")) {
            SwingUtils.mouse_wait(this);
            try {
                dbRefresh();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            SwingUtils.mouse_def(this);
        }
    }//GEN-LAST:event_alPropertyChange

    private void radio_prossimeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radio_prossimeActionPerformed
        selezionaTutteOProssime();
    }//GEN-LAST:event_radio_prossimeActionPerformed

    private void radio_tutteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radio_tutteActionPerformed
        selezionaTutteOProssime();
    }//GEN-LAST:event_radio_tutteActionPerformed

    /**
     * Reloads at once; the flag only affects the query in all-due-dates mode.
     */
    private void solo_da_generareActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_solo_da_generareActionPerformed

        try {
            dbRefresh();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }//GEN-LAST:event_solo_da_generareActionPerformed

    /**
     * Adds to the current selection, without clearing it, every view row whose generated-document
     * id is null; getValueAt returns the raw id, not the rendered number, and the column is found
     * by its header text.
     */
    private void butSeleDaGenerareActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_butSeleDaGenerareActionPerformed

        ListSelectionModel sele = tab_righe.getSelectionModel();

        for (int i = 0; i < tab_righe.getRowCount(); i++) {

            Object id_doc = tab_righe.getValueAt(i, tab_righe.getColumnModel().getColumnIndex("Num. doc. generato"));
            System.out.println("id_doc = " + id_doc);
            if (id_doc == null) {

                sele.addSelectionInterval(i, i);

            }

        }

        tab_righe.setSelectionModel(sele);

    }//GEN-LAST:event_butSeleDaGenerareActionPerformed

    /**
     * A double click opens the template of the selected row in edit mode, or brings forward an
     * already open frame for the same id whose modello flag is false.
     */
    private void tab_righeMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tab_righeMouseClicked
        if (evt.getClickCount() >= 2) {
            // Selected view row plus header-named column, so the lookup works after sorting.
            Integer id = cu.i(tab_righe.getValueAt(tab_righe.getSelectedRow(), tab_righe.getColumnModel().getColumnIndex("ID Doc. Ricorr.")));
            List<JInternalFrame> frames = InvoicexUtil.getFrames(JInternalFrameDocRicorrente.class);
            for (JInternalFrame iframe : frames) {
                JInternalFrameDocRicorrente f = (JInternalFrameDocRicorrente) iframe;
                if (f.id != null && f.id.equals(id) && !f.modello) {
                    main.getPadre().getDesktopPane().getDesktopManager().activateFrame(f);
                    try {
                        f.setSelected(true);
                    } catch (Exception e) {
                    }
                    SwingUtils.mouse_def(this);
                    return;
                }
            }
            // A new frame is opened through the main window at its packed size; if init fails it
            // is not opened.
            SwingUtils.mouse_wait(this);
            Menu m = main.getPadre();
            JInternalFrameDocRicorrente frm = new JInternalFrameDocRicorrente();
            try {
                frm.init(tnxDbPanel.DB_MODIFICA, id, false, null);

            } catch (Exception ex) {
                SwingUtils.showExceptionMessage(this, ex);
                SwingUtils.mouse_def(this);
                return;
            }
            frm.pack();
            m.openFrame(frm, frm.getWidth(), frm.getHeight());
            SwingUtils.mouse_def(this);
        }
    }//GEN-LAST:event_tab_righeMouseClicked

    /**
     * Reload order: extend open-ended templates up to the range end, query the due dates, replace
     * the table rows, then reload the id maps used to render generated-document numbers.
     */
    private void dbRefresh() throws Exception {

        if (loading) {
            return;
        }

        Date _dal = null;
        Date _al = null;

        // Upcoming mode uses a range from three months ago to three months ahead: minus 3 months,
        // then plus 6 from there.
        if (radio_prossime.isSelected()) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -3);
            _dal = cal.getTime();
            cal.add(Calendar.MONTH, 6);
            _al = cal.getTime();
        } else {
            _dal = dal.getDate();
            _al = al.getDate();
        }

        Integer clifor = null;
        if (clifor_selezionato_ref.get() != null) {
            clifor = cu.i(clifor_selezionato_ref.get().codice);
        }

        // An empty al picker falls back to one year from today, so template extension always has
        // an end date.
        if (_al == null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, 1);
            _al = cal.getTime();
        }
        // The customer filter limits which templates get new due dates, in both modes.
        generaScadenzeEventuali(_dal, _al, clifor);

        // numero shows only the occurrence number for templates with no end date and no occurrence
        // count, otherwise number/total such as 3/12; left joins keep due dates whose template or
        // customer row is missing.
        String sql = "select s.id, s.data, s.id_doc_ricorrente, d.descrizione  , cf.ragione_sociale"
                + " , CONVERT(IF(d.data_fine is null and ifnull(numero_occorrenze,0) = 0, s.numero, concat(s.numero, '/', s.totale)), CHAR(20)) as numero"
                + " , id_doc_generato , d.tipo_doc"
                + " from doc_ricorrenti_scadenze s "
                + "   left join doc_ricorrenti d on d.id = s.id_doc_ricorrente   left join clie_forn cf on d.id_clifor = cf.codice";

        // Upcoming mode lists a due date from avvisa_entro_gg days before it until avvisa_dopo_gg
        // days after it, both defaulting to 7; with defaults, one due in 5 days is listed and one
        // due in 10 days is not. Customer and solo da generare are not applied here.
        if (radio_prossime.isSelected()) {
            sql += " where 1=1 "
                    + " and DATE_ADD(s.data, INTERVAL -IFNULL(d.avvisa_entro_gg, 7) DAY) <= now()"
                    + " and DATE_ADD(s.data, INTERVAL IFNULL(d.avvisa_dopo_gg, 7) DAY) >= now()";
        } else {
            sql += " where 1 = 1 ";
            // Reads the pickers directly, so an empty al means no upper bound on the list even
            // though template extension used one year ahead.
            if (dal.getDate() != null) {
                sql += " and s.data >= " + dbu.sql(dal.getDate());
            }
            if (al.getDate() != null) {
                sql += " and s.data <= " + dbu.sql(al.getDate());
            }
            if (clifor_selezionato_ref.get() != null) {
                sql += " and cf.codice = " + dbu.sql(clifor_selezionato_ref.get().codice);
            }
            if (solo_da_generare.isSelected()) {
                sql += " and s.id_doc_generato is null";
            }

        }
        
        // Chronological by due date, then by template.
        sql += " order by s.data, id_doc_ricorrente";

        System.out.println("sql carica righe = " + sql);

        List<Map> list_righe = dbu.getListMap(Db.getConn(), sql);

        // Replaces the content of the list the model wraps rather than the list itself, so
        // righe_model keeps pointing at it.
        righe.clear();
        righe.addAll(list_righe);

        righe_model.fireTableDataChanged();

        // Each map holds documents from a fixed minimum year onward, keyed by id; older generated
        // documents render with the ? fallback.
        id_test_ddt = dbu.getListMapMap(Db.getConn(), "select id, serie, numero, anno, data from test_ddt where anno >= 2016", "id", true);
        id_test_ddt_acq = dbu.getListMapMap(Db.getConn(), "select id, serie, numero, anno, data from test_ddt_acquisto where anno >= 2016", "id", true);

        id_test_fatt = dbu.getListMapMap(Db.getConn(), "select id, serie, numero, anno, data from test_fatt where anno >= 2016", "id", true);
        id_test_fatt_acq = dbu.getListMapMap(Db.getConn(), "select id, serie, numero, anno, data from test_fatt_acquisto where anno >= 2016", "id", true);

        id_test_ordi = dbu.getListMapMap(Db.getConn(), "select id, serie, numero, anno, data from test_ordi where anno >= 2016", "id", true);
        id_test_ordi_acq = dbu.getListMapMap(Db.getConn(), "select id, serie, numero, anno, data from test_ordi_acquisto where anno >= 2016", "id", true);
    }

    /**
     * Expands placeholders in a template row description for one due date: ##numero## becomes the
     * occurrence number, ##totale## the total or 'senza fine' for templates with neither end date
     * nor occurrence count, and ##periodo## a dal/al range.
     */
    private String getDescrizioneRiga(Map rd, Map doc, Map sca) {
        String d = cu.s(rd.get("descrizione"));
        d = StringUtils.replace(d, "##numero##", cu.s(sca.get("numero")));
        if (doc.get("data_fine") == null && cu.i0(doc.get("numero_occorrenze")) == 0) {
            d = StringUtils.replace(d, "##totale##", "'senza fine'");

        } else {
            d = StringUtils.replace(d, "##totale##", cu.s(sca.get("totale")));

        }
        String periodo = "";
        // Flag S takes the period starting at the due date; any other value takes the period
        // ending at it.
        String rif = cu.s(doc.get("flag_periodo_riferimento"));
        Date data = cu.toDate(sca.get("data"));
        Calendar cal = Calendar.getInstance();
        cal.setTime(data);
        // M, S and A step by months, weeks and years respectively, numero_ricorrenza at a time;
        // any other type leaves periodo empty. Example: M, numero_ricorrenza 3, flag S, due on the
        // 1st of a month gives from that day to the last day of the month two months later.
        if (doc.get("tipo_ricorrenza").equals("M")) {
            if (rif.equalsIgnoreCase("S")) {
                periodo = "dal " + DateUtils.formatDateIta(data);
                cal.add(Calendar.MONTH, cu.i0(doc.get("numero_ricorrenza")));
                cal.add(Calendar.DAY_OF_YEAR, -1);
                periodo += " al " + DateUtils.formatDateIta(cal.getTime());
            } else {
                // Going back the same span and then forward one day makes the period end exactly
                // on the due date without overlapping the previous one.
                cal.add(Calendar.MONTH, -cu.i0(doc.get("numero_ricorrenza")));
                cal.add(Calendar.DAY_OF_YEAR, 1);
                periodo = "dal " + DateUtils.formatDateIta(cal.getTime());
                periodo += " al " + DateUtils.formatDateIta(data);
            }
        } else if (doc.get("tipo_ricorrenza").equals("S")) {
            if (rif.equalsIgnoreCase("S")) {
                periodo = "dal " + DateUtils.formatDateIta(data);
                cal.add(Calendar.WEEK_OF_YEAR, cu.i0(doc.get("numero_ricorrenza")));
                cal.add(Calendar.DAY_OF_YEAR, -1);
                periodo += " al " + DateUtils.formatDateIta(cal.getTime());
            } else {
                cal.add(Calendar.WEEK_OF_YEAR, -cu.i0(doc.get("numero_ricorrenza")));
                cal.add(Calendar.DAY_OF_YEAR, 1);
                periodo = "dal " + DateUtils.formatDateIta(cal.getTime());
                periodo += " al " + DateUtils.formatDateIta(data);
            }
        } else if (doc.get("tipo_ricorrenza").equals("A")) {
            if (rif.equalsIgnoreCase("S")) {
                periodo = "dal " + DateUtils.formatDateIta(data);
                cal.add(Calendar.YEAR, cu.i0(doc.get("numero_ricorrenza")));
                cal.add(Calendar.DAY_OF_YEAR, -1);
                periodo += " al " + DateUtils.formatDateIta(cal.getTime());
            } else {
                cal.add(Calendar.YEAR, -cu.i0(doc.get("numero_ricorrenza")));
                cal.add(Calendar.DAY_OF_YEAR, 1);
                periodo = "dal " + DateUtils.formatDateIta(cal.getTime());
                periodo += " al " + DateUtils.formatDateIta(data);
            }
        }
        d = StringUtils.replace(d, "##periodo##", periodo);

        return d;

    }

    /**
     * Enables the filter panel only in all-due-dates mode and greys out the upcoming-mode label
     * otherwise, then reloads unless still loading.
     */
    private void selezionaTutteOProssime() {
        List<Component> comps = SwingUtils.getAllComponents(panel_tutte);
        if (radio_prossime.isSelected()) {
            lab_prossime.setEnabled(true);
            for (Component comp : comps) {
                comp.setEnabled(false);
            }
        } else {
            lab_prossime.setEnabled(false);
            for (Component comp : comps) {
                comp.setEnabled(true);
            }
        }
        if (loading) {
            return;
        }
        try {
            dbRefresh();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates missing due dates up to _al for open-ended templates, those with no data_fine and no
     * numero_occorrenze, optionally for one customer/supplier, skipping templates whose last due
     * date is already at or after _al.
     */
    private void generaScadenzeEventuali(Date _dal, Date _al, Integer clifor) throws Exception {
        // Keys of the existing due dates up to _al, each in the form template id, a bar, then the
        // date.
        List keyScadGen = dbu.getList(Db.getConn(), "select CAST(CONCAT(id_doc_ricorrente,'|',DATE(data)) AS CHAR(50))"
                + " from doc_ricorrenti_scadenze where data <= " + dbu.sql(_al) + " order by id_doc_ricorrente");

        String sql = "select * from doc_ricorrenti where data_fine is null and ifnull(numero_occorrenze,0) = 0";

        sql += " and data_inizio <= " + dbu.sql(_al);

        if (clifor != null) {
            sql += " and id_clifor = " + dbu.sql(clifor);
        }

        sql += " and data_ultima_scadenza < " + dbu.sql(_al);

        List<Map> list = dbu.getListMap(Db.getConn(), sql);

        for (Map m : list) {
            Date data_inizio = cu.toDate(m.get("data_inizio"));
            Integer numero_ricorrenza = cu.i(m.get("numero_ricorrenza"));
            String tipo_ricorrenza = cu.s(m.get("tipo_ricorrenza"));
            Boolean flag_fine_mese = cu.toBoolean(m.get("flag_fine_mese"));
            // Each template is passed with its start date, step, type and end-of-month flag, up to
            // _al, together with the key list of existing due dates.
            JInternalFrameDocRicorrente.generaScadenze(cu.i(m.get("id")), data_inizio, numero_ricorrenza, tipo_ricorrenza, null, 0, flag_fine_mese, _al, keyScadGen);
        }

    }

// <editor-fold defaultstate="collapsed" desc="Variables declaration">//GEN-BEGIN:variables
    public org.jdesktop.swingx.JXDatePicker al;
    public javax.swing.JButton butDeseTutt;
    public javax.swing.JButton butRefresh;
    public javax.swing.JButton butSeleTutt;
    public javax.swing.JButton butSeleDaGenerare;
    public javax.swing.ButtonGroup buttonGroup1;
    /**
     * Text field carrying the intelli hints; filters use the hint stored in
     * clifor_selezionato_ref, not the text typed here.
     */
    public javax.swing.JTextField clifor;
    public org.jdesktop.swingx.JXDatePicker dal;
    public javax.swing.JButton genera;
    public javax.swing.JLabel jLabel1;
    public javax.swing.JLabel jLabel3;
    public javax.swing.JLabel jLabel4;
    public javax.swing.JLabel jLabel5;
    public javax.swing.JScrollPane jScrollPane1;
    public org.jdesktop.swingx.JXDatePicker jXDatePicker1;
    public javax.swing.JLabel lab_prossime;
    public javax.swing.JPanel panel_tutte;
    public javax.swing.JRadioButton radio_prossime;
    public javax.swing.JRadioButton radio_tutte;
    public javax.swing.JCheckBox solo_da_generare;
    /**
     * Declared as JXTable but created as JXTableSs in initComponents.
     */
    public org.jdesktop.swingx.JXTable tab_righe;
    // End of variables declaration//GEN-END:variables
}
