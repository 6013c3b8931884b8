/*
 * Exercises the editor of a recurring document or model and the list that opens it. It fills
 * fields by name on the event thread, saves, and reads back doc_ricorrenti, its rows and its due
 * dates. imposta and riga are shared helpers, also used by ElencoDocRicorrentiTest: one sets a
 * monthly schedule, the other appends a priced row. The tests cover a new and a modified document,
 * renewal after the last due date, the missing-first-date check, the pro forma series rule, models
 * and documents built from them, the variables list, and the date rules of getScadenze called
 * directly.
 */
package calrerel;

import static calrerel.Ambiente.*;
import static org.junit.jupiter.api.Assertions.*;

import gestioneFatture.ClienteHint;
import gestioneFatture.main;
import it.tnx.commons.SwingUtils;
import it.tnx.commons.cu;

import java.sql.Date;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXDatePicker;
import org.junit.jupiter.api.Test;

class DocRicorrenteTest {

    /**
     * Monthly from start, every one month, ending after quante occurrences (0: never).
     */
    static void imposta(JInternalFrameDocRicorrente frm, java.util.Date inizio, int quante) {
        ((JXDatePicker) campo(frm, "data_inizio")).setDate(inizio);
        ((JTextField) campo(frm, "numero_ricorrenza")).setText("1");
        // findJComboKV picks the entry whose key is M. The radio button then chooses a fixed count
        // or no end, and with 0 the count field is left empty.
        SwingUtils.findJComboKV(campo(frm, "tipo_ricorrenza"), "M", true);
        ((JRadioButton) campo(frm, quante > 0 ? "termina_occorrenze" : "termina_mai")).doClick();
        ((JTextField) campo(frm, "numero_occorrenze")).setText(quante > 0 ? "" + quante : "");
    }

    static void riga(JInternalFrameDocRicorrente frm, String descrizione, double quantita, double prezzo) {
        ((JButton) campo(frm, "aggiungi_riga")).doClick();
        // aggiungi_riga appends, so the new row sits at the last index. Values go through the
        // table model by column name, so the grid's column order does not matter.
        int r = frm.righe.size() - 1;
        frm.righe_model.setValueAt(descrizione, r, frm.righe_model.findColumn("descrizione"));
        frm.righe_model.setValueAt(quantita, r, frm.righe_model.findColumn("quantita"));
        frm.righe_model.setValueAt(prezzo, r, frm.righe_model.findColumn("prezzo"));
    }

    @Test
    void salvaUnNuovoDocumentoPoiNeModificaLeRighe() throws Exception {
        avvia();
        dati();
        JInternalFrameElencoDocRicorrenti elenco = apre(JInternalFrameElencoDocRicorrenti.class, voce("Elenco documenti ricorrenti"));
        JInternalFrameDocRicorrente frm = editore(() -> elenco.nuovo.doClick());
        edt(() -> {
            frm.al_clifor.acceptHint(new ClienteHint("1", "Rossi"));
            imposta(frm, data(2027, 1, 31), 3);
            riga(frm, "Canone", 2, 100);
            riga(frm, "Assistenza", 1, 50);
        });
        // The totals are recalculated after the edits, so the test waits for them: 2 × 100 + 1 ×
        // 50 = 250 net, plus 22% VAT, gives 305, shown with a decimal comma.
        aspetta(() -> ((JTextField) campo(frm, "totale")).getText().equals("305,00"));
        salva(frm);
        assertEquals(List.of(), messaggi);
        Map d = righe("select * from doc_ricorrenti").get(0);
        assertEquals(1L, d.get("id_clifor"));
        // Three monthly dates from 31/01/2027 end on 31/03. RB30 was never typed in the form.
        assertEquals(Date.valueOf("2027-03-31"), d.get("data_ultima_scadenza"));
        assertEquals("RB30", d.get("tipo_pagamento"));
        assertEquals(3, cu.i(d.get("numero_occorrenze")));
        assertEquals(2, righe("select * from doc_ricorrenti_righe where id_padre = " + d.get("id")).size());
        assertEquals(305d, cu.d(d.get("totale_ivato_pre_sconto")), 0.001);
        // February is clamped to 28 and March returns to 31, because each date is counted from the
        // start, not from the date before it.
        assertEquals("[{data=2027-01-31, numero=1, totale=3}, {data=2027-02-28, numero=2, totale=3}, {data=2027-03-31, numero=3, totale=3}]",
                righe("select data, numero, totale from doc_ricorrenti_scadenze order by data").toString());

        edt(() -> elenco.tab_righe.setRowSelectionInterval(0, 0));
        JInternalFrameDocRicorrente mod = editore(() -> elenco.modifica.doClick());
        assertEquals(2, mod.righe.size());
        // an article added on modify takes the price from the customer's list
        ClienteArticoliTest.articolo(mod, "ART1");
        aspetta(() -> mod.righe.size() == 3);
        assertEquals(50d, cu.d(mod.righe.get(2).get("prezzo")));
        edt(() -> {
            // Raises row 0 to 120, then edits the elimina cell of row 1, which removes that row,
            // so the three rows drop back to two.
            mod.righe_model.setValueAt(120d, 0, mod.righe_model.findColumn("prezzo"));
            ((org.jdesktop.swingx.JXTable) campo(mod, "tab_righe")).editCellAt(1, mod.righe_model.findColumn("elimina"));
        });
        aspetta(() -> mod.righe.size() == 2);
        salva(mod);
        // After saving, Canone carries 120, and 120 × 1.22 = 146.4 with VAT. The due dates stay at
        // three, and the document is updated in place rather than copied.
        List<Map> r = righe("select descrizione, prezzo, prezzo_ivato from doc_ricorrenti_righe");
        assertEquals(2, r.size());
        assertEquals("Canone", r.get(0).get("descrizione"));
        assertEquals(120d, cu.d(r.get(0).get("prezzo")));
        assertEquals(146.4d, cu.d(r.get(0).get("prezzo_ivato")), 0.001);
        assertEquals(3, righe("select * from doc_ricorrenti_scadenze").size());
        assertEquals(1, righe("select * from doc_ricorrenti").size());
    }

    @Test
    void rinnovaUnDocumentoDopoLUltimaScadenza() throws Exception {
        avvia();
        dati();
        sql("insert into doc_ricorrenti set id = 5, id_clifor = 1, descrizione = 'Canone', tipo_doc = 'FA', data_doc = 'S', data_inizio = '2027-01-31',"
                + " tipo_ricorrenza = 'M', numero_ricorrenza = 1, numero_occorrenze = 3, data_ultima_scadenza = '2027-03-31', tipo_pagamento = 'RB30'",
                "insert into doc_ricorrenti_righe set id_padre = 5, riga = 1, descrizione = 'Canone', quantita = 1, prezzo = 100, iva = '22'");
        JInternalFrameElencoDocRicorrenti elenco = apre(JInternalFrameElencoDocRicorrenti.class, voce("Elenco documenti ricorrenti"));
        edt(() -> elenco.tab_righe.setRowSelectionInterval(0, 0));
        // rinnova builds a new document from the selected one, with its single row copied into the
        // editor.
        JInternalFrameDocRicorrente frm = editore(() -> elenco.rinnova.doClick());
        assertEquals(1, ((org.jdesktop.swingx.JXTable) campo(frm, "tab_righe")).getRowCount());
        salva(frm);
        assertEquals(List.of(), messaggi);
        Map n = righe("select * from doc_ricorrenti where id <> 5").get(0);
        // The new series starts one month after 31/03, clamped to 30/04, and keeps the count of 3,
        // so it ends on 30/06. The two documents point at each other through id_precedente and
        // id_successivo, and the old document keeps its row.
        assertEquals(Date.valueOf("2027-04-30"), n.get("data_inizio"));
        assertEquals(5, n.get("id_precedente"));
        assertEquals(n.get("id"), valore("select id_successivo from doc_ricorrenti where id = 5"));
        assertEquals(1, righe("select * from doc_ricorrenti_righe where id_padre = " + n.get("id")).size());
        assertEquals(1, righe("select * from doc_ricorrenti_righe where id_padre = 5").size());
        assertEquals(Date.valueOf("2027-06-30"), n.get("data_ultima_scadenza"));
    }

    @Test
    void senzaPrimaDataMostraLErroreENonScrive() throws Exception {
        avvia();
        dati();
        JInternalFrameElencoDocRicorrenti elenco = apre(JInternalFrameElencoDocRicorrenti.class, voce("Elenco documenti ricorrenti"));
        JInternalFrameDocRicorrente frm = editore(() -> elenco.nuovo.doClick());
        edt(() -> frm.al_clifor.acceptHint(new ClienteHint("1", "Rossi")));
        salva(frm);
        // Saving with only a customer fails on the missing first date: the message is shown, the
        // frame stays open and no row is written.
        assertEquals(List.of("Inserisci la data della prima ricorrenza"), messaggi);
        assertTrue(frm.isDisplayable());
        assertEquals(0, righe("select * from doc_ricorrenti").size());

        // an end before the first date saves once, with no due dates
        messaggi.clear();
        edt(() -> {
            imposta(frm, data(2027, 1, 31), 0);
            ((JRadioButton) campo(frm, "termina_data")).doClick();
            ((JXDatePicker) campo(frm, "data_fine")).setDate(data(2027, 1, 15));
            riga(frm, "Canone", 1, 100);
        });
        salva(frm);
        assertEquals(List.of(), messaggi);
        assertFalse(frm.isDisplayable());
        assertEquals(1, righe("select * from doc_ricorrenti_righe").size());
        assertEquals(0, righe("select * from doc_ricorrenti_scadenze").size());
    }

    @Test
    void laProformaImponeLaSerieAsterisco() throws Exception {
        avvia();
        JInternalFrameElencoDocRicorrenti elenco = apre(JInternalFrameElencoDocRicorrenti.class, voce("Elenco documenti ricorrenti"));
        JInternalFrameDocRicorrente frm = editore(() -> elenco.nuovo.doClick());
        JTextField serie = campo(frm, "serie_numerazione");
        edt(() -> {
            serie.setText("B");
            SwingUtils.findJComboKV(campo(frm, "tipo_doc"), "FP", true);
        });
        // Choosing FP forces the series to * and disables the field. Going back to DDT restores
        // the B typed earlier and enables the field again.
        assertEquals("*", serie.getText());
        assertFalse(serie.isEnabled());
        edt(() -> SwingUtils.findJComboKV(campo(frm, "tipo_doc"), "DDT", true));
        assertEquals("B", serie.getText());
        assertTrue(serie.isEnabled());
    }

    @Test
    void modelloPoiDocumentoDalModello() throws Exception {
        avvia();
        dati();
        JInternalFrameElencoDocRicorrenti modelli = apre(JInternalFrameElencoDocRicorrenti.class, voce("Elenco modelli"));
        JInternalFrameDocRicorrente frm = editore(() -> modelli.nuovo.doClick());
        // From the models list the editor opens with the customer search disabled. Saving writes
        // doc_ricorrenti_modelli and its rows, and no due dates.
        assertFalse(frm.ricerca_cliente.isEnabled());
        edt(() -> {
            ((JTextField) campo(frm, "descrizione")).setText("Noleggio");
            imposta(frm, data(2027, 1, 10), 0);
            riga(frm, "Noleggio ##periodo##", 1, 30);
        });
        salva(frm);
        assertEquals(List.of(), messaggi);
        assertEquals("Noleggio", valore("select descrizione from doc_ricorrenti_modelli"));
        assertEquals(1, righe("select * from doc_ricorrenti_modelli_righe").size());
        assertEquals(0, righe("select * from doc_ricorrenti_scadenze").size());
        assertEquals(1, modelli.righe.size());

        edt(() -> modelli.tab_righe.setRowSelectionInterval(0, 0));
        // nuovo_da_modello opens an ordinary document (modello false) filled from the selected
        // model; the customer is chosen here.
        JInternalFrameDocRicorrente doc = editore(() -> modelli.nuovo_da_modello.doClick());
        assertFalse(doc.modello);
        assertEquals("Noleggio", ((JTextField) campo(doc, "descrizione")).getText());
        edt(() -> doc.al_clifor.acceptHint(new ClienteHint("2", "Bianchi")));
        salva(doc);
        assertEquals(List.of(), messaggi);
        Map d = righe("select * from doc_ricorrenti").get(0);
        assertEquals("Noleggio", d.get("descrizione"));
        assertEquals(Date.valueOf("2027-01-10"), d.get("data_inizio"));
        // Placeholders are copied as written, and the model keeps its own row. With no end, the
        // series covers one year from 10/01/2027, limit day included, which makes 13 due dates.
        assertEquals("Noleggio ##periodo##", valore("select descrizione from doc_ricorrenti_righe where id_padre = " + d.get("id")));
        assertEquals(1, righe("select * from doc_ricorrenti_modelli_righe").size());
        assertEquals(13, righe("select * from doc_ricorrenti_scadenze").size());
    }

    @Test
    void elencoVariabiliSiApreDallEditore() throws Exception {
        avvia();
        JInternalFrameElencoDocRicorrenti elenco = apre(JInternalFrameElencoDocRicorrenti.class, voce("Elenco documenti ricorrenti"));
        JInternalFrameDocRicorrente frm = editore(() -> elenco.nuovo.doClick());
        JInternalFrameVariabili v = apre(JInternalFrameVariabili.class, () -> ((JButton) campo(frm, "elenco_variabili")).doClick());
        // The variables frame lists the three placeholders that row descriptions can use, in this
        // order.
        assertEquals(3, v.tab_variabili.getRowCount());
        assertEquals(Arrays.asList("##numero##", "##totale##", "##periodo##"),
                Arrays.asList(v.tab_variabili.getValueAt(0, 0), v.tab_variabili.getValueAt(1, 0), v.tab_variabili.getValueAt(2, 0)));
    }

    /**
     * Joins the dates as dd/MM separated by single spaces, so a whole list compares as one string.
     */
    private static String date(List<java.util.Date> l) {
        StringBuilder s = new StringBuilder();
        for (java.util.Date d : l) {
            s.append(new java.text.SimpleDateFormat("dd/MM ").format(d));
        }
        return s.toString().trim();
    }

    /**
     * getScadenze takes the start, interval, unit (M months, S weeks, A years), end date, count,
     * month-end flag and limit day. In the fine_mese case, 15/01, 15/02 and 15/03 all pass the
     * 20/03 end and only then move to month end, so 31/03 is kept. In the weekly case the list
     * stops at 15/03 after three dates, although the count allows nine.
     */
    @Test
    void regoleDiGetScadenze() {
        // clamped month ends do not drift
        assertEquals("31/01 28/02 31/03 30/04", date(JInternalFrameDocRicorrente.getScadenze(data(2027, 1, 31), 1, "M", null, 4, false, null)));
        // fine_mese moves each date to its month end, after the end check
        assertEquals("31/01 28/02 31/03", date(JInternalFrameDocRicorrente.getScadenze(data(2027, 1, 15), 1, "M", data(2027, 3, 20), 0, true, null)));
        // the end date is inclusive and wins over the count
        assertEquals("01/03 08/03 15/03", date(JInternalFrameDocRicorrente.getScadenze(data(2027, 3, 1), 1, "S", data(2027, 3, 15), 9, false, null)));
        // open-ended: one year, the limit day included
        assertEquals(13, JInternalFrameDocRicorrente.getScadenze(data(2027, 5, 10), 1, "M", null, 0, false, null).size());
        // Index 12, the 13th date, lands exactly one year on. In the next case, every 2 years up
        // to 01/01/2030 yields 2027 and 2029, because 2031 is past the limit.
        assertEquals("10/05/2028", it.tnx.commons.DateUtils.formatDateIta(JInternalFrameDocRicorrente.getScadenze(data(2027, 5, 10), 1, "M", null, 0, false, null).get(12)));
        // every two years, up to a given day
        assertEquals("10/05 10/05", date(JInternalFrameDocRicorrente.getScadenze(data(2027, 5, 10), 2, "A", null, 0, false, data(2030, 1, 1))));
        // An interval of 0 gives an empty list, even with a count of 3.
        assertTrue(JInternalFrameDocRicorrente.getScadenze(data(2027, 5, 10), 0, "M", null, 3, false, null).isEmpty());
    }
}
