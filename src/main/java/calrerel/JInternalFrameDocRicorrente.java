/*
 * Edits one recurring document definition, or a template of one when modello is set, as a header
 * form bound to the tnxDbPanel dati plus a table of rows kept in the righe list. The constructor
 * builds the combo models, a row table model that keeps price, VAT-inclusive price and row totals
 * in step, and the customer and article search hints, then locks the frame. init must be called
 * next: it loads lists and data in a SwingWorker, either from a template, from a previous record
 * moved forward one period, or from the record being edited, and unlocks the frame when done.
 * While in_apertura is true, recalculation, notes and due-date handlers return early, and totals
 * go through a delayed executor into a Documento2 built over the testa and righe fields. Saving
 * validates the form, writes the header with extra fields, syncs rows against the righe_pre
 * snapshot, and for non-templates rebuilds due dates with the public static getScadenze and
 * generaScadenze.
 */
package calrerel;

import gestioneFatture.ArticoloHint;
import gestioneFatture.ClienteHint;
import gestioneFatture.GenericFrmTest;
import gestioneFatture.Menu;
import gestioneFatture.frmDbListSmall;
import gestioneFatture.logic.clienti.Cliente;
import gestioneFatture.logic.documenti.Documento2;
import gestioneFatture.main;

import it.tnx.Db;
import it.tnx.commons.CastUtils;
import it.tnx.commons.DateUtils;
import it.tnx.commons.DbUtils;
import it.tnx.commons.DebugFastUtils;
import it.tnx.commons.FormatUtils;
import it.tnx.commons.FxUtils;
import it.tnx.commons.KeyValuePair;
import it.tnx.commons.SwingUtils;
import it.tnx.commons.cu;
import it.tnx.commons.dbu;
import it.tnx.commons.swing.DelayedExecutor;
import it.tnx.commons.table.CustomColumn;
import it.tnx.commons.table.EditorUtils;
import it.tnx.commons.table.ListMapTableModel;
import it.tnx.commons.table.RendererUtils;
import it.tnx.gui.MyBasicArrowButton;
import it.tnx.invoicex.InvoicexUtil;
import it.tnx.invoicex.MyAbstractListIntelliHints;
import it.tnx.invoicex.gui.utils.TableCellEditorIva;
import it.tnx.invoicex.gui.utils.TableCellRendererIva;
import it.tnx.invoicex.sync.Sync;
import it.tnx.invoicex.utils.IvaCache;
import it.tnx.proto.LockableCircularBusyPainterUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.jxlayer_old.JXLayer;
import org.jdesktop.swingworker.SwingWorker;

import tnxbeans.tnxComboField;
import tnxbeans.tnxDbPanel;

/**
 * Passes itself as a GenericFrmTest to the InvoicexUtil hint and customer helpers; several of the
 * interface methods below answer with fixed null or false values rather than with this frame's
 * state.
 */
public class JInternalFrameDocRicorrente extends JInternalFrame implements GenericFrmTest {

    
    /**
     * Overlay painter for the JXLayer built at the end of the constructor: locked there, unlocked
     * at the end of the load worker's done(), locked again while the save worker runs and unlocked
     * in its done().
     */
    LockableCircularBusyPainterUI lockableUI = new LockableCircularBusyPainterUI();
    
    /**
     * Chooses between the template tables and the recurring-document tables in getNomeTab and
     * getNomeTabr, makes init disable the customer fields, and makes save skip the customer check,
     * due-date generation and predecessor linking.
     */
    public boolean modello = false; // Indica se è una definizione di modello
    /**
     * Set by init; in edit mode it is the record to load, in insert mode a non-null value is the
     * record to copy forward. After a successful save it holds the key read back from dati, used
     * as id_padre for new rows and as the owner of the due dates.
     */
    public Integer id = null; // Id del documento ricorrente che si sta modificando
    /**
     * Filled only when a new record is created as the continuation of id; saved in the
     * id_precedente column and used after saving to write id_successivo on that older record.
     */
    public Integer id_precedente = null; // Id del documento ricorrente da cui potrebbe derivare
    /**
     * Template whose header and rows seed a new, non-template record; ignored when modello is
     * true.
     */
    public Integer id_modello = null;

    MyAbstractListIntelliHints al_clifor = null;
    /**
     * Holds the customer or supplier chosen through the hints or restored on load; save
     * validation, the payment-day lookup and the destination list read it, and a null value means
     * no selection.
     */
    AtomicReference<ClienteHint> clifor_selezionato_ref = new AtomicReference<ClienteHint>(null);
    
    MyAbstractListIntelliHints al_articolo = null;
    /**
     * Article picked in the hints or from the F4 list; selezionaArticolo clears it again once the
     * row has been built.
     */
    AtomicReference<ArticoloHint> articolo_selezionato_ref = new AtomicReference<ArticoloHint>(null);
    
    /**
     * Table model over the righe list itself, so edits in the table change the same maps that
     * Documento2 totals and that save compares.
     */
    ListMapTableModel righe_model = null;
    /**
     * Rows as they were after loading, keyed by id, compared with the current rows on save to
     * produce the row changes; the empty map set for templates and copies makes every row new.
     */
    Map righe_pre = null;
    
    /**
     * Also receives the customer code under cliente, plus bank, agent and price-mode values from
     * recuperaDatiCliente.
     */
    Map testa = new HashMap(); // testata del documento usata per il calcolo dei totali
    List<Map> righe = new ArrayList<Map>();   // righe del documento
    /**
     * Customer record loaded by recuperaDatiCliente; its paese, iva_standard, codice_listino and
     * discount columns drive the VAT and price of rows added afterwards, and it is handed to
     * Documento2 before each total.
     */
    Map cliente = new HashMap();
    /**
     * Built over the testa map and righe list fields; neither field is reassigned later in this
     * class.
     */
    Documento2 doc = new Documento2(testa, righe);
    
    /**
     * True from construction until the end of the load worker's done(); the row model, its
     * listener, ricalcolaTotaliDo, aggiornaNote, calcola_ultima and controlla_termina return early
     * while it is set, so filling fields during load triggers no recalculation or prompt.
     */
    boolean in_apertura = true;
    boolean recuperando = false;

    private int delay_calcola_totali_contatore = 0;
    /**
     * Runs ricalcolaTotaliDo after a 150 ms delay when ricalcolaTotali calls update(); the same
     * executor is handed to the article hints helper.
     */
    DelayedExecutor delay_calcola_totali = new DelayedExecutor(
        new Runnable() {
            int contatore = 0;
            @Override
            public void run() {
                delay_calcola_totali_contatore++;
                System.out.println("delay_calcola_totali contatore:" + contatore);
                ricalcolaTotaliDo();
            }
        },
        150);

    /**
     * Price-list types keyed by codice, read in selezionaArticolo to see whether the customer's
     * list is a markup on another list.
     */
    Map<Object, Map> tipi_listino = null;
    /**
     * VAT codes keyed by codice, used by aggiorna_iva for percentages and passed to Documento2
     * before each total; both maps stay null until the load worker has run.
     */
    Map<Object, Map> iva = null;
    
    /**
     * Mode passed to init, compared with tnxDbPanel.DB_INSERIMENTO and DB_MODIFICA to choose how
     * data are loaded and whether aggiornaNote asks before overwriting notes.
     */
    private String come;

    /**
     * Re-entrancy guard for the prezzo and prezzo_ivato pair in the row model: while one column
     * writes the other, the nested setValueAt skips the cross calculation.
     */
    boolean setting_prezzo = false;

    /**
     * Series typed before the Proforma type was chosen; null means there is nothing to restore
     * when another type is picked.
     */
    private String oldSerie;
    
    /** Creates new form JInternalFrameDocRicorrente */
    public JInternalFrameDocRicorrente() {
        // Creates every component; the combo models and table setup below replace the placeholder
        // models set there.
        initComponents();
        
        // Prototype values fix the combo widths to fit the longest label with some margin.
        tipo_ricorrenza.setPrototypeDisplayValue("Settimanaxx");
        flag_periodo_riferimento.setPrototypeDisplayValue("Precedentexx");
        
        // The items are KeyValuePair objects; the S, M or A key, not the label, is what
        // calcola_ultima and the save code read from the selected item.
        DefaultComboBoxModel list_tipi_ricorrenza = new DefaultComboBoxModel();
        list_tipi_ricorrenza.addElement(new KeyValuePair("S", "Settimana"));
        list_tipi_ricorrenza.addElement(new KeyValuePair("M", "Mese"));
        list_tipi_ricorrenza.addElement(new KeyValuePair("A", "Anno"));
        tipo_ricorrenza.setModel(list_tipi_ricorrenza);
        
        // P or S key for the reference period; load selects it by key with dbTrovaKey2.
        DefaultComboBoxModel list_flag_periodo = new DefaultComboBoxModel();
        list_flag_periodo.addElement(new KeyValuePair("P", "Precedente"));
        list_flag_periodo.addElement(new KeyValuePair("S", "Successivo"));
        flag_periodo_riferimento.setModel(list_flag_periodo);
        
        tipo_ricorrenza.setPrototypeDisplayValue("Settimanaxx");
        flag_periodo_riferimento.setPrototypeDisplayValue("Precedentexx");
        
        
        // Keys come from Db constants and are saved as tipo_doc through the extra fields on save;
        // the Proforma label text is compared in tipo_docActionPerformed, so the two must stay
        // identical.
        DefaultComboBoxModel list_tipi_doc = new DefaultComboBoxModel();
        list_tipi_doc.addElement(new KeyValuePair(Db.TIPO_DOCUMENTO_FATTURA, "Fattura di vendita"));
        list_tipi_doc.addElement(new KeyValuePair(Db.TIPO_FATTURA_PROFORMA, "Fattura di vendita - Proforma"));
        list_tipi_doc.addElement(new KeyValuePair(Db.TIPO_DOCUMENTO_FATTURA_RICEVUTA, "Fattura di acquisto"));
        list_tipi_doc.addElement(new KeyValuePair(Db.TIPO_DOCUMENTO_DDT, "DDT di vendita"));
        list_tipi_doc.addElement(new KeyValuePair(Db.TIPO_DOCUMENTO_DDT_ACQUISTO, "DDT di acquisto"));
        list_tipi_doc.addElement(new KeyValuePair(Db.TIPO_DOCUMENTO_ORDINE, "Ordine di vendita"));
        list_tipi_doc.addElement(new KeyValuePair(Db.TIPO_DOCUMENTO_ORDINE_ACQUISTO, "Ordine di acquisto"));
        tipo_doc.setModel(list_tipi_doc);
        
        
        // S or C key, saved as data_doc through the extra fields.
        DefaultComboBoxModel list_data_doc = new DefaultComboBoxModel();
        list_data_doc.addElement(new KeyValuePair("S", "Giorno della scadenza"));
        list_data_doc.addElement(new KeyValuePair("C", "Giorno in cui si genera il documento"));
        data_doc.setModel(list_data_doc);

        // init righe
        List columns = new ArrayList();
        // Column identifiers are the row map keys; the final CustomColumn elimina holds the delete
        // button and is left out of the rows compared on save.
        columns.add("codice_articolo");
        columns.add("descrizione");
        columns.add("um");
        columns.add("quantita");
        columns.add("prezzo");
        columns.add("iva");
        columns.add("prezzo_ivato");
        columns.add("sconto1");
        columns.add("prezzo_netto_unitario");
        columns.add("totale_imponibile_netto");
        columns.add(new CustomColumn("elimina"));
        // Overrides setValueAt so that editing a cell also updates the derived price columns of
        // that row.
        righe_model =
                new ListMapTableModel(righe, columns) {
                    @Override
            public void setValueAt(Object value, int row, int column) {
                // The new value is stored first, so the recalculations below read it from the row.
                super.setValueAt(value, row, column);

                // During load the stored rows already hold their derived values.
                if (in_apertura) {
                    return;
                }

                // A price, discount or quantity change recomputes the net unit price and row total
                // in the row map; with prezzo 100, sconto1 10 and quantita 3 the row gets 90 and
                // 270, and both cells are repainted.
                if (column == findColumn("prezzo")
                        || column == findColumn("sconto1")
                        || column == findColumn("sconto2")
                        || column == findColumn("quantita")) {
                    calcolaScontoDaPercSconto(getList().get(row));
                    fireTableCellUpdated(row, findColumn("prezzo_netto_unitario"));
                    fireTableCellUpdated(row, findColumn("totale_imponibile_netto"));
                }
                
                // ricalcola prezzo ivato / prezzo al cambiare dell'altro
                if ((column == findColumn("prezzo") || column == findColumn("prezzo_ivato"))
                        && !setting_prezzo)
                {
                    // Keeps prezzo and prezzo_ivato consistent through the row's VAT code: prezzo
                    // 100 at 22 percent writes 122 into prezzo_ivato, and typing 122 into
                    // prezzo_ivato writes back 100. The nested setValueAt re-enters this method
                    // with the flag set, so it stores the value and, for prezzo, recomputes the
                    // net price, but does not bounce back.
                    setting_prezzo = true;

                    try {
                        if (column == findColumn("prezzo")) {
                            Double prezzo = cu.d0(value);
                            String iva = cu.s(getValueAt(row, findColumn("iva")));
                            Double perc = IvaCache.getPercentuale(iva);
                            Double prezzo_ivato = prezzo * ((perc + 100) / 100);
                            setValueAt(prezzo_ivato, row, findColumn("prezzo_ivato"));
                        } else if (column == findColumn("prezzo_ivato")) {
                            Double prezzo_ivato = cu.d0(value);
                            String iva = cu.s(getValueAt(row, findColumn("iva")));
                            Double perc = IvaCache.getPercentuale(iva);
                            Double prezzo = prezzo_ivato / ((perc + 100) / 100);
                            setValueAt(prezzo, row, findColumn("prezzo"));
                        }
                    } catch (Exception e) {
                        // A failed calculation is shown to the user; the flag below is reset
                        // either way.
                        SwingUtils.showExceptionMessage(JInternalFrameDocRicorrente.this, e);
                    }
                    // Reset after the try so a failed calculation cannot leave later edits without
                    // the cross calculation; the four price cells are then repainted.
                    setting_prezzo = false;
                    fireTableCellUpdated(row, findColumn("prezzo"));
                    fireTableCellUpdated(row, findColumn("prezzo_ivato"));
                    fireTableCellUpdated(row, findColumn("prezzo_netto_unitario"));
                    fireTableCellUpdated(row, findColumn("totale_imponibile_netto"));
                }
            }
                };
        // Any model change once loading is over, including edits, added rows and
        // fireTableDataChanged, schedules a totals recalculation.
        righe_model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                if (!in_apertura) {
                    ricalcolaTotali();
                }
            }
        });
        // Replaces the placeholder model from initComponents.
        tab_righe.setModel(righe_model);

        // Widths, headers, renderers and editors are looked up by the identifiers listed above, so
        // only columns created from righe_model are configured.
        if (tab_righe.getColumnModel().getColumnCount() > 0) {
            tab_righe.getColumn("codice_articolo").setPreferredWidth(90);
            tab_righe.getColumn("codice_articolo").setHeaderValue("Codice");
            tab_righe.getColumn("descrizione").setPreferredWidth(170);
            tab_righe.getColumn("descrizione").setHeaderValue("Descrizione");
            tab_righe.getColumn("um").setPreferredWidth(40);
            tab_righe.getColumn("um").setHeaderValue("u.m.");

            tab_righe.getColumn("quantita").setPreferredWidth(60);
            tab_righe.getColumn("quantita").setCellRenderer(new RendererUtils.NumberRenderer(0, 5));
            tab_righe.getColumn("quantita").setCellEditor(new EditorUtils.NumberEditor());
            tab_righe.getColumn("quantita").setHeaderValue("Quantità");
            tab_righe.getColumn("prezzo").setPreferredWidth(80);
            tab_righe.getColumn("prezzo").setCellRenderer(new RendererUtils.NumberRenderer(2, 5));
            tab_righe.getColumn("prezzo").setCellEditor(new EditorUtils.NumberEditor());
            tab_righe.getColumn("prezzo").setHeaderValue("Prezzo");


            tab_righe.getColumn("iva").setPreferredWidth(30);
            // The VAT column uses its own editor and a renderer that receives the table.
            tab_righe.getColumn("iva").setCellEditor(new TableCellEditorIva());
            tab_righe.getColumn("iva").setCellRenderer(new TableCellRendererIva(tab_righe));

            tab_righe.getColumn("prezzo_ivato").setPreferredWidth(80);
            tab_righe.getColumn("prezzo_ivato").setCellRenderer(new RendererUtils.NumberRenderer(2, 5));
            tab_righe.getColumn("prezzo_ivato").setCellEditor(new EditorUtils.NumberEditor());
            tab_righe.getColumn("prezzo_ivato").setHeaderValue("Prezzo ivato");


            tab_righe.getColumn("sconto1").setPreferredWidth(50);
            tab_righe.getColumn("sconto1").setCellRenderer(new RendererUtils.NumberRenderer(0, 5));
            tab_righe.getColumn("sconto1").setCellEditor(new EditorUtils.NumberEditor());
            tab_righe.getColumn("sconto1").setHeaderValue("Sc.1");
            tab_righe.getColumn("prezzo_netto_unitario").setPreferredWidth(50);
            tab_righe.getColumn("prezzo_netto_unitario").setCellRenderer(new RendererUtils.NumberRenderer(2, 5));
            tab_righe.getColumn("prezzo_netto_unitario").setCellEditor(new EditorUtils.NumberEditor());
            tab_righe.getColumn("prezzo_netto_unitario").setHeaderValue("Prezzo netto");
            tab_righe.getColumn("totale_imponibile_netto").setPreferredWidth(50);
            tab_righe.getColumn("totale_imponibile_netto").setCellRenderer(new RendererUtils.NumberRenderer(2, 2));
            tab_righe.getColumn("totale_imponibile_netto").setCellEditor(new EditorUtils.NumberEditor());
            tab_righe.getColumn("totale_imponibile_netto").setHeaderValue("Totale riga");

            tab_righe.getColumn("elimina").setPreferredWidth(50);
            // Renderer and editor for the per-row delete button in the elimina column.
            tab_righe.getColumn("elimina").setCellRenderer(new RendererUtils.EliminaRenderer());
            tab_righe.getColumn("elimina").setCellEditor(new EditorUtils.EliminaEditor());
            tab_righe.getColumn("elimina").setHeaderValue("");
        }

        // init intellihints
        InvoicexUtil.CliforTipo tipo = InvoicexUtil.CliforTipo.Tutti;
        // Search hints on the customer field cover every customer and supplier type (Tutti),
        // matching the sale and purchase types offered in tipo_doc; the choice lands in
        // clifor_selezionato_ref.
        al_clifor = InvoicexUtil.getCliforIntelliHints(
                ricerca_cliente,
                this,
                clifor_selezionato_ref,
                null,
                ricerca_articolo,
                tipo
                );
        // On a new selection the customer code is written into testa, or cleared when the hint is
        // null, before selezionaCliente reads it to reload customer data, destinations and totals.
        al_clifor.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("selezionato")) {
                    ClienteHint hint = clifor_selezionato_ref.get();
                    if (hint != null) {
                        testa.put("cliente", hint.codice);
                    } else {
                        testa.put("cliente", null);
                    }
                    selezionaCliente();
                }
            }
        });
        

        // Article hints write the choice into articolo_selezionato_ref and receive the delayed
        // totals executor and the rows table.
        al_articolo = InvoicexUtil.getArticoloIntelliHints(
                ricerca_articolo,
                this,
                articolo_selezionato_ref,
                delay_calcola_totali,
                tab_righe);
        al_articolo.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("selezionato")) {
                    try {
                        // A selection adds a new row for the article; a missing hint or a lookup
                        // error is only printed.
                        selezionaArticolo(articolo_selezionato_ref.get().codice);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        // Wrapping padre in a JXLayer moves it out of the content pane into the layer, which takes
        // the centre of the frame; the lock stays on until init's worker finishes, so the
        // half-filled form takes no input.
        JXLayer<JComponent> jxlayer = new JXLayer<JComponent>(padre, lockableUI);
        jxlayer.setRequestFocusEnabled(false);
        jxlayer.setFocusable(false);
        lockableUI.setLocked(true);
        add(jxlayer, BorderLayout.CENTER);
    }
    
    /**
     * Must follow the constructor. Mode pairs: modello edits a template; a non-null id_modello on
     * a non-template starts from a template; DB_MODIFICA with id edits that record; DB_INSERIMENTO
     * with id creates the record that follows id; DB_INSERIMENTO with neither gives a blank
     * record. Lists and rows load off the event thread and the form is filled in done().
     */
    public void init(String come, Integer id, boolean modello, Integer id_modello) throws Exception {
        this.modello = modello;
        this.id = id;
        this.id_modello = id_modello;
        
        this.come = come;
        
        // Templates have no customer, so the customer search, destination combo and customer
        // buttons are disabled, and the destination combo is excluded from saving.
        if (modello) {
            setTitle("Modello di documento ricorrente");
            String msg = "Sulla definizione del modello non puoi scegliere un cliente o fornitore";
            lab_clifor.setEnabled(false);
            lab_clifor.setToolTipText(msg);
            ricerca_cliente.setEnabled(false);
            ricerca_cliente.setToolTipText(msg);
            labDestDiv.setEnabled(false);
            comClieDest.setEnabled(false);
            comClieDest.setDbSalvare(false);
            apri_clifor.setEnabled(false);
            apri_clifor.setToolTipText(msg);
            nuovo_clifor.setEnabled(false);
            nuovo_clifor.setToolTipText(msg);
        }
        
        // The panel needs its table, key column and auto-increment setting before dbOpen, dbNew
        // and dbSave run in the worker.
        dati.messaggio_nuovo_manuale = true;
                
        dati.dbNomeTabella = getNomeTab();
        Vector chiave = new Vector();
        chiave.add("id");
        dati.dbChiave = chiave;
        dati.dbChiaveAutoInc = true;
        
        // carico informazioni dal db
        System.out.println("*** tipo_pagamento : dbOpenList");
        // Filled before the worker starts so that dbTrovaKey2 and dbOpen can select the saved
        // payment code in done().
        tipo_pagamento.dbOpenList(Db.getConn(), "select codice, codice from pagamenti order by codice", null, false);

        // doInBackground reads lists, the source header mmod and the rows; done() runs on the
        // event thread and moves everything into the form.
        SwingWorker load = new SwingWorker() {
            // Stays null when no source record is read or its read fails.
            Map mmod = null;    // mappa documento_modello
            protected Object doInBackground() throws Exception {
                // Both lookups replace the fields; selezionaArticolo and aggiorna_iva rely on them
                // being filled before the frame unlocks.
                tipi_listino = dbu.getListMapMap(Db.getConn(), "select * from tipi_listino", "codice");
                iva = dbu.getListMapMap(Db.getConn(), "select * from codici_iva order by codice", "codice");

                String sql_righe = null;
                
                if (!modello && id_modello != null) {
                    try {
                        // Starting from a template takes precedence over the mode: its header
                        // comes from doc_ricorrenti_modelli and its rows from the template rows. A
                        // missing template makes get(0) throw, which is shown, and mmod stays
                        // null.
                        mmod = dbu.getListMap(Db.getConn(), "select * from doc_ricorrenti_modelli where id = "+dbu.sql(id_modello)).get(0);
                    } catch (Exception e) {
                        SwingUtils.showExceptionMessage(JInternalFrameDocRicorrente.this, e);
                    }

                    sql_righe = "select *"
                        + " from doc_ricorrenti_modelli_righe r "
                        + " where id_padre = " + dbu.sql(id_modello)
                        + " order by riga, id";
                } else if (come.equals(tnxDbPanel.DB_MODIFICA)) {
                    // Editing reads the rows of the table matching modello, ordered by riga and
                    // then id.
                    sql_righe = "select *"
                        + " from " + getNomeTabr() + " r "
                        + " where id_padre = " + dbu.sql(id)
                        + " order by riga, id";
                } else {
                    // Insert with an id creates the record that follows id: the old header is
                    // read, its first date is moved to one period after its last due date, and its
                    // rows are read to be copied.
                    if (id != null) {
                        // Carico i dati dal padre
                        try {
                            mmod = dbu.getListMap(Db.getConn(), "select * from doc_ricorrenti where id = "+dbu.sql(id)).get(0);
                            
                            // Aggiorno le date del nuovo documento ricorrente rispetto al precedente
                            Calendar cal = Calendar.getInstance();
                            // Starts from the last due date of the old record; with tipo M and
                            // numero_ricorrenza 3 the new first date is three months after it,
                            // while an unknown tipo leaves it unchanged.
                            Date inizio = cu.toDate(mmod.get("data_ultima_scadenza"));
                            String tipo = cu.s(mmod.get("tipo_ricorrenza"));
                            Integer ogni = cu.i(mmod.get("numero_ricorrenza"));
                            
                            cal.setTime(inizio);
                            if (tipo.equals("S")) { 
                                cal.add(Calendar.WEEK_OF_YEAR, ogni);
                            } else if (tipo.equals("M")) {
                                cal.add(Calendar.MONTH, ogni);
                            } else if (tipo.equals("A")) {
                                cal.add(Calendar.YEAR, ogni);
                            }
                           
                            // The old first date is kept to measure the length of the old
                            // contract.
                            Date vecchia_prima_data = cu.toDate(mmod.get("data_inizio"));
                            Date nuova_prima_data = cal.getTime();
                            // data becomes today and the new first date replaces data_inizio in
                            // mmod, which done() shows.
                            mmod.put("data", new Date());
                            mmod.put("data_inizio", nuova_prima_data);
                            
                            // se c'era una data_fine la sposto mantenendo la stessa distanza in giorni dalla prima data
                            if(mmod.get("data_fine") != null) {
                                
                                // Moves the end by the same number of days it had from the old
                                // first date: if old start and end were 364 days apart, the new
                                // end is 364 days after the new first date.
                                Date data_fine = cu.toDate(mmod.get("data_fine")); // prendo la data_fine
                                long giorni_diff = DateUtils.daysDifference(vecchia_prima_data, data_fine); // giorni tra la vecchia data di inizio e la vecchia data_fine
                                
                                cal.setTime(nuova_prima_data); // ricarico la cal con la nuova_data_inizio e sommo i giorni di differenza e ottengo la nuova data di fine da settare
                                cal.add(Calendar.DAY_OF_YEAR, (int) giorni_diff);
                                Date nuova_data_fine = cal.getTime();
                                mmod.put("data_fine", nuova_data_fine);
                            }
                        } catch (Exception e) {
                            SwingUtils.showExceptionMessage(JInternalFrameDocRicorrente.this, e);
                        }
                        
                        sql_righe = "select *"
                            + " from doc_ricorrenti_righe r "
                            + " where id_padre = " + dbu.sql(id)
                            + " order by riga, id";
                    }
                }
                if (sql_righe != null) {
                    System.out.println("sql carica righe = " + sql_righe);
                    // Rows come back as maps with every column, including id and id_padre.
                    List<Map> list_righe = dbu.getListMap(Db.getConn(), sql_righe);
                    // Se sto caricando da un modello o come duplicato le righe vanno reinserite
                    if ((!modello && id_modello != null) || (come.equals(tnxDbPanel.DB_INSERIMENTO) && id != null)) {
                        // For a template or copy the ids are removed so that, against the empty
                        // righe_pre set in done(), each row is saved as a new row, which then gets
                        // the new id_padre.
                        for (Map m : list_righe) {
                            m.remove("id");
                        }
                    }
                    // The list is filled off the event thread without model events; done() fires
                    // fireTableDataChanged to show it.
                    righe.addAll(list_righe);
                }
                return true;
            }

            @Override
            protected void done() {
                try {
                    if (come.equals(tnxDbPanel.DB_INSERIMENTO)) {
                        // New record: dbOpen with limit 0 gives the panel the table's columns
                        // without a row, and dbNew starts an empty record.
                        dati.dbOpen(Db.getConn(), "select * from " + getNomeTab() + " limit 0");
                        dati.dbNew();
                        
                        // carica il modello del documento ricorrente
                        if ((!modello && id_modello != null) || (come.equals(tnxDbPanel.DB_INSERIMENTO) && id != null)) {
                            // righe was filled in the background without events: show the copied rows.
                            righe_model.fireTableDataChanged();
                            
                            // The source header fills the form fields by hand, since it is not the
                            // record dati has open.
                            if (mmod != null) {
                                
                                // Only a copy of a previous record carries a customer; a template
                                // leaves the customer empty.
                                if (id != null) {
                                    // Links the new record to the one it continues.
                                    id_precedente = id;
                                    // Shows the customer's name in the search field and sets the
                                    // selection directly, without firing the hints' selezionato
                                    // event.
                                    String ragsoc = cu.s(dbu.getObject(Db.getConn(), "select ragione_sociale from clie_forn where codice = "+dbu.sql(mmod.get("id_clifor"))));
                                    
                                    ricerca_cliente.setText(ragsoc);
                                    clifor_selezionato_ref.set(new ClienteHint(
                                            cu.s(mmod.get("id_clifor")),
                                            ragsoc
                                            ));
                                    // The customer's data for the rows added later; the fields below
                                    // then take the payment and notes of the copied record.
                                    testa.put("cliente", mmod.get("id_clifor"));
                                    recuperaDatiCliente();
                                    // Fills the destinations of that customer and selects the old
                                    // destination id.
                                    riempiDestDiversa(cu.i(mmod.get("id_dest_diversa")));
                                }
                                
                                descrizione.setText(cu.s(mmod.get("descrizione")));
                                // findJComboKV selects the combo item whose key matches the stored
                                // code.
                                SwingUtils.findJComboKV(tipo_doc, cu.s(mmod.get("tipo_doc")), true);
                                
                                SwingUtils.findJComboKV(data_doc, cu.s(mmod.get("data_doc")), true);
                                
                                data_inizio.setDate(cu.toDate(mmod.get("data_inizio")));
                                
                                numero_ricorrenza.setText(cu.s(mmod.get("numero_ricorrenza")));
                                // dbTrovaKey2 selects by the stored key, S, M or A here and P or S
                                // for the reference period.
                                tipo_ricorrenza.dbTrovaKey2(mmod.get("tipo_ricorrenza"));
                                flag_fine_mese.setSelected(cu.toBoolean(mmod.get("flag_fine_mese")));
                                flag_periodo_riferimento.dbTrovaKey2(mmod.get("flag_periodo_riferimento"));

                                // The end radio follows the copied values: an end date first, else
                                // a positive number of occurrences, else no end.
                                if (cu.toDate(mmod.get("data_fine")) != null) {
                                    termina_data.setSelected(true);
                                } else if (cu.i0(mmod.get("numero_occorrenze")) > 0) {
                                    termina_occorrenze.setSelected(true);
                                } else {
                                    termina_mai.setSelected(true);
                                }
                                numero_occorrenze.setText(cu.s(mmod.get("numero_occorrenze")));
                                data_fine.setDate(cu.toDate(mmod.get("data_fine")));

                                serie_numerazione.setText(cu.s(mmod.get("serie_numerazione")));
                                String key_pag = cu.s(mmod.get("tipo_pagamento"));
                                System.out.println("[tipo_pagamento] key_pag = " + key_pag);
                                // If the stored payment code was not among the loaded pagamenti
                                // codes, the selected key differs and an error names the code.
                                tipo_pagamento.dbTrovaKey2(mmod.get("tipo_pagamento"));
                                System.out.println("[tipo_pagamento] tipo_pagamento = " + tipo_pagamento.getSelectedKey());
                                if (StringUtils.isNotBlank(key_pag) && !cu.s(tipo_pagamento.getSelectedKey()).equals(key_pag)) {
                                    SwingUtils.showErrorMessage(main.getPadreFrame(), "Problema nel caricare pagamento:" + key_pag);
                                }
                                giorno_pagamento.setText(cu.s(mmod.get("giorno_pagamento")));
                                note_pagamento.setText(cu.s(mmod.get("note_pagamento")));
                                
                                avvisa_entro_gg.setText(cu.s(mmod.get("avvisa_entro_gg")));
                                avvisa_dopo_gg.setText(cu.s(mmod.get("avvisa_dopo_gg")));
                                avvisa_contratto_entro_gg.setText(cu.s(mmod.get("avvisa_contratto_entro_gg")));
                                avvisa_contratto_dopo_gg.setText(cu.s(mmod.get("avvisa_contratto_dopo_gg")));
                                
                                note.setText(cu.s(mmod.get("note")));
                                
                                // An empty snapshot makes every copied row an insert on save.
                                righe_pre = new HashMap();
                            }
                        }
                    } else {
                        // carico i dati da una precedente selezione
                        String sql = "select * from " + getNomeTab() + " where id = " + dbu.sql(id);
                        // A missing record makes get(0) throw; the catch below shows it and the
                        // frame still unlocks.
                        Map mdati = dbu.getListMap(Db.getConn(), sql).get(0);
                        // The customer's data (list, discounts, VAT) serves the rows added later;
                        // dbOpen then puts back the record's own payment. Templates have no customer.
                        if (!modello) {
                            testa.put("cliente", mdati.get("id_clifor"));
                            recuperaDatiCliente();
                        }
                        // dbOpen fills the bound fields, including the payment, after
                        // recuperaDatiCliente may have changed them.
                        dati.dbOpen(Db.getConn(), sql);
                        System.out.println("[tipo_pagamento] key pag mdati " + mdati.get("tipo_pagamento" ));
                        System.out.println("[tipo_pagamento] pagamento dopo dbopen:" + tipo_pagamento.getSelectedItem());
                        // Same payment check as for copies, comparing the stored code with the
                        // combo's selected key.
                        if (StringUtils.isNotBlank(cu.s(mdati.get("tipo_pagamento" ))) && !cu.s(mdati.get("tipo_pagamento" )).equals(cu.s(tipo_pagamento.getSelectedKey()))) {
                            SwingUtils.showErrorMessage(main.getPadreFrame(), "Problema nel caricare pagamento:" + mdati.get("tipo_pagamento" ));
                        }
                        
                        if (!modello) {
                            // The customer name is read from clie_forn and set with the hint
                            // directly, bypassing selezionaCliente, so the stored payment and
                            // notes are not replaced again.
                            String ragsoc = cu.s(dbu.getObject(Db.getConn(), "select ragione_sociale from clie_forn where codice = "+dbu.sql(dati.dbGetField("id_clifor"))));

                            ricerca_cliente.setText(ragsoc);
                            clifor_selezionato_ref.set(new ClienteHint(
                                    cu.s(dati.dbGetField("id_clifor")),
                                    ragsoc
                                    ));
                            riempiDestDiversa(cu.i(dati.dbGetField("id_dest_diversa")));
                        }
                        
                        // Fields outside the panel's binding are filled by hand from the opened
                        // record.
                        prezzi_ivati.setSelected(cu.toBoolean(dati.dbGetField("prezzi_ivati")));
                        SwingUtils.findJComboKV(tipo_doc, cu.s(dati.dbGetField("tipo_doc")), true);
                        
                        SwingUtils.findJComboKV(data_doc, cu.s(dati.dbGetField("data_doc")), true);
                        
                        // Here a positive occurrence count wins over an end date, the reverse of
                        // the copy branch above.
                        if (cu.i0(numero_occorrenze.getText()) > 0) {
                                termina_occorrenze.setSelected(true);
                        } else if (dati.dbGetField("data_fine") != null) {
                                termina_data.setSelected(true);
                        } else {
                                termina_mai.setSelected(true);
                        }

                        note.setText(cu.s(dati.dbGetField("note")));
                        
                        righe_model.fireTableDataChanged();
                        // calcola_ultima returns at once while in_apertura is true; the label is
                        // computed after loading by controlla_termina.
                        calcola_ultima();
                    }
                    
                    // In edit mode, or for a blank insert, the loaded rows are the baseline;
                    // getListMapMapFromList keys them by id.
                    if (righe_pre == null) {
                        ArrayList<Map> list_righe_pre = new ArrayList<Map>(righe.size());
                        list_righe_pre.addAll(righe);
                        righe_pre = dbu.getListMapMapFromList(list_righe_pre, "id");
                    }
                    
                    // For edits the type and both date pickers are taken from the record dati
                    // opened.
                    if (!come.equals(tnxDbPanel.DB_INSERIMENTO)) {
                        SwingUtils.findJComboKV(tipo_doc, dati.dbGetField("tipo_doc"), true);
                        data_inizio.setDate(cu.toDate(dati.dbGetField("data_inizio")));
                        data_fine.setDate(cu.toDate(dati.dbGetField("data_fine")));
                    }
                } catch (Exception e) {
                    SwingUtils.showExceptionMessage(JInternalFrameDocRicorrente.this, e);
                }
                // Cleared even if loading failed, so from here every handler works normally.
                in_apertura = false;
                
                // Enables the fields of the chosen end mode and computes the last-due label;
                // ricalcolaTotali then schedules the first totals.
                controlla_termina();
                
                ricalcolaTotali();
                
                lockableUI.setLocked(false);
            }
        };
        // init returns at once; the frame stays locked until done() has run.
        load.execute();
    }

    // This method is called from within the constructor to
    // initialize the form.
    // WARNING: Do NOT modify this code. The content of this method is
    // always regenerated by the Form Editor.
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Groups the three end radios so at most one is selected.
        termina = new javax.swing.ButtonGroup();
        // Right-click menu on the customer field, with new, edit and credit-check items.
        menClientePopup = new javax.swing.JPopupMenu();
        menClienteNuovo = new javax.swing.JMenuItem();
        menClienteModifica = new javax.swing.JMenuItem();
        menClienteControllaFido2 = new javax.swing.JCheckBoxMenuItem();
        // padre holds the tabs and the button bar; the constructor later wraps it in the JXLayer.
        padre = new javax.swing.JPanel();
        sotto = new javax.swing.JPanel();
        annulla = new javax.swing.JButton();
        salva = new javax.swing.JButton();
        tab = new javax.swing.JTabbedPane();
        // dati is the tnxDbPanel that opens, creates and saves the header record.
        dati = new tnxbeans.tnxDbPanel();
        jLabel1 = new javax.swing.JLabel();
        tipo_doc = new javax.swing.JComboBox();
        lab_clifor = new javax.swing.JLabel();
        ricerca_cliente = new javax.swing.JTextField();
        apri_clifor = new MyBasicArrowButton(5,     javax.swing.UIManager.getColor("ComboBox.buttonBackground"),     javax.swing.UIManager.getColor("ComboBox.buttonShadow"),     javax.swing.UIManager.getColor("ComboBox.buttonDarkShadow"),     javax.swing.UIManager.getColor("ComboBox.buttonHighlight"));
        nuovo_clifor = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        data_inizio = new org.jdesktop.swingx.JXDatePicker();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        termina_mai = new javax.swing.JRadioButton();
        termina_occorrenze = new javax.swing.JRadioButton();
        termina_data = new javax.swing.JRadioButton();
        jLabel7 = new javax.swing.JLabel();
        data_fine = new org.jdesktop.swingx.JXDatePicker();
        lab_ultima = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        tipo_pagamento = new tnxbeans.tnxComboField();
        lab_giorno_pagamento = new javax.swing.JLabel();
        giorno_pagamento = new tnxbeans.tnxTextField();
        jLabel11 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        jLabel13 = new javax.swing.JLabel();
        avvisa_entro_gg = new tnxbeans.tnxTextField();
        avvisa_dopo_gg = new tnxbeans.tnxTextField();
        serie_numerazione = new tnxbeans.tnxTextField();
        numero_occorrenze = new tnxbeans.tnxTextField();
        numero_ricorrenza = new tnxbeans.tnxTextField();
        tipo_ricorrenza = new tnxbeans.tnxComboField();
        flag_fine_mese = new tnxbeans.tnxCheckBox();
        note_pagamento = new tnxbeans.tnxTextField();
        jLabel24 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        descrizione = new tnxbeans.tnxTextField();
        flag_periodo_riferimento = new tnxbeans.tnxComboField();
        jLabel21 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        note = new javax.swing.JTextArea();
        jLabel8 = new javax.swing.JLabel();
        data_doc = new javax.swing.JComboBox();
        jLabel22 = new javax.swing.JLabel();
        avvisa_contratto_entro_gg = new tnxbeans.tnxTextField();
        jLabel23 = new javax.swing.JLabel();
        avvisa_contratto_dopo_gg = new tnxbeans.tnxTextField();
        jLabel25 = new javax.swing.JLabel();
        comClieDest = new tnxbeans.tnxComboField();
        labDestDiv = new javax.swing.JLabel();
        pan_righe = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        // Rows grid; its model is replaced by righe_model in the constructor.
        tab_righe = new it.tnx.gui.JXTableSs();
        jLabel16 = new javax.swing.JLabel();
        ricerca_articolo = new javax.swing.JTextField();
        aggiungi_riga = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        jLabel17 = new javax.swing.JLabel();
        elenco_variabili = new javax.swing.JButton();
        jLabel18 = new javax.swing.JLabel();
        prezzi_ivati = new javax.swing.JCheckBox();
        jLabel15 = new javax.swing.JLabel();
        totale_imponibile = new javax.swing.JTextField();
        jLabel19 = new javax.swing.JLabel();
        totale_iva = new javax.swing.JTextField();
        jLabel20 = new javax.swing.JLabel();
        totale = new javax.swing.JTextField();

        menClienteNuovo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/icons/tango-icon-theme-080/16x16/actions/contact-new.png"))); // NOI18N
        menClienteNuovo.setText("Nuova Anagrafica");
        menClienteNuovo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menClienteNuovoActionPerformed(evt);
            }
        });
        menClientePopup.add(menClienteNuovo);

        menClienteModifica.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/icons/tango-icon-theme-080/16x16/apps/accessories-text-editor.png"))); // NOI18N
        menClienteModifica.setText("Modifica Anagrafica");
        menClienteModifica.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menClienteModificaActionPerformed(evt);
            }
        });
        menClientePopup.add(menClienteModifica);

        menClienteControllaFido2.setText("Visualizza controllo Fido");
        menClienteControllaFido2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/it/tnx/invoicex/res/Coins-16.png"))); // NOI18N
        menClienteControllaFido2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menClienteControllaFido2ActionPerformed(evt);
            }
        });
        menClientePopup.add(menClienteControllaFido2);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Documento ricorrente");
        // Only closing and closed events are routed; the closed handler removes the record lock.
        addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
            public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
                formInternalFrameClosing(evt);
            }
            public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
            }
        });
        // Vetoable listener used to confirm closing the frame.
        addVetoableChangeListener(new java.beans.VetoableChangeListener() {
            public void vetoableChange(java.beans.PropertyChangeEvent evt)throws java.beans.PropertyVetoException {
                formVetoableChange(evt);
            }
        });

        padre.setLayout(new java.awt.BorderLayout());

        annulla.setIcon(Main.mygetIcon("annulla"));
        annulla.setText("Annulla");
        annulla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                annullaActionPerformed(evt);
            }
        });

        salva.setIcon(Main.mygetIcon("conferma"));
        salva.setText("Salva");
        salva.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                salvaActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout sottoLayout = new org.jdesktop.layout.GroupLayout(sotto);
        sotto.setLayout(sottoLayout);
        sottoLayout.setHorizontalGroup(
            sottoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, sottoLayout.createSequentialGroup()
                .addContainerGap(607, Short.MAX_VALUE)
                .add(annulla)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(salva)
                .addContainerGap())
        );
        sottoLayout.setVerticalGroup(
            sottoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(sottoLayout.createSequentialGroup()
                .addContainerGap()
                .add(sottoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(salva)
                    .add(annulla))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        padre.add(sotto, java.awt.BorderLayout.SOUTH);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel1.setText("Tipo Documento");

        // Placeholder items, replaced by the KeyValuePair model in the constructor.
        tipo_doc.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        tipo_doc.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tipo_docActionPerformed(evt);
            }
        });

        lab_clifor.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lab_clifor.setText("Cliente/Fornitore");

        ricerca_cliente.setColumns(24);
        ricerca_cliente.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                ricerca_clienteMouseClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                ricerca_clienteMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                ricerca_clienteMouseExited(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                ricerca_clienteMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                ricerca_clienteMouseReleased(evt);
            }
        });

        apri_clifor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                apri_cliforActionPerformed(evt);
            }
        });

        nuovo_clifor.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/icons/Actions-contact-new-icon-16.png"))); // NOI18N
        nuovo_clifor.setToolTipText("Crea una nuova anagrafica");
        nuovo_clifor.setMargin(new java.awt.Insets(1, 1, 1, 1));
        nuovo_clifor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nuovo_cliforActionPerformed(evt);
            }
        });

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3.setText("Data 1° ricorrenza");

        data_inizio.setName("data_inizio"); // NOI18N
        data_inizio.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                data_inizioFocusLost(evt);
            }
        });
        data_inizio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                data_inizioActionPerformed(evt);
            }
        });
        data_inizio.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                data_inizioPropertyChange(evt);
            }
        });

        jLabel4.setText("Ricorre ogni ");

        jLabel5.setText("Periodo di riferimento");

        jLabel6.setText("Termina");

        termina.add(termina_mai);
        termina_mai.setText("Mai");
        termina_mai.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                termina_maiActionPerformed(evt);
            }
        });

        termina.add(termina_occorrenze);
        termina_occorrenze.setText("Dopo");
        termina_occorrenze.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                termina_occorrenzeItemStateChanged(evt);
            }
        });
        termina_occorrenze.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                termina_occorrenzeActionPerformed(evt);
            }
        });

        termina.add(termina_data);
        termina_data.setText("in data");
        termina_data.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                termina_dataActionPerformed(evt);
            }
        });

        jLabel7.setText("ricorrenze");

        data_fine.setName("texDalDoc"); // NOI18N
        data_fine.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                data_fineFocusLost(evt);
            }
        });
        data_fine.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                data_fineActionPerformed(evt);
            }
        });
        data_fine.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                data_finePropertyChange(evt);
            }
        });

        lab_ultima.setText("utlimo documento il ...");

        jLabel9.setText("Serie di numerazione da utilizzare");

        jLabel10.setText("Tipo pagamento");

        // Payment combo bound to the tipo_pagamento column; its list is loaded in init.
        tipo_pagamento.setDbDescCampo("");
        tipo_pagamento.setDbNomeCampo("tipo_pagamento");
        tipo_pagamento.setDbTipoCampo("VARCHAR");
        tipo_pagamento.setDbTrovaMentreScrive(true);
        tipo_pagamento.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                tipo_pagamentoItemStateChanged(evt);
            }
        });
        tipo_pagamento.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                tipo_pagamentoFocusLost(evt);
            }
        });

        lab_giorno_pagamento.setText("   giorno");

        // Day-of-month field for payments that require one; tipo_pagamentoItemStateChanged enables
        // it.
        giorno_pagamento.setColumns(2);
        giorno_pagamento.setToolTipText("Giorno del mese per le scadenze");
        giorno_pagamento.setDbDescCampo("");
        giorno_pagamento.setDbNomeCampo("giorno_pagamento");
        giorno_pagamento.setDbTipoCampo("numerico");
        giorno_pagamento.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                giorno_pagamentoFocusLost(evt);
            }
        });

        jLabel11.setText("Avvisa per la generazione entro");

        jLabel12.setText("gg e dopo");

        jLabel13.setText("gg");

        avvisa_entro_gg.setColumns(3);
        // Defaults of 31 days for the generation warning window.
        avvisa_entro_gg.setText("31");
        avvisa_entro_gg.setDbNomeCampo("avvisa_entro_gg");

        avvisa_dopo_gg.setColumns(3);
        avvisa_dopo_gg.setText("31");
        avvisa_dopo_gg.setDbNomeCampo("avvisa_dopo_gg");

        serie_numerazione.setColumns(2);
        serie_numerazione.setDbNomeCampo("serie_numerazione");

        numero_occorrenze.setColumns(2);
        numero_occorrenze.setDbNomeCampo("numero_occorrenze");
        numero_occorrenze.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                numero_occorrenzeKeyReleased(evt);
            }
        });

        numero_ricorrenza.setColumns(2);
        numero_ricorrenza.setDbNomeCampo("numero_ricorrenza");
        numero_ricorrenza.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                numero_ricorrenzaFocusLost(evt);
            }
        });
        numero_ricorrenza.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                numero_ricorrenzaKeyReleased(evt);
            }
        });

        tipo_ricorrenza.setEditable(false);
        // Placeholder strings, replaced by the S, M, A KeyValuePair model in the constructor.
        tipo_ricorrenza.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Settimana", "Mese", "Anno" }));
        tipo_ricorrenza.setDbNomeCampo("tipo_ricorrenza");
        tipo_ricorrenza.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                tipo_ricorrenzaItemStateChanged(evt);
            }
        });

        flag_fine_mese.setText("a fine mese");
        flag_fine_mese.setDbNomeCampo("flag_fine_mese");
        flag_fine_mese.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        flag_fine_mese.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                flag_fine_meseActionPerformed(evt);
            }
        });

        note_pagamento.setColumns(40);
        note_pagamento.setText("note pagamento");
        note_pagamento.setDbDescCampo("");
        note_pagamento.setDbNomeCampo("note_pagamento");
        note_pagamento.setDbTipoCampo("");
        // note_pagamento accepts at most 255 characters.
        note_pagamento.setmaxChars(255);

        jLabel24.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel24.setText("Note pagamento");

        jLabel14.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel14.setText("Descrizione");

        descrizione.setDbNomeCampo("descrizione");

        flag_periodo_riferimento.setEditable(false);
        // Placeholder strings, replaced by the P, S KeyValuePair model in the constructor.
        flag_periodo_riferimento.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Successivo", "Precedente" }));
        flag_periodo_riferimento.setDbNomeCampo("flag_periodo_riferimento");

        jLabel21.setText("Note da inserire nel documento");

        note.setColumns(20);
        note.setFont(note.getFont().deriveFont(note.getFont().getSize()+1f));
        note.setRows(5);
        jScrollPane2.setViewportView(note);

        jLabel8.setText("Data nel documento");

        // Placeholder items, replaced by the S, C KeyValuePair model in the constructor.
        data_doc.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jLabel22.setText("Avvisa per la scadenza del contratto");

        avvisa_contratto_entro_gg.setColumns(3);
        avvisa_contratto_entro_gg.setText("31");
        avvisa_contratto_entro_gg.setDbNomeCampo("avvisa_contratto_entro_gg");

        jLabel23.setText("gg e dopo");

        avvisa_contratto_dopo_gg.setColumns(3);
        avvisa_contratto_dopo_gg.setText("31");
        avvisa_contratto_dopo_gg.setDbNomeCampo("avvisa_contratto_dopo_gg");

        jLabel25.setText("gg, riferiti all'ultima scadenza");

        comClieDest.setToolTipText("");
        comClieDest.setDbNomeCampo("id_dest_diversa");
        // The destination combo saves null when empty and is filled by riempiDestDiversa rather
        // than by the panel.
        comClieDest.setDbNullSeVuoto(true);
        comClieDest.setDbRiempire(false);
        comClieDest.setDbTipoCampo("");
        comClieDest.setDbTrovaMentreScrive(true);
        comClieDest.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                comClieDestFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                comClieDestFocusLost(evt);
            }
        });
        comClieDest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                comClieDestActionPerformed(evt);
            }
        });
        comClieDest.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                comClieDestKeyPressed(evt);
            }
        });

        labDestDiv.setText("Destinazione merce");

        org.jdesktop.layout.GroupLayout datiLayout = new org.jdesktop.layout.GroupLayout(dati);
        dati.setLayout(datiLayout);
        datiLayout.setHorizontalGroup(
            datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(datiLayout.createSequentialGroup()
                .addContainerGap()
                .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(datiLayout.createSequentialGroup()
                        .add(jLabel9)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(serie_numerazione, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(datiLayout.createSequentialGroup()
                        .add(jLabel11)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(avvisa_entro_gg, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel12)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(avvisa_dopo_gg, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel13))
                    .add(datiLayout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(tipo_doc, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(datiLayout.createSequentialGroup()
                        .add(jLabel10)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(tipo_pagamento, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 192, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lab_giorno_pagamento)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(giorno_pagamento, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(datiLayout.createSequentialGroup()
                        .add(jLabel5)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(flag_periodo_riferimento, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jLabel21)
                    .add(datiLayout.createSequentialGroup()
                        .add(jLabel3)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(data_inizio, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(18, 18, 18)
                        .add(jLabel8)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(data_doc, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(datiLayout.createSequentialGroup()
                        .add(jLabel22)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(avvisa_contratto_entro_gg, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel23)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(avvisa_contratto_dopo_gg, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel25))
                    .add(datiLayout.createSequentialGroup()
                        .add(jLabel6)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(termina_mai)
                            .add(lab_ultima)
                            .add(datiLayout.createSequentialGroup()
                                .add(termina_occorrenze)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(numero_occorrenze, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jLabel7))
                            .add(datiLayout.createSequentialGroup()
                                .add(termina_data)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(data_fine, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                    .add(datiLayout.createSequentialGroup()
                        .add(jLabel4)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(numero_ricorrenza, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(tipo_ricorrenza, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(flag_fine_mese, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(datiLayout.createSequentialGroup()
                        .add(jLabel24)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(note_pagamento, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(datiLayout.createSequentialGroup()
                        .add(jLabel14)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(descrizione, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(jScrollPane2)
                    .add(datiLayout.createSequentialGroup()
                        .add(lab_clifor)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(ricerca_cliente, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 202, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(0, 0, 0)
                        .add(apri_clifor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(0, 0, 0)
                        .add(nuovo_clifor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(labDestDiv)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(comClieDest, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // Gives the four main labels the same width so their fields line up.
        datiLayout.linkSize(new java.awt.Component[] {jLabel1, jLabel14, jLabel3, lab_clifor}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        // Gives the three end radios the same width so the count and date fields line up.
        datiLayout.linkSize(new java.awt.Component[] {termina_data, termina_mai, termina_occorrenze}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        datiLayout.setVerticalGroup(
            datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(datiLayout.createSequentialGroup()
                .addContainerGap()
                .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel14)
                    .add(descrizione, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(tipo_doc, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(apri_clifor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(lab_clifor)
                        .add(ricerca_cliente, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(nuovo_clifor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(labDestDiv)
                        .add(comClieDest, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(data_inizio, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel8)
                    .add(data_doc, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(numero_ricorrenza, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(tipo_ricorrenza, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(flag_fine_mese, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(flag_periodo_riferimento, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(datiLayout.createSequentialGroup()
                        .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jLabel6)
                            .add(termina_mai))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(termina_occorrenze)
                            .add(jLabel7)
                            .add(numero_occorrenze, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(termina_data))
                    .add(data_fine, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lab_ultima)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel9)
                    .add(serie_numerazione, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel10)
                    .add(tipo_pagamento, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lab_giorno_pagamento)
                    .add(giorno_pagamento, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel24)
                    .add(note_pagamento, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel11)
                    .add(jLabel12)
                    .add(jLabel13)
                    .add(avvisa_entro_gg, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(avvisa_dopo_gg, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(datiLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel22)
                    .add(jLabel23)
                    .add(jLabel25)
                    .add(avvisa_contratto_entro_gg, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(avvisa_contratto_dopo_gg, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jLabel21)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(14, Short.MAX_VALUE))
        );

        // First tab: the header panel.
        tab.addTab("Impostazione", dati);

        // Placeholder model, replaced by righe_model in the constructor; its column types and
        // editability no longer apply afterwards.
        tab_righe.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Codice", "Descrizione", "u.m.", "Quantità", "Prezzo", "Sc.1", "Prezzo netto", "Flag descrizione", ""
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class, java.lang.Boolean.class, java.lang.Object.class
            };
            boolean[] canEdit = new boolean [] {
                true, true, true, true, true, true, false, true, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tab_righe.setFont(tab_righe.getFont().deriveFont(tab_righe.getFont().getSize()+1f));
        jScrollPane1.setViewportView(tab_righe);

        jLabel16.setText("Aggiungi articolo");

        ricerca_articolo.setColumns(30);
        ricerca_articolo.setFont(ricerca_articolo.getFont().deriveFont(ricerca_articolo.getFont().getSize()+2f));
        ricerca_articolo.setForeground(javax.swing.UIManager.getDefaults().getColor("TextField.inactiveForeground"));
        // Placeholder text; the focus handlers compare against this exact string.
        ricerca_articolo.setText("... ricerca o leggi codice a barre");
        ricerca_articolo.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ricerca_articoloFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                ricerca_articoloFocusLost(evt);
            }
        });
        ricerca_articolo.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                ricerca_articoloKeyPressed(evt);
            }
        });

        aggiungi_riga.setIcon(Main.mygetIcon("Add_Row"));
        aggiungi_riga.setText("Aggiungi riga vuota");
        aggiungi_riga.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aggiungi_rigaActionPerformed(evt);
            }
        });

        jLabel2.setText("Inserisci le righe che comporranno il documento generato.");

        jLabel17.setText("Nella descrizione puoi utilizzare alcune variabili che vengono calcolate in fase di generazione del documento");

        elenco_variabili.setIcon(Main.mygetIcon("List"));
        elenco_variabili.setText("Elenco variabili");
        elenco_variabili.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                elenco_variabiliActionPerformed(evt);
            }
        });

        jLabel18.setText("Ad esempio se scrivi ##numero## verrà sostituito con il numero della rata");

        prezzi_ivati.setText("Prezzi IVA inclusa");
        prezzi_ivati.setToolTipText("<html>\nSelezionando questa opzione verrà effettuato lo scorporo IVA soltanto a fine documento e non riga per riga, inoltre<br>\nverranno presentati in stampa gli importi di riga già ivati invece che gli imponibili.<br>\n<br>\nL'esempio più lampante è questo:<br>\n<br>\nArticolo di prezzo <b>10,00</b> € (iva inclusa del 21%)<br>\n- Senza la scelta 'Prezzi IVA inclusa' il totale fattura verrà <b>9,99</b> € perchè:<br>\nlo scorporo di 10,00 € genera un imponibile di 8,26 il quale applicando l'iva 21% (1,73 €) genererà un totale di 9,99 €<br>\n- Con la scelta 'Prezzi IVA inclusa' il totale fattura verrà direttamente <b>10,00</b> € e verrà calcolato l'imponibile facendo la<br>\nsottrazione tra il totale e l'iva derivante dallo scorporo del totale già ivato.<br>\n</html>");
        prezzi_ivati.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        prezzi_ivati.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                prezzi_ivatiActionPerformed(evt);
            }
        });

        jLabel15.setText("Imponibile");

        // Read-only totals, written by ricalcolaTotaliDo.
        totale_imponibile.setEditable(false);
        totale_imponibile.setColumns(10);

        jLabel19.setText("Iva");

        totale_iva.setEditable(false);
        totale_iva.setColumns(10);

        jLabel20.setText("Totale");

        totale.setEditable(false);
        totale.setColumns(10);

        org.jdesktop.layout.GroupLayout pan_righeLayout = new org.jdesktop.layout.GroupLayout(pan_righe);
        pan_righe.setLayout(pan_righeLayout);
        pan_righeLayout.setHorizontalGroup(
            pan_righeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pan_righeLayout.createSequentialGroup()
                .addContainerGap()
                .add(pan_righeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 724, Short.MAX_VALUE)
                    .add(pan_righeLayout.createSequentialGroup()
                        .add(aggiungi_riga)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jLabel16)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(ricerca_articolo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(pan_righeLayout.createSequentialGroup()
                        .add(pan_righeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(jLabel2)
                            .add(pan_righeLayout.createSequentialGroup()
                                .add(jLabel17)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(elenco_variabili))
                            .add(jLabel18))
                        .add(0, 0, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, pan_righeLayout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(pan_righeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, pan_righeLayout.createSequentialGroup()
                                .add(jLabel19)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(totale_iva, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, pan_righeLayout.createSequentialGroup()
                                .add(jLabel20)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(totale, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                    .add(pan_righeLayout.createSequentialGroup()
                        .add(prezzi_ivati)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jLabel15)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(totale_imponibile, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        pan_righeLayout.setVerticalGroup(
            pan_righeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pan_righeLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel2)
                .add(2, 2, 2)
                .add(pan_righeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel17)
                    .add(elenco_variabili))
                .add(2, 2, 2)
                .add(jLabel18)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pan_righeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel16)
                    .add(ricerca_articolo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(aggiungi_riga))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 297, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pan_righeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(prezzi_ivati)
                    .add(jLabel15)
                    .add(totale_imponibile, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(1, 1, 1)
                .add(pan_righeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(totale_iva, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel19))
                .add(3, 3, 3)
                .add(pan_righeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(totale, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel20))
                .addContainerGap(73, Short.MAX_VALUE))
        );

        // Second tab: rows and totals.
        tab.addTab("Righe", pan_righe);

        padre.add(tab, java.awt.BorderLayout.CENTER);

        // padre is first added here and moved into the JXLayer by the constructor.
        getContentPane().add(padre, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void ricerca_clienteMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_ricerca_clienteMouseClicked
    }//GEN-LAST:event_ricerca_clienteMouseClicked

    private void ricerca_clienteMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_ricerca_clienteMouseEntered
    }//GEN-LAST:event_ricerca_clienteMouseEntered

    private void ricerca_clienteMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_ricerca_clienteMouseExited
    }//GEN-LAST:event_ricerca_clienteMouseExited

    /**
     * The popup is offered on press and on release because platforms report the popup trigger on
     * different events.
     */
    private void ricerca_clienteMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_ricerca_clienteMousePressed
        if (evt.isPopupTrigger()) {
            menClientePopup.show(ricerca_cliente, evt.getX(), evt.getY());
        }
}//GEN-LAST:event_ricerca_clienteMousePressed

    private void ricerca_clienteMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_ricerca_clienteMouseReleased
        if (evt.isPopupTrigger()) {
            menClientePopup.show(ricerca_cliente, evt.getX(), evt.getY());
        }
    }//GEN-LAST:event_ricerca_clienteMouseReleased

    /**
     * With an empty field the hints are shown, refreshed with a null filter and shown again;
     * otherwise they show matches for the typed text.
     */
    private void apri_cliforActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_apri_cliforActionPerformed
        if (ricerca_cliente.getText().trim().length() == 0) {
            al_clifor.showHints2();
            al_clifor.updateHints(null);
            al_clifor.showHints2();
        } else {
            al_clifor.showHints();
        }
    }//GEN-LAST:event_apri_cliforActionPerformed

    /**
     * Opens the new-customer form through InvoicexUtil, with a wait cursor meanwhile.
     */
    private void nuovo_cliforActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nuovo_cliforActionPerformed
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        InvoicexUtil.genericFormAddCliente(this);

        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }//GEN-LAST:event_nuovo_cliforActionPerformed

    /**
     * Each change of start date, end date, count, period or month-end option refreshes the
     * last-due label through calcola_ultima.
     */
    private void data_inizioFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_data_inizioFocusLost
        calcola_ultima();
    }//GEN-LAST:event_data_inizioFocusLost

    private void data_inizioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_data_inizioActionPerformed
        calcola_ultima();
    }//GEN-LAST:event_data_inizioActionPerformed

    private void data_inizioPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_data_inizioPropertyChange
    }//GEN-LAST:event_data_inizioPropertyChange

    private void data_fineFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_data_fineFocusLost
        calcola_ultima();
    }//GEN-LAST:event_data_fineFocusLost

    private void data_fineActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_data_fineActionPerformed
        calcola_ultima();
    }//GEN-LAST:event_data_fineActionPerformed

    private void data_finePropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_data_finePropertyChange
}//GEN-LAST:event_data_finePropertyChange

    /**
     * A payment type whose pagamenti row has flag_richiedi_giorno S enables the day field and
     * fills it from the selected customer's giorno_pagamento; other types disable and clear it. A
     * day of 0 is shown as empty.
     */
    private void tipo_pagamentoItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_tipo_pagamentoItemStateChanged
        giorno_pagamento.setEnabled(false);
        lab_giorno_pagamento.setEnabled(false);
        try {
            ResultSet r = Db.lookUp(String.valueOf(tipo_pagamento.getSelectedKey()), "codice", "pagamenti");
            if (r != null && Db.nz(r.getString("flag_richiedi_giorno"), "N").equalsIgnoreCase("S")) {
                giorno_pagamento.setEnabled(true);
                lab_giorno_pagamento.setEnabled(true);
                // se c'è un cliente selezionato riprendo il giorno di pagamento dalla sua anagrafica
                giorno_pagamento.setText("");
                // Without a selected customer the day stays blank for the user to type.
                if (clifor_selezionato_ref.get() != null) {
                    String sql = "select giorno_pagamento from clie_forn";
                    sql += " where codice = " + dbu.sql(clifor_selezionato_ref.get().codice);
                    ResultSet tempClie = Db.openResultSet(sql);
                    try {
                        if (tempClie.next()) {
                            giorno_pagamento.setText(tempClie.getString("giorno_pagamento"));
                        }
                        tempClie.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (giorno_pagamento.getText().equals("0")) {
                    giorno_pagamento.setText("");
                }
            } else {
                giorno_pagamento.setEnabled(false);
                lab_giorno_pagamento.setEnabled(false);
                giorno_pagamento.setText("");
            }
            if (r != null) r.close();
        }
        catch (Exception err) {
            err.printStackTrace();
        }}//GEN-LAST:event_tipo_pagamentoItemStateChanged

    /**
     * Copies the payment's note_su_documenti into note_pagamento; recuperaDatiCliente also calls
     * it with a null event after changing the payment.
     */
    private void tipo_pagamentoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_tipo_pagamentoFocusLost
        try {
            ResultSet p = Db.openResultSet("select * from pagamenti where codice = " + Db.pc(tipo_pagamento.getSelectedKey(), Types.VARCHAR));
            if (p.next()) {
                note_pagamento.setText(p.getString("note_su_documenti"));
            }
            p.close();
        }
        catch (Exception err) {
            err.printStackTrace();
        }
    }//GEN-LAST:event_tipo_pagamentoFocusLost

    private void giorno_pagamentoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_giorno_pagamentoFocusLost
    }//GEN-LAST:event_giorno_pagamentoFocusLost

    private void menClienteNuovoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menClienteNuovoActionPerformed

        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        InvoicexUtil.genericFormAddCliente(this);

        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }//GEN-LAST:event_menClienteNuovoActionPerformed

    /**
     * Opens the customer editor for the name shown in the search field.
     */
    private void menClienteModificaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menClienteModificaActionPerformed
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        InvoicexUtil.genericFormEditCliente(this, ricerca_cliente.getText());

        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }//GEN-LAST:event_menClienteModificaActionPerformed

    private void menClienteControllaFido2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menClienteControllaFido2ActionPerformed
        
    }//GEN-LAST:event_menClienteControllaFido2ActionPerformed

    /**
     * Cancel closes without saving after a yes.
     */
    private void annullaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_annullaActionPerformed
        if (SwingUtils.showYesNoMessage(this, "Sicuro di annullare ?")){
            dispose();
        }
    }//GEN-LAST:event_annullaActionPerformed

    /**
     * Checks run in order and the first failure marks the field, shows a message and returns with
     * nothing saved: first date, period count above 0, period type, an end choice, an end date for
     * the date option, a positive count for the occurrences option, and for non-templates a
     * customer with a code. The save itself runs in a worker with the frame locked.
     */
    private void salvaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_salvaActionPerformed
        
        // fare i controlli prima di salvare
        if (data_inizio.getDate() == null) {
            FxUtils.fadeBackground(data_inizio.getEditor(), Color.red);
            SwingUtils.showErrorMessage(JInternalFrameDocRicorrente.this, "Inserisci la data della prima ricorrenza");
            data_inizio.requestFocus();
            return;
        }
        if (cu.i0(numero_ricorrenza.getText()) == 0) {
            FxUtils.fadeBackground(numero_ricorrenza, Color.red);
            SwingUtils.showErrorMessage(JInternalFrameDocRicorrente.this, "Inserisci il periodo di ricorrenza");
            numero_ricorrenza.requestFocus();
            return;
        }
        if (tipo_ricorrenza.getSelectedIndex() == -1) {
            FxUtils.fadeBackground(tipo_ricorrenza, Color.red);
            SwingUtils.showErrorMessage(JInternalFrameDocRicorrente.this, "Inserisci il tipo di ricorrenza");
            tipo_ricorrenza.requestFocus();
            return;
        }
        if (!termina_data.isSelected()
                && !termina_mai.isSelected()
                && !termina_occorrenze.isSelected()) {
            SwingUtils.showErrorMessage(JInternalFrameDocRicorrente.this, "Seleziona il termine");
            termina_data.requestFocus();
            return;
        }
        if (termina_data.isSelected() && data_fine.getDate() == null) {
            SwingUtils.showErrorMessage(JInternalFrameDocRicorrente.this, "Seleziona la data termine");
            data_fine.requestFocus();
            return;
        }
        if (termina_occorrenze.isSelected() && cu.i0(numero_occorrenze.getText()) <= 0) {
            FxUtils.fadeBackground(numero_occorrenze, Color.red);
            SwingUtils.showErrorMessage(JInternalFrameDocRicorrente.this, "Inserisci il numero di occorrenze");
            numero_occorrenze.requestFocus();
            return;
        }
        if (!modello) {
            if (clifor_selezionato_ref.get() == null || clifor_selezionato_ref.get().codice == null) {
                SwingUtils.showErrorMessage(JInternalFrameDocRicorrente.this, "Seleziona il cliente o fornitore");
                ricerca_cliente.requestFocus();
                FxUtils.fadeBackground(ricerca_cliente, Color.red);
                return;
            }
            if (data_inizio.getDate() == null) {
                SwingUtils.showErrorMessage(JInternalFrameDocRicorrente.this, "Inserisci la data della prima scadenza");
                data_inizio.requestFocus();
                FxUtils.fadeBackground(data_inizio, Color.red);
                return;
            }
        }

        // Locked until the worker's done().
        lockableUI.setLocked(true);

        SwingWorker work = new SwingWorker() {

            protected Object doInBackground() throws Exception {
                // Values not handled by the panel's bindings are passed as SQL literals in a fresh
                // table of extra columns on each save.
                dati.setCampiAggiuntivi(new Hashtable());
                // Keys of the selected KeyValuePair items, not their labels, are stored.
                dati.getCampiAggiuntivi().put("tipo_doc", dbu.sql(((KeyValuePair)tipo_doc.getSelectedItem()).key));
                if (!modello) {
                    dati.getCampiAggiuntivi().put("id_clifor", dbu.sql(clifor_selezionato_ref.get().codice));
                }
                dati.getCampiAggiuntivi().put("data_doc", dbu.sql(((KeyValuePair)data_doc.getSelectedItem()).key));
                dati.getCampiAggiuntivi().put("data_inizio", dbu.sql(data_inizio.getDate()));
                dati.getCampiAggiuntivi().put("data_fine", dbu.sql(data_fine.getDate()));
                dati.getCampiAggiuntivi().put("prezzi_ivati", dbu.sql(prezzi_ivati.isSelected() ? "S" : "N"));
                // Totals are read from doc as last computed by ricalcolaTotaliDo.
                dati.getCampiAggiuntivi().put("totale_imponibile", dbu.sql(doc.getTotaleImponibile()));
                dati.getCampiAggiuntivi().put("totale_iva", dbu.sql(doc.getTotaleIva()));
                dati.getCampiAggiuntivi().put("totale", dbu.sql(doc.getTotale()));
                dati.getCampiAggiuntivi().put("totale_da_pagare_finale", dbu.sql(doc.getTotale_da_pagare_finale()));
                dati.getCampiAggiuntivi().put("totale_imponibile_pre_sconto", dbu.sql(doc.totaleImponibilePreSconto));
                dati.getCampiAggiuntivi().put("totale_ivato_pre_sconto", dbu.sql(doc.totaleIvatoPreSconto));
                dati.getCampiAggiuntivi().put("note", dbu.sql(note.getText()));
                
                // A copy records the record it continues.
                if (id_precedente != null) {
                    dati.getCampiAggiuntivi().put("id_precedente", dbu.sql(id_precedente));
                }
                
                // dbSave returns false when the header could not be saved; the worker then returns
                // an exception for done() to show.
                boolean salvato = dati.dbSave();
                
                if (salvato) {
                    // The key of the saved header becomes the parent of new rows and the owner of
                    // the due dates.
                    id = (Integer) dati.dbGetField("id");
                    // Current rows keyed by id without the elimina column; getDifferences compares
                    // them with righe_pre.
                    Map righe_post = dbu.getListMapMapFromList(righe, "id", null, new String[]{"elimina"}, null, null);
                    System.out.println("righe_post");
                    DebugFastUtils.dump(righe_post);
                    List<Map> diffs = Sync.getDifferences(righe_pre, righe_post);
                    // Only differences of type INSERT get id_padre, pointing new rows at the saved
                    // header.
                    for (Map mdiff : diffs) {
                        if ("INSERT".equals(mdiff.get("type"))) {
                            ((Map)mdiff.get("post")).put("id_padre", id);
                        }
                    }
                    System.out.println("diffs = " + diffs);
                    // Applies the differences to the rows table of the current mode.
                    Sync.execDifferences(Db.getConn(), diffs, getNomeTabr());

                    // Non-template records rebuild their due dates: ungenerated ones are deleted
                    // and the series is recreated from the form values, with no fixed horizon and
                    // no key list.
                    if (!modello) {
                        // rigenero le scadenze non ancora generate
                        // lasciando invariate quelle con documento generato
                        generaScadenze(
                            id, 
                            data_inizio.getDate(), 
                            cu.i(numero_ricorrenza.getText()), 
                            cu.s(((KeyValuePair)tipo_ricorrenza.getSelectedItem()).getKey()), 
                            data_fine.getDate(), 
                            cu.i0(numero_occorrenze.getText()), 
                            flag_fine_mese.isSelected(), 
                            null, 
                            null
                        );    
                        
                        
                        // segno che questo è il successivo del precedente
                        if (id_precedente != null) {
                            // The older record gets this one as its successor.
                            String sql = "update doc_ricorrenti set id_successivo = " + dbu.sql(id) + " where id = " + dbu.sql(id_precedente);
                            dbu.tryExecQuery(Db.getConn(), sql);
                        }
                    }
                    
                    // Fare il refresh di tutti i frame di tipo JInternalFrameElencoDocRicorrenti
                    for (JInternalFrame frame : main.getPadrePanel().getDesktopPane().getAllFrames()) {
                        // Refreshes every open list of recurring documents so the saved record
                        // appears.
                        if (frame instanceof JInternalFrameElencoDocRicorrenti) {
                            ((JInternalFrameElencoDocRicorrenti)frame).dbRefresh();
                        }
                    }
                    
                } else {
                    // Returned, not thrown, so done() receives it as an ordinary result and shows
                    // it.
                    return new Exception("Impossibile salvare");
                }
                return true;
            }

            @Override
            protected void done() {
                // Unlocked before the result is inspected.
                lockableUI.setLocked(false);
                
                try {
                    // A true Boolean closes the frame; anything else is cast to Exception and
                    // shown, and an exception from the worker itself lands in the catch.
                    if (get() instanceof Boolean && (Boolean)get()) {
                        dispose();
                    } else {
                        SwingUtils.showExceptionMessage(JInternalFrameDocRicorrente.this, (Exception)get());
                    }
                } catch (Exception e) {
                    SwingUtils.showExceptionMessage(JInternalFrameDocRicorrente.this, e);
                }
            }
        };
        work.execute();
    }//GEN-LAST:event_salvaActionPerformed

    private void formInternalFrameClosing(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosing
    }//GEN-LAST:event_formInternalFrameClosing

    /**
     * Asks before the frame closes; any answer but yes vetoes the close by throwing, and a yes
     * disposes the frame.
     */
    private void formVetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {//GEN-FIRST:event_formVetoableChange
        if (evt.getPropertyName().equals("closed")) {
            boolean changed = (Boolean) evt.getNewValue();
            if (changed) {
                int confirm = JOptionPane.showOptionDialog(this,
                        "<html><b>Chiudi " + getTitle() + "?</b><br><br>Se hai fatto delle modifiche verranno <b>perse</b> !<br>Per salvarle devi cliccare su NO e poi sul pulsante <b>Salva</b><br>",
                        "Conferma chiusura",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null, null, null);
                if (confirm != JOptionPane.YES_OPTION) {
                    throw new PropertyVetoException("Cancelled", null);
                }
            }
            dispose();
        }
    }//GEN-LAST:event_formVetoableChange

    /**
     * Releases the lock on the record when an id is known and unregisters the frame from the main
     * window.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        if (id != null) {
            InvoicexUtil.removeLock(dati.dbNomeTabella, id, this);
        }
        main.getPadre().closeFrame(this);
    }//GEN-LAST:event_formInternalFrameClosed

    /**
     * Clears the grey placeholder on entry; losing focus with blank text puts it back.
     */
    private void ricerca_articoloFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_ricerca_articoloFocusGained
        if (ricerca_articolo.getText().equalsIgnoreCase("... ricerca o leggi codice a barre")) {
            ricerca_articolo.setText("");
            ricerca_articolo.setForeground(javax.swing.UIManager.getDefaults().getColor("TextField.foreground"));
        }

}//GEN-LAST:event_ricerca_articoloFocusGained

    private void ricerca_articoloFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_ricerca_articoloFocusLost
        if (ricerca_articolo.getText().trim().equalsIgnoreCase("")) {
            ricerca_articolo.setText("... ricerca o leggi codice a barre");
            ricerca_articolo.setForeground(javax.swing.UIManager.getDefaults().getColor("TextField.inactiveForeground"));
        }
}//GEN-LAST:event_ricerca_articoloFocusLost

    /**
     * Enter with the hints popup hidden treats the text as an article code, then as a barcode; F4
     * opens a list of articles filtered by description prefix.
     */
    private void ricerca_articoloKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_ricerca_articoloKeyPressed
        
        System.out.println("evt = " + evt.getKeyChar() + " " + evt.getKeyCode());
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            if (! al_articolo.isHintsPopupVisible()) {
                // Auto popup is switched off while the code is handled and switched back on once
                // by the timer below.
                al_articolo.setAutoPopup(false);
                System.out.println("auto OFF");
                String codice = ricerca_articolo.getText();
                try {
                    // When no article has this code, the barcode column is tried and its article
                    // code replaces the text.
                    if (! dbu.containRows(Db.getConn(), "select codice from articoli where codice = " + dbu.sql(codice))) {
                        codice = cu.s(dbu.getObject(Db.getConn(),"select codice from articoli where codice_a_barre = " + dbu.sql(codice), false));
                    }

                    // Se dopo aver fatto la lettura del codice a barre continua a non trovare
                    // l'articolo allora emetto un beep
                    if (! dbu.containRows(Db.getConn(), "select codice from articoli where codice = " + dbu.sql(codice))) {
                        // Still not found: beep, message, and the search text is cleared.
                        Toolkit.getDefaultToolkit().beep();
                        SwingUtils.showErrorMessage(ricerca_articolo, "Codice '" + ricerca_articolo.getText() + "' non trovato !", "Attenzione", true);
                        ricerca_articolo.setText("");
                    } else {
                        // Found: the row is added as if chosen from the hints.
                        articolo_selezionato_ref.set(new ArticoloHint(codice, ""));
                        selezionaArticolo(codice);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // One-shot timer 250 ms longer than the hints delay: with a 500 ms delay auto
                // popup returns after 750 ms.
                Timer timer = new Timer(al_articolo.getShowHintsDelay() + 250, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        System.out.println("auto ON");
                        al_articolo.setAutoPopup(true);
                    }
                });
                timer.setRepeats(false);
                timer.setInitialDelay(al_articolo.getShowHintsDelay() + 250);
                timer.setDelay(al_articolo.getShowHintsDelay() + 250);
                timer.start();
            }
        } else if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_F4) {
            // Column width shares, 20 and 80 percent, for the list window.
            Hashtable colsWidthPerc = new Hashtable();
            colsWidthPerc.put("codice",new Double(20));
            colsWidthPerc.put("descrizione",new Double(80));

            String sql = "select codice, descrizione from articoli";
            // Typed text limits the list to descriptions starting with it.
            if (ricerca_articolo.getText().length() > 0) {
                sql += " where descrizione like '" + Db.aa(ricerca_articolo.getText()) + "%'";
            }
            sql += " order by descrizione, codice";

            new frmDbListSmall(main.getPadre(),"Lista articoli",true,sql, articolo_selezionato_ref, 0, colsWidthPerc, 50, 200, 900, 500);
            try {
                // A choice left in articolo_selezionato_ref by the list window is added as a row.
                if (articolo_selezionato_ref != null && articolo_selezionato_ref.get() != null) {
                    selezionaArticolo(articolo_selezionato_ref.get().codice);
                }
            } catch (Exception e) {
                SwingUtils.showExceptionMessage(this, e);
            }
            this.requestFocus();
        }
}//GEN-LAST:event_ricerca_articoloKeyPressed

    /**
     * Adds a row holding only the default VAT for the current customer; adding it fires the totals
     * listener.
     */
    private void aggiungi_rigaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_aggiungi_rigaActionPerformed
        Map row = new HashMap();
        initRow(row);
        righe_model.addRow(row);
    }//GEN-LAST:event_aggiungi_rigaActionPerformed

    private void elenco_variabiliActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_elenco_variabiliActionPerformed
        Menu m = main.getPadre();
        JInternalFrameVariabili frm = new JInternalFrameVariabili();
        frm.pack();
        // Opens the variables list beside this frame, aligned with its top and its right edge.
        m.openFrame(frm, frm.getWidth(), frm.getHeight(), (int)getLocation().getY(), (int)(getLocation().getX() + getSize().getWidth()));
    }//GEN-LAST:event_elenco_variabiliActionPerformed

    /**
     * The VAT-included mode changes how Documento2 totals, so totals are rescheduled.
     */
    private void prezzi_ivatiActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_prezzi_ivatiActionPerformed
        ricalcolaTotali();
    }//GEN-LAST:event_prezzi_ivatiActionPerformed

    private void tipo_ricorrenzaItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_tipo_ricorrenzaItemStateChanged
        // Month-end is offered only for monthly recurrence; the comparison uses the selected
        // item's string form against Mese.
        if (cu.s(tipo_ricorrenza.getSelectedItem()).equals("Mese")) {
            flag_fine_mese.setEnabled(true);
        } else {
            flag_fine_mese.setEnabled(false);
        }
        
        calcola_ultima();
    }//GEN-LAST:event_tipo_ricorrenzaItemStateChanged

    private void termina_occorrenzeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_termina_occorrenzeItemStateChanged
        
    }//GEN-LAST:event_termina_occorrenzeItemStateChanged

    private void numero_occorrenzeKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_numero_occorrenzeKeyReleased
        calcola_ultima();
    }//GEN-LAST:event_numero_occorrenzeKeyReleased

    private void numero_ricorrenzaKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_numero_ricorrenzaKeyReleased
        calcola_ultima();
    }//GEN-LAST:event_numero_ricorrenzaKeyReleased

    private void numero_ricorrenzaFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_numero_ricorrenzaFocusLost
        calcola_ultima();
    }//GEN-LAST:event_numero_ricorrenzaFocusLost

    private void flag_fine_meseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_flag_fine_meseActionPerformed
        calcola_ultima();
    }//GEN-LAST:event_flag_fine_meseActionPerformed

    /**
     * Each end radio enables the fields that belong to it through controlla_termina.
     */
    private void termina_maiActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_termina_maiActionPerformed
        controlla_termina();
    }//GEN-LAST:event_termina_maiActionPerformed

    private void termina_occorrenzeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_termina_occorrenzeActionPerformed
        controlla_termina();
    }//GEN-LAST:event_termina_occorrenzeActionPerformed

    private void termina_dataActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_termina_dataActionPerformed
        controlla_termina();
    }//GEN-LAST:event_termina_dataActionPerformed

    private void comClieDestFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_comClieDestFocusGained
    }//GEN-LAST:event_comClieDestFocusGained

    private void comClieDestFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_comClieDestFocusLost
    }//GEN-LAST:event_comClieDestFocusLost

    private void comClieDestActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_comClieDestActionPerformed
    }//GEN-LAST:event_comClieDestActionPerformed

    private void comClieDestKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_comClieDestKeyPressed
    }//GEN-LAST:event_comClieDestKeyPressed

    private void tipo_docActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tipo_docActionPerformed
        // Choosing Proforma stores the current series, forces * and locks the field; another type
        // restores the stored series once. If the stored series was itself *, as after picking
        // Proforma twice, it comes back as empty, so series A goes to * and back to A.
        if (cu.s(tipo_doc.getSelectedItem()).equalsIgnoreCase("Fattura di vendita - Proforma")) {
            oldSerie = serie_numerazione.getText();
            serie_numerazione.setText("*");
            serie_numerazione.setEnabled(false);
            
        } else {
            // ripristino la serie solo se prima era stata impostata la proforma
            if (oldSerie != null) {
                if(oldSerie.equals("*")) {
                    oldSerie = "";
                }
                serie_numerazione.setText(oldSerie);
                oldSerie = null;
            }
            serie_numerazione.setEnabled(true);
        }
    }//GEN-LAST:event_tipo_docActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton aggiungi_riga;
    private javax.swing.JButton annulla;
    private javax.swing.JButton apri_clifor;
    private tnxbeans.tnxTextField avvisa_contratto_dopo_gg;
    private tnxbeans.tnxTextField avvisa_contratto_entro_gg;
    private tnxbeans.tnxTextField avvisa_dopo_gg;
    private tnxbeans.tnxTextField avvisa_entro_gg;
    private tnxbeans.tnxComboField comClieDest;
    private javax.swing.JComboBox data_doc;
    private org.jdesktop.swingx.JXDatePicker data_fine;
    private org.jdesktop.swingx.JXDatePicker data_inizio;
    private tnxbeans.tnxDbPanel dati;
    private tnxbeans.tnxTextField descrizione;
    private tnxbeans.tnxCheckBox flag_fine_mese;
    private tnxbeans.tnxComboField flag_periodo_riferimento;
    public tnxbeans.tnxTextField giorno_pagamento;
    private javax.swing.JButton elenco_variabili;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel20;
    private javax.swing.JLabel jLabel21;
    private javax.swing.JLabel jLabel22;
    private javax.swing.JLabel jLabel23;
    private javax.swing.JLabel jLabel24;
    private javax.swing.JLabel jLabel25;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JLabel labDestDiv;
    private javax.swing.JLabel lab_clifor;
    private javax.swing.JLabel lab_giorno_pagamento;
    private javax.swing.JLabel lab_ultima;
    private javax.swing.JCheckBoxMenuItem menClienteControllaFido2;
    private javax.swing.JMenuItem menClienteModifica;
    private javax.swing.JMenuItem menClienteNuovo;
    public javax.swing.JPopupMenu menClientePopup;
    private javax.swing.JTextArea note;
    private tnxbeans.tnxTextField note_pagamento;
    private tnxbeans.tnxTextField numero_occorrenze;
    private tnxbeans.tnxTextField numero_ricorrenza;
    private javax.swing.JButton nuovo_clifor;
    private javax.swing.JPanel padre;
    private javax.swing.JPanel pan_righe;
    private javax.swing.JCheckBox prezzi_ivati;
    private javax.swing.JTextField ricerca_articolo;
    public javax.swing.JTextField ricerca_cliente;
    private javax.swing.JButton salva;
    private tnxbeans.tnxTextField serie_numerazione;
    private javax.swing.JPanel sotto;
    private javax.swing.JTabbedPane tab;
    private org.jdesktop.swingx.JXTable tab_righe;
    private javax.swing.ButtonGroup termina;
    private javax.swing.JRadioButton termina_data;
    private javax.swing.JRadioButton termina_mai;
    private javax.swing.JRadioButton termina_occorrenze;
    private javax.swing.JComboBox tipo_doc;
    private tnxbeans.tnxComboField tipo_pagamento;
    private tnxbeans.tnxComboField tipo_ricorrenza;
    private javax.swing.JTextField totale;
    private javax.swing.JTextField totale_imponibile;
    private javax.swing.JTextField totale_iva;
    // End of variables declaration//GEN-END:variables
    
    @Override
    public void aggiornareProvvigioni() {

    }

    @Override
    public JTable getGrid() {
        return null;
    }

    @Override
    public tnxDbPanel getDatiPanel() {
        return dati;
    }

    @Override
    public JTabbedPane getTab() {
        return null;
    }

    @Override
    public boolean isAcquisto() {
        return false;
    }

    @Override
    public Integer getId() {
        return null;
    }

    /**
     * Returns false whatever the prezzi_ivati checkbox says; selezionaArticolo therefore writes
     * list prices into prezzo and aggiorna_iva derives prezzo_ivato from prezzo.
     */
    @Override
    public boolean isPrezziIvati() {
        return false;
    }

    /**
     * Only asks the delayed executor to run, so callers can call it often.
     */
    @Override
    public void ricalcolaTotali() {
        delay_calcola_totali.update();
    }

    /**
     * Feeds the current customer, VAT map and VAT-included mode into doc, computes, and shows
     * imponibile, IVA and the amount to pay. A failing calculation is shown, and the fields then
     * display whatever doc holds.
     */
    public void ricalcolaTotaliDo() {
        if (in_apertura) {
            return;
        }
        try {
            doc.cliente = cliente;
            doc.iva = iva;
            doc.setPrezziIvati(prezzi_ivati.isSelected());
            doc.calcolaTotali();
        } catch (Exception ex) {
            SwingUtils.showExceptionMessage(JInternalFrameDocRicorrente.this, ex);
        }
        doc.visualizzaCastellettoIva();
        totale_imponibile.setText(FormatUtils.formatEuroIta(doc.getTotaleImponibile()));
        totale_iva.setText(FormatUtils.formatEuroIta(doc.getTotaleIva()));
        // The field shows getTotale_da_pagare, while save stores getTotale and
        // getTotale_da_pagare_finale.
        totale.setText(FormatUtils.formatEuroIta(doc.getTotale_da_pagare()));
    }

    @Override
    public JLabel getCampoLibero1Label() {
        return null;
    }

    @Override
    public tnxComboField getCampoLibero1Combo() {
        return null;
    }

    @Override
    public String getNomeTabRigheLotti() {
        return null;
    }

    @Override
    public String getNomeTabRigheMatricole() {
        return null;
    }

    /**
     * Header table for the mode: templates or recurring documents.
     */
    private String getNomeTab() {
        if (modello) {
            return "doc_ricorrenti_modelli";
        } else {
            return "doc_ricorrenti";
        }
    }
    /**
     * Rows table matching getNomeTab.
     */
    private String getNomeTabr() {
        if (modello) {
            return "doc_ricorrenti_modelli_righe";
        } else {
            return "doc_ricorrenti_righe";
        }
    }

    

    /**
     * The customer is handled by the no-argument selezionaCliente below.
     */
    @Override
    public void selezionaCliente(String codice) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Builds a new row for the article and appends it: quantity 1, VAT from article and customer,
     * description and unit in the customer's language, price and discounts from the customer's
     * list, a markup list or the base list, the VAT-inclusive price, net values and a commission.
     * Errors in the lookups are printed and the row is still added with what was found.
     */
    private void selezionaArticolo(String codice_articolo) throws Exception {
        
        // Clears search text and selection first, so the next scan starts empty.
        ricerca_articolo.setText("");
        articolo_selezionato_ref.set(null);
        
        Map row = new HashMap();
        row.put("codice_articolo", codice_articolo);
        row.put("quantita", 1);
        // Recupera l'iva in base ad articolo e cliente
        row.put("iva", InvoicexUtil.getIva(codice_articolo, cu.s(cliente.get("paese")), cu.s(cliente.get("iva_standard"))));

        boolean servizio = false;
        boolean non_applicare_percentuale = false;
        recuperando = true;
        
        // PRENDO LA DESCRIZIONE
        if (StringUtils.isNotBlank(codice_articolo)) {
            String sql = "select * from articoli";
            sql += " where codice = " + dbu.sql(codice_articolo);
            try {
                List<Map> list = dbu.getListMap(Db.getConn(), sql);
                if (list.size() > 0) {
                    Map art = list.get(0);
                    servizio = CastUtils.toBoolean(art.get("servizio"));
                    non_applicare_percentuale = CastUtils.toBoolean(art.get("non_applicare_percentuale"));
                    boolean eng = false;
                    row.put("is_descrizione", art.get("is_descrizione"));
                    // Non-Italian customers get the English unit and description unless the
                    // soloItaliano preference, default true, is on.
                    if (!Cliente.isItalian(cu.s(cliente.get("paese")))) {
                        if (!main.fileIni.getValueBoolean("pref", "soloItaliano", true)) {
                            eng = true;
                        }
                    }

                    if (eng) {
                        row.put("um", cu.s(art.get("um_en")));
                        row.put("descrizione", cu.s(art.get("descrizione_en")));
                    } else {
                        row.put("um", cu.s(art.get("um")));
                        row.put("descrizione", cu.s(art.get("descrizione")));
                    }

                    // With that plugin, the supplier's article code is appended to the
                    // description.
                    if (main.pluginAttivi.contains("pluginToysforyou")) {
                        String cod_ass = cu.s(art.get("codice_fornitore"));
                        if (StringUtils.isNotBlank(cod_ass)) {
                            row.put("descrizione", cu.s(row.get("descrizione")) + " (ass.to " + cod_ass + ")");
                        }
                    }

                    String campo_prezzo = "prezzo";
                    if (isPrezziIvati()) {
                        campo_prezzo = "prezzo_ivato";
                    }



                    // RECUPERA IL PREZZO NEL PREZZARIO DEL LISTINO DEL CLIENTE, BASE, IN CASO RICARICO % SUL BASE


                    boolean listino_a_ricarico = false;
                    Double ricarico_perc = null;
                    String ricarico_listino = null;


                    // Customer's list, else the company's listino_base from dati_azienda.
                    String codiceListino = cu.s(cliente.get("codice_listino"));
                    if (StringUtils.isBlank(codiceListino)) {
                        codiceListino = cu.toString(DbUtils.getObject(Db.getConn(),"select listino_base from dati_azienda"));
                    }
                    Map listino = tipi_listino.get(codiceListino);
                    try {
                        // A list flagged as markup takes its prices from ricarico_listino
                        // increased by ricarico_perc.
                        if (listino != null && cu.s(listino.get("ricarico_flag")).equalsIgnoreCase("S")) {
                            listino_a_ricarico = true;
                            ricarico_perc = cu.d0(listino.get("ricarico_perc"));
                            ricarico_listino = cu.s(listino.get("ricarico_listino"));
                        }
                    } catch (Exception e) {e.printStackTrace();}

                    // Price and discounts of the article in the chosen list, joined with the
                    // list's settings.
                    sql = "select prezzo, tipi_listino.*, sconto1, sconto2 from articoli_prezzi left join tipi_listino on articoli_prezzi.listino = tipi_listino.codice";
                    sql += " where articolo = " + dbu.sql(codice_articolo);
                    sql += " and listino = " + dbu.sql(codiceListino);
                    List<Map> list_prezzi = dbu.getListMap(Db.getConn(), sql);

                    Map prezzo = null;
                    boolean prendere_prezzo_base = false;
                    boolean prezzi_trovati = false;
                    if (list_prezzi.size() > 0) {
                        prezzi_trovati = true;
                        prezzo = list_prezzi.get(0);
                    }

                    // No price in the list and no markup: fall back to the base list. Otherwise
                    // discounts come from the list row when present, and the price from the markup
                    // or the list.
                    if (!prezzi_trovati && !listino_a_ricarico) {
                        prendere_prezzo_base = true;
                    } else {
                        if (prezzi_trovati) {
                            // Each discount is the larger of the list's and the customer's: list 5
                            // and customer 10 gives 10.
                            row.put("sconto1", Math.max(cu.d0(prezzo.get("sconto1")), cu.d0(cliente.get("sconto1r"))));
                            row.put("sconto2", Math.max(cu.d0(prezzo.get("sconto2")), cu.d0(cliente.get("sconto2r"))));
                        }
                        if (listino_a_ricarico) {
                            double nuovo_prezzo = 0;
                            sql = "select prezzo from articoli_prezzi";
                            sql += " where articolo = " + dbu.sql(codice_articolo);
                            sql += " and listino = " + dbu.sql(ricarico_listino);
                            List<Map> list_prezzi2 = dbu.getListMap(Db.getConn(), sql);
                            if (list_prezzi2.size() > 0) {
                                Map prezzo2 = list_prezzi2.get(0);
                                if (non_applicare_percentuale) {
                                    nuovo_prezzo = cu.d(prezzo2.get("prezzo"));
                                } else {
                                    // Markup example: ricarico_perc 20 on a source price of 50
                                    // gives 60; articles flagged non_applicare_percentuale take
                                    // the source price unchanged.
                                    nuovo_prezzo = cu.d0(prezzo2.get("prezzo")) * ((ricarico_perc + 100D)/100D);
                                }
                                // No source price leaves the row without a price.
                                row.put(campo_prezzo, nuovo_prezzo);
                            }
                        } else {
                            row.put(campo_prezzo, cu.d(prezzo.get("prezzo")));
                        }
                    }
                    
                    // With that plugin a zero price also falls back to the base list.
                    if (main.pluginAttivi.contains("pluginToysforyou")) {
                        if (cu.d0(row.get(campo_prezzo)) == 0) {
                            prendere_prezzo_base = true;
                        }
                    }
                    
                    if (prendere_prezzo_base) {
                        sql = "select prezzo, tipi_listino.*, sconto1, sconto2 from articoli_prezzi left join tipi_listino on articoli_prezzi.listino = tipi_listino.codice";
                        sql += " where articolo = " + dbu.sql(codice_articolo);
                        // The base list code comes from main.getListinoBase() here.
                        sql += " and listino = " + dbu.sql(main.getListinoBase());
                        List<Map> list_prezzi_base = dbu.getListMap(Db.getConn(), sql);
                        if (list_prezzi_base.size() > 0) {
                            Map prezzo_base = list_prezzi_base.get(0);
                            
                            // Same larger-of-two rule for discounts from the base list.
                            row.put("sconto1", Math.max(cu.d0(prezzo_base.get("sconto1")), cu.d0(cliente.get("sconto1r"))));
                            row.put("sconto2", Math.max(cu.d0(prezzo_base.get("sconto2")), cu.d0(cliente.get("sconto2r"))));
                            
                            // The base list can itself be a markup on another list, with the same
                            // arithmetic, 20 on 50 giving 60.
                            if (cu.s(prezzo_base.get("ricarico_flag")).equals("S")) {
                                double perc = cu.d0(prezzo_base.get("ricarico_perc"));
                                double nuovo_prezzo = 0;
                                sql = "select prezzo from articoli_prezzi";
                                sql += " where articolo = " + dbu.sql(codice_articolo);
                                sql += " and listino = " + dbu.sql(prezzo_base.get("ricarico_listino"));
                                
                                List<Map> list_prezzi_base2 = dbu.getListMap(Db.getConn(), sql);
                                if (list_prezzi_base2.size() > 0) {
                                    Map prezzo_base2 = list_prezzi_base2.get(0);
                                    if (non_applicare_percentuale) {
                                        nuovo_prezzo = cu.d(prezzo_base2.get("prezzo"));
                                    } else {
                                        nuovo_prezzo = cu.d0(prezzo_base2.get("prezzo")) * ((perc + 100D)/100D);
                                    }
                                    row.put(campo_prezzo, nuovo_prezzo);
                                }
                            } else {
                                row.put(campo_prezzo, prezzo_base.get("prezzo"));
                            }
                        }
                    }
                    
                    if (main.pluginAttivi.contains("pluginToysforyou")) {
                        if (cu.d0(row.get(campo_prezzo)) == 0) {
                            SwingUtils.showErrorMessage(this, "Attenzione non trovato prezzo !");
                        } else {
                            // Tells the user when the price came from the base list instead of the
                            // customer's list.
                            if (prendere_prezzo_base && !main.getListinoBase().equals(codiceListino)) {
                                SwingUtils.showInfoMessage(this, "Non è stato trovato il prezzo dal listino '" + codiceListino + "' ed è stato impostato il prezzo dal listino base '" + main.getListinoBase() + "'");
                            }
                        }
                    }

                    // Adds the VAT-inclusive price to the row from its price and VAT code.
                    aggiorna_iva(row);

                    // CALCOLA LE PERCENTUALI DI SCONTO
                    calcolaScontoDaPercSconto(row);
                    
                    System.out.println("controllo se prendere provvigione da articolo/fornitore");
                    // With that plugin, the commission comes from suppliers linked to the
                    // article's producer that have a default commission: one match is used
                    // directly, several open a choice whose keys are positions in listprods, and
                    // cancelling leaves no commission.
                    if (main.pluginAttivi.contains("pluginToysforyou")) {
                        Integer produttore = cu.i(art.get("produttore_id"));
                        
                        if (produttore != null) {
                            String sql2 = "select c.codice, fp.cliente_id, fp.produttore_id, p.id, c.provvigione_predefinita_fornitore, c.ragione_sociale, l.ita "+
                            "   from clie_forn c   left join fornitori_produttori fp on c.codice = fp.cliente_id  left join produttori p on p.id = fp.produttore_id left join labels l on p.nome_lbl_id = l.id "+
                            " where p.id = "+Db.pc(produttore,Types.INTEGER)+" and c.provvigione_predefinita_fornitore is not null";
                            
                            System.out.println("sql = " + sql2);
                            List<Map> listprods = DbUtils.getListMap(Db.getConn(), sql2);
                            System.out.println("listprods = " + listprods);
                            
                            
                            Double provvigione = null;
                            
                            if(listprods.size() != 0) {
                                
                                if(listprods.size() == 1) {
                                    provvigione = cu.toDouble(listprods.get(0).get("provvigione_predefinita_fornitore"));
                                } else {
                                    // In Questo caso ci sono più fornitori per questo articolo/produttore
                                    KeyValuePair[] lista = new KeyValuePair[listprods.size()];
                                    int i = 0;
                                    for (Map m : listprods) {
                                        KeyValuePair kv = new KeyValuePair(i,m.get("provvigione_predefinita_fornitore")+"% per il produttore '"+m.get("ita")+"' dal fornitore '"+m.get("ragione_sociale")+"'");
                                        lista[i] = kv;
                                        i++;
                                    }
                                    KeyValuePair provscelta = (KeyValuePair) JOptionPane.showInputDialog(
                                            this,
                                            "Ci sono più fornitori per questo articolo\nScegli la provvigione da utilizzare",
                                            "Più fornitori/produttori per la selezione della provvigione",
                                            JOptionPane.QUESTION_MESSAGE,
                                            null,
                                            lista,
                                            lista[0]);
                                    
                                    System.out.println("provscelta = " + provscelta);
                                    if (provscelta != null) {
                                        Map m = listprods.get(cu.toInteger(provscelta.key));
                                        provvigione = cu.toDouble(m.get("provvigione_predefinita_fornitore"));
                                    }
                                }
                            }
                            if (provvigione != null) {
                                row.put("provvigione", provvigione);
                                ricerca_articolo.getLocationOnScreen();
                            }
                        }
                        
                    } else {
                        // Otherwise the commission is the default one of the article's supplier,
                        // when set.
                        Integer fornitore = cu.i(art.get("fornitore"));
                        if (fornitore != null) {
                            Double provvigione = cu.toDouble(DbUtils.getObject(Db.getConn(), "select provvigione_predefinita_fornitore from clie_forn where codice = '"+fornitore.toString()+"'"));
                            if (provvigione != null) {
                                row.put("provvigione", provvigione);
                                ricerca_articolo.getLocationOnScreen();
                            }
                        }
                    }
                    
                    
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        
        recuperando = false;
        // Adding the row fires the model listener, which schedules the totals.
        righe_model.addRow(row);
    }

    

    public void aggiorna_iva(Map row) {
        aggiorna_iva(row, false, false);
    }
    
    /**
     * Computes iva_prezz as 100 plus the VAT percentage, 122 for 22 percent, or 100 when the code
     * is not in the map. By default it derives prezzo_ivato from prezzo: 100 / 100 * 122 = 122.
     * forza_con_iva, or isPrezziIvati without forza_senza_iva, goes the other way: 122 * 100 / 122
     * = 100 into prezzo. Errors are printed and the row keeps its values.
     */
    public void aggiorna_iva(Map row, boolean forza_senza_iva, boolean forza_con_iva) {
        try {
            double iva_prezz = 100;
            try {
                String codice_iva = cu.s(row.get("iva"));
                if (iva.get(codice_iva) != null) {
                    System.out.println("aggiorna_iva, non trovato codice iva " + codice_iva);
                    DebugFastUtils.dump(iva);
                    iva_prezz = 100 + cu.d0(iva.get(codice_iva).get("percentuale"));
                } else {
                    iva_prezz = 100;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            
            // && binds before ||, so forza_con_iva alone is enough to choose this branch.
            if (isPrezziIvati() && !forza_senza_iva || forza_con_iva) {
                double new_prezz_netto = 0;
                double prezz_lordo = cu.d0(row.get("prezzo_ivato"));
                new_prezz_netto = (prezz_lordo * 100)/iva_prezz;
                row.put("prezzo", (new_prezz_netto));
            } else {
                double new_prezz_lordo = 0;
                double prezz_netto = cu.d0(row.get("prezzo"));
                new_prezz_lordo = prezz_netto/100*iva_prezz;
                row.put("prezzo_ivato", (new_prezz_lordo));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Default VAT of a row with no article, from the customer's country and standard VAT.
     */
    private void initRow(Map row) {
        row.put("iva", InvoicexUtil.getIva(null, cu.s(cliente.get("paese")), cu.s(cliente.get("iva_standard"))));
    }

    /**
     * Applies sconto1 to the price and then sconto2 to what is left: prezzo 100 with 10 and 5
     * gives 90 and then 85.5, and quantity 2 gives a row total of 171. An error leaves the row
     * unchanged.
     */
    private void calcolaScontoDaPercSconto(Map row) {
        try {
            double prez = cu.d0(row.get("prezzo"));
            double sco1 = cu.d0(row.get("sconto1"));
            double sco2 = cu.d0(row.get("sconto2"));
            double qta = cu.d0(row.get("quantita"));
            double val = (prez - (prez / 100 * sco1) - ((prez - (prez/ 100 * sco1))/100 * sco2));
            row.put("prezzo_netto_unitario", val);
            row.put("totale_imponibile_netto", val * qta);
        } catch (Exception err) {
            
        }
    }
    
    /**
     * Called when the hints select a customer: reloads the customer record, resets the
     * destinations with nothing selected, and schedules totals.
     */
    public void selezionaCliente() {
        recuperaDatiCliente();
        riempiDestDiversa(null);
        ricalcolaTotali();
    }

    /**
     * Reads the clie_forn row of testa.cliente into cliente and copies bank coordinates and, when
     * set, the agent into testa. It then aligns the VAT-included checkbox with the customer's
     * price list, selects the customer's payment, refreshes the payment notes and offers the
     * customer's notes. When the query returns no row, get(0) throws, the error is printed and
     * cliente keeps its previous value.
     */
    public void recuperaDatiCliente() {
        Integer codice_cliente = cu.i(testa.get("cliente"));
        String sql = "select * from clie_forn";
        sql += " where codice = " + dbu.sql(codice_cliente);
        try {
            cliente = dbu.getListMap(Db.getConn(), sql).get(0);

            if (cliente != null) {
                testa.put("banca_abi", cliente.get("banca_abi"));
                testa.put("banca_cab", cliente.get("banca_cab"));
                testa.put("banca_iban", cliente.get("banca_cc_iban"));
                if (cu.i(cliente.get("agente")) != null) {
                    testa.put("agente_codice", cliente.get("agente"));
                }
                
                boolean prezzi_ivati_b = false;
                try {
                    // prezzi_ivati of the customer's price list; any failure falls back to the
                    // company's base list.
                    String prezzi_ivati_s = CastUtils.toString(DbUtils.getObject(gestioneFatture.Db.getConn(), 
                            "select l.prezzi_ivati from clie_forn c join tipi_listino l on c.codice_listino = l.codice "
                            + "where c.codice = " + dbu.sql(testa.get("cliente"))
                    ));
                    if (prezzi_ivati_s.equalsIgnoreCase("S")) {
                        prezzi_ivati_b = true;  
                    }
                } catch (Exception e) {
                    String prezzi_ivati_s = CastUtils.toString(DbUtils.getObject(gestioneFatture.Db.getConn(), 
                            "select l.prezzi_ivati from dati_azienda a join tipi_listino l on a.listino_base = l.codice"
                    ));
                    if (prezzi_ivati_s.equalsIgnoreCase("S")) {
                        prezzi_ivati_b = true;
                    }
                }

                // setSelected does not fire the checkbox's action listener, so totals are
                // rescheduled by the callers.
                if (prezzi_ivati.isSelected() != prezzi_ivati_b) {
                    testa.put("prezzi_ivati", prezzi_ivati_b);
                    prezzi_ivati.setSelected(prezzi_ivati_b);
                }

                // A blank customer payment leaves the current one selected.
                if (StringUtils.isNotBlank(cu.s(cliente.get("pagamento")))) {
                    System.out.println("[tipo_pagamento] cambio pagapamento da recupera dati clienti in = " + cu.s(cliente.get("pagamento")));
                    tipo_pagamento.dbTrovaRiga(cu.s(cliente.get("pagamento")));
                }
                
               tipo_pagamentoFocusLost(null); 
                
                aggiornaNote();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
    
    /**
     * Proposes the preference noteStandard followed by the customer's note_fatt: A and B give A, a
     * newline and B, and with no standard text only B. New records are overwritten directly; in
     * edit mode the user is asked first when the text differs. Skipped during load.
     */
    private void aggiornaNote() {
        if (in_apertura) {
            return;
        }
        String sqlTmp = "SELECT note_fatt, modalita_consegna, modalita_scarico, note_consegna, split_payment FROM clie_forn where codice = " + dbu.sql(testa.get("cliente"));
        ResultSet res = gestioneFatture.Db.openResultSet(sqlTmp);
        try {
            if (res.next()) {
                // Compongo le note predefinite e quelle del cliente; se sono diverse da quelle attuali
                // chiedo conferma prima di sovrascriverle
                String key_standard = "noteStandard";
                String key_cliente = "note_fatt";
                String note_standard = main.fileIni.getValue("pref", key_standard, "");
                String note_cliente = cu.s(res.getString(key_cliente));
                String nuove_note = note_standard + (StringUtils.isNotBlank(note_standard) ? "\n" : "") + note_cliente;
                
                Map map_diversi = new HashMap();
                if (!note.getText().equalsIgnoreCase(nuove_note)) {
                    map_diversi.put("Note", nuove_note);
                }

                
                boolean sovrascrivere = true;
                if (map_diversi.size() > 0) {
                    if (!come.equals(tnxDbPanel.DB_INSERIMENTO)) {
                        if (!SwingUtils.showYesNoMessage(this, 
                                "Sovrascrivere i seguenti dati:" + map_diversi.keySet() + "\nCon i dati dall'anagrafica cliente/fornitore o dalle note predefinite ?"
                                , "Attenzione") ) {
                            sovrascrivere = false;
                        }
                    }
                }
                
                if (sovrascrivere) {
                    note.setText(nuove_note);
                }
            }
            res.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Writes the last due date into lab_ultima from the form values. With no end it shows mai;
     * otherwise it takes the last date of getScadenze and, for an end date, adds the number of due
     * dates. Monthly, every 1, with 3 occurrences gives dates 0, 1 and 2 months after the start,
     * so the last is two months after it. An error, such as an empty series, is printed and leaves
     * ???.
     */
    private void calcola_ultima() {
        if (in_apertura) {
            return;
        }
        
        lab_ultima.setText("ultima scadenza: ???");
        
        try {
            Date inizio = data_inizio.getDate();

            Integer ogni = cu.i(numero_ricorrenza.getText());

            if (tipo_ricorrenza.getSelectedItem() == null) {
                return;
            } // combo non ancora pronta

            String tipo = cu.s(((KeyValuePair)tipo_ricorrenza.getSelectedItem()).getKey());

            if (termina_mai.isSelected()) {
                lab_ultima.setText("ultima scadenza: mai");
            } else {
                List<Date> scadenze = getScadenze(inizio, ogni, tipo, data_fine.getDate(), cu.i0(numero_occorrenze.getText()), flag_fine_mese.isSelected());

                Date scadenza = scadenze.get(scadenze.size() - 1);

                lab_ultima.setText("ultima scadenza il " + DateUtils.formatDateIta(scadenza));
                if (termina_data.isSelected()) {
                    lab_ultima.setText(lab_ultima.getText() + ", totale scadenze " + scadenze.size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Enables the inputs of the chosen end mode and clears those of the others: no end clears
     * count and end date and disables the contract warnings, occurrences clears the end date, an
     * end date clears the count. The last-due label is then refreshed.
     */
    private void controlla_termina() {
        if (in_apertura) {
            return;
        }
            
        if (termina_mai.isSelected()) {
            numero_occorrenze.setText("");
            numero_occorrenze.setEnabled(false);
            data_fine.setDate(null);
            data_fine.setEnabled(false);
            avvisa_contratto_dopo_gg.setEnabled(false);
            avvisa_contratto_entro_gg.setEnabled(false);
        } else if (termina_occorrenze.isSelected()) {
            numero_occorrenze.setEnabled(true);
            data_fine.setDate(null);
            data_fine.setEnabled(false);
            avvisa_contratto_dopo_gg.setEnabled(true);
            avvisa_contratto_entro_gg.setEnabled(true);
        } else {
            numero_occorrenze.setText("");
            numero_occorrenze.setEnabled(false);
            data_fine.setEnabled(true);
            avvisa_contratto_dopo_gg.setEnabled(true);
            avvisa_contratto_entro_gg.setEnabled(true);
        }
        calcola_ultima();
    }
    
    /**
     * Same series as the static form, with no horizon for open-ended series.
     */
    private List<Date> getScadenze(Date inizio, Integer ogni, String tipo, Date fine, Integer quante, boolean fine_mese) {
        // Se fine != null allora ritorna tutte le date da inizio e fine
        // Altrimenti ritorna tutte le date in base a quante
        return getScadenze(inizio, ogni, tipo, fine, quante, fine_mese, null);
    }
        
    /**
     * Lists due dates from inizio every ogni weeks (S), months (M) or years (A). With an end date
     * the series stops after the last date not later than it; with no end date and a count, quante
     * dates are produced; with neither, the horizon is one year after inizio or infinite_fino_al.
     * A null or non-positive ogni gives an empty list.
     */
    public static List<Date> getScadenze(Date inizio, Integer ogni, String tipo, Date fine, Integer quante, boolean fine_mese, Date infinite_fino_al) {
        // Se fine != null allora ritorna tutte le date da inizio e fine
        // Altrimenti ritorna tutte le date in base a quante 
        
        List<Date> list = new ArrayList<Date>();
        if (ogni == null || ogni <= 0) {
            return list;
        }
        
        Calendar cal = Calendar.getInstance();
        cal.setTime(inizio);
        int conta = 0;
        boolean continua = true;
        Date data_fine_date = null;
        
        // senza fine e senza numero di occorrenze si arriva a un anno da inizio o fino a infinite_fino_al
        if (fine == null && cu.i0(quante) == 0) {
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(inizio);
            if (infinite_fino_al == null) {
                cal2.add(Calendar.YEAR, 1);
            } else {
                cal2.setTime(infinite_fino_al);
            }
            data_fine_date = cal2.getTime();
        } else {
            data_fine_date = fine;
        }
        
        while (continua) {
            // Each date is computed from inizio with a multiple of ogni rather than from the
            // previous date, so month-end clamping does not accumulate: monthly from day 31 gives
            // day 30 in a 30-day month and day 31 again in the next 31-day month.
            cal.setTime(inizio);
            if (tipo.equals("S")) {
                // A week step is seven days.
                cal.add(Calendar.WEEK_OF_YEAR, ogni * conta);
            } else if (tipo.equals("M")) {
                cal.add(Calendar.MONTH, ogni * conta);
            } else if (tipo.equals("A")) {
                cal.add(Calendar.YEAR, ogni * conta);
            }

            // conta counts the date just computed, starting at 1.
            conta++;
            
            if (data_fine_date == null && cu.i0(quante) == 0) {
                return null;
            }
            
            if (data_fine_date != null) {
                // A date equal to the end date is kept; the first later one stops the loop without
                // being added.
                if (cal.getTime().after(data_fine_date)) {
                    continua = false;
                }
            } else {
                // Count mode: with quante 3, dates for conta 1 to 3 are added and conta 4 stops.
                if (conta > cu.i0(quante)) {
                    continua = false;
                }
            }

            // Month-end option: one month forward, then back by the day of month, landing on the
            // last day of the month of the computed date, so day 10 of a 30-day month becomes day
            // 30. The end check above used the date before this shift.
            if (tipo.equals("M") && fine_mese) {
                cal.add(Calendar.MONTH, 1);
                cal.add(Calendar.DAY_OF_YEAR, -cal.get(Calendar.DAY_OF_MONTH));
            }
            
            if (continua) {
                list.add(cal.getTime());
            }
        }
        return list;
    }
    
    
    /**
     * Genera o aggiorna tutte le scadenze a partire dalla prima scadenza fino alla fine
     * @param id
     * @param data_inizio
     * @param numero_ricorrenza
     * @param tipo_ricorrenza
     * @param data_fine
     * @param numero_occorrenze
     * @param fine_mese
     * @throws Exception 
     */
    public static void generaScadenze(Integer id, Date data_inizio, Integer numero_ricorrenza, String tipo_ricorrenza, Date data_fine, Integer numero_occorrenze, boolean fine_mese, Date infinite_fino_al, List<String> keyScadGen) throws Exception { 
        // Rebuilds the due dates of a recurring document. Without infinite_fino_al, dates with no
        // generated document are deleted first, every missing date of the series is inserted with
        // its 1-based position and the series size, and data_ultima_scadenza is updated; with
        // infinite_fino_al nothing is deleted or updated. keyScadGen, when given, lists existing
        // id|date keys so no query per date is needed. Four dates where the third has a document
        // give inserts numbered 1, 2 and 4, totale 4.
        System.out.println("id = " + id);
        String sql = "";
        
        // Cancello le scadenze per cui non è ancora stato generato il documento
        if (infinite_fino_al == null) {
            // Rows already linked to a generated document survive and are not inserted again,
            // because they still exist.
            sql = "delete from doc_ricorrenti_scadenze where id_doc_ricorrente = " + dbu.sql(id) + " and id_doc_generato is null";
            System.out.println("sql = " + sql);
            dbu.tryExecQuery(Db.getConn(), sql);
        }

        List<Date> scadenze = getScadenze(
                data_inizio, 
                numero_ricorrenza, 
                tipo_ricorrenza, 
                data_fine, 
                numero_occorrenze, 
                fine_mese, 
                infinite_fino_al
        );

        int i = 0;
        if (scadenze != null) {
            for (Date data : scadenze) {
                i++;

                // se non esiste la data, inserirla
                boolean rigenerare = false;
                if (keyScadGen != null) {
                    // Key format: id, a bar, and the date as formatMysqlDate writes it; it must
                    // match how the caller built keyScadGen.
                    String key = id + "|" + FormatUtils.formatMysqlDate(data);
                    if (!keyScadGen.contains(key)) {
                        rigenerare = true;
                    }
                } else {
                    // Se la data esiste sul db non la rigenero
                    if (!dbu.containRows(Db.getConn(), "select id from doc_ricorrenti_scadenze where id_doc_ricorrente = "+dbu.sql(id)+" and data = " + dbu.sql(data))) {
                        // Without a key list the table is queried for this id and date.
                        rigenerare = true;
                    }
                }

                if (rigenerare) {
                    Map m = new HashMap();
                    m.put("id_doc_ricorrente", id);
                    m.put("data", data);
                    // numero is the 1-based position in the series and totale its size, so
                    // regenerated rows keep numbering consistent with surviving ones.
                    m.put("numero", i);
                    m.put("totale", scadenze.size());
                    sql = "insert into doc_ricorrenti_scadenze set " + dbu.prepareSqlFromMap(m);
                    System.out.println("sql = " + sql);
                    dbu.tryExecQuery(Db.getConn(), sql);
                }
            }

            if (infinite_fino_al == null) {
                // Takes the last computed date. An empty series, for example when the end date
                // comes before the first date, leaves no last due date.
                sql = "update doc_ricorrenti set data_ultima_scadenza = " + dbu.sql(scadenze.isEmpty() ? null : scadenze.get(scadenze.size()-1)) + " where id = " + dbu.sql(id);
                dbu.tryExecQuery(Db.getConn(), sql);
            }
        }
    }
    
    /**
     * With a selected customer, reloads its delivery destinations sorted by name, with a blank
     * first entry for none, and selects id_dest_diversa; without one, empties the list.
     */
    private void riempiDestDiversa(Integer id_dest_diversa) {
        if (clifor_selezionato_ref.get() != null) {
            String sql = "select ragione_sociale, id from clie_forn_dest";
            sql += " where codice_cliente = " + dbu.sql(clifor_selezionato_ref.get().codice);
            sql += " order by ragione_sociale";
            comClieDest.setRinominaDuplicati(true);
            comClieDest.dbClearList();
            comClieDest.dbAddElement("", "");
            comClieDest.dbOpenList(gestioneFatture.Db.getConn(), sql, cu.s(id_dest_diversa), false);
        } else {
            comClieDest.dbClearList();
        }
    }
    
    

}
