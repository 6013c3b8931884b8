/*
 * Drives the frame that lists the due dates of recurring documents and generates them, working its
 * Swing controls on the event thread and then reading back the rows written to the database.
 * prepara seeds three recurring documents: a monthly sales invoice with three occurrences, an
 * open-ended monthly DDT and a yearly purchase document. It also seeds earlier invoice numbers,
 * then opens the frame on January 2030, and every test starts from it. elenco flattens the frame's
 * rows into id|date|number strings, so whole lists compare in one assertion. The tests cover a
 * full generation run, a run blocked by another run in progress, and the filters, selection
 * buttons and double-click opening.
 */
package calrerel;

import static calrerel.Ambiente.*;
import static org.junit.jupiter.api.Assertions.*;

import gestioneFatture.ClienteHint;
import it.tnx.commons.cu;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class DocDaGenerareTest {

    /**
     * Document 1: a monthly sales invoice for Rossi, three due dates from 01/01/2030, period after
     * the due date. Document 2: a DDT for Bianchi, open-ended monthly from 15/01/2030 with two due
     * dates so far.
     */
    private JInternalFrameDocDaGenerare prepara() throws Exception {
        // Each call restarts the environment and its data, so the tests share nothing. Doc 1's due
        // dates come from generaScadenze below. Docs 2 and 3 get hand-written scadenze rows, and
        // doc 2's rows store totale 2 although the document has no numero_occorrenze.
        avvia();
        dati();
        // The two test_fatt rows fix the invoice numbering. 2030 already reaches 4, so the
        // generated invoice must take 5. The 9 in 2029 shows that the count runs per year.
        sql("insert into doc_ricorrenti set id = 1, id_clifor = 1, descrizione = 'Canone', tipo_doc = 'FA', data_doc = 'S', data_inizio = '2030-01-01',"
                + " tipo_ricorrenza = 'M', numero_ricorrenza = 1, numero_occorrenze = 3, flag_periodo_riferimento = 'S', serie_numerazione = '',"
                + " tipo_pagamento = 'RB30', totale = 1",
                "insert into doc_ricorrenti_righe set id_padre = 1, riga = 1, descrizione = 'Canone ##numero##/##totale## ##periodo##', quantita = 1, prezzo = 100, iva = '22'",
                "insert into doc_ricorrenti_righe set id_padre = 1, riga = 2, descrizione = 'Extra', quantita = 2, prezzo = 10, iva = '10'",
                "insert into doc_ricorrenti set id = 2, id_clifor = 2, descrizione = 'Consegna', tipo_doc = 'DDT', data_doc = 'S', data_inizio = '2030-01-15',"
                + " tipo_ricorrenza = 'M', numero_ricorrenza = 1, flag_periodo_riferimento = 'P', serie_numerazione = '', data_ultima_scadenza = '2030-02-15'",
                "insert into doc_ricorrenti_righe set id_padre = 2, riga = 1, descrizione = 'Consegna n. ##numero## di ##totale## ##periodo##', quantita = 1, prezzo = 10, iva = '22'",
                "insert into doc_ricorrenti_scadenze set id_doc_ricorrente = 2, data = '2030-01-15', numero = 1, totale = 2",
                "insert into doc_ricorrenti_scadenze set id_doc_ricorrente = 2, data = '2030-02-15', numero = 2, totale = 2",
                "insert into doc_ricorrenti set id = 3, id_clifor = 3, descrizione = 'Affitto', tipo_doc = 'FR', data_doc = 'S', data_inizio = '2030-01-20',"
                + " tipo_ricorrenza = 'A', numero_ricorrenza = 1, numero_occorrenze = 1, serie_numerazione = ''",
                "insert into doc_ricorrenti_righe set id_padre = 3, riga = 1, descrizione = 'Affitto ##periodo##', quantita = 1, prezzo = 500, iva = '22'",
                "insert into doc_ricorrenti_scadenze set id_doc_ricorrente = 3, data = '2030-01-20', numero = 1, totale = 1",
                "insert into test_fatt set serie = '', numero = 4, anno = 2030",
                "insert into test_fatt set serie = '', numero = 9, anno = 2029");
        // Same arguments as getScadenze in DocRicorrenteTest, with the document id in front: start
        // 01/01/2030, every 1 month, no end date, 3 occurrences, no month-end shift. The frame
        // later lists these as 1/3, 2/3 and 3/3 on 01/01, 01/02 and 01/03.
        JInternalFrameDocRicorrente.generaScadenze(1, data(2030, 1, 1), 1, "M", null, 3, false, null, null);
        JInternalFrameDocDaGenerare frm = apre(JInternalFrameDocDaGenerare.class, voce("Documenti da generare"));
        // radio_tutte with a January range makes the first due date of all three documents
        // visible; the upcoming mode used later ignores this range.
        edt(() -> {
            frm.radio_tutte.doClick();
            frm.dal.setDate(data(2030, 1, 1));
            frm.al.setDate(data(2030, 1, 31));
        });
        return frm;
    }

    private List<String> elenco(JInternalFrameDocDaGenerare frm) {
        List<String> l = new ArrayList<String>();
        for (Map m : frm.righe) {
            // numero is the displayed form: '1/3' for a series with a known count, but a bare '1'
            // for the open-ended doc 2, even though its scadenze row stores totale 2.
            l.add(m.get("id_doc_ricorrente") + "|" + m.get("data") + "|" + m.get("numero"));
        }
        return l;
    }

    @Test
    void generaFatturaEDdtDalleScadenzeSelezionate() throws Exception {
        JInternalFrameDocDaGenerare frm = prepara();
        // Rows come in date order across documents: 01/01, 15/01, 20/01.
        assertEquals(List.of("1|2030-01-01|1/3", "2|2030-01-15|1", "3|2030-01-20|1/1"), elenco(frm));
        // Selecting every row and then generating turns each due date into its document in one
        // run; afterwards messaggi must hold only the completion message.
        edt(() -> frm.butSeleTutt.doClick());
        edt(() -> frm.genera.doClick());
        assertEquals(List.of("Generazione completata"), messaggi);

        // The invoice is found by number 5 in 2030, the number after the seeded 4.
        Map f = righe("select * from test_fatt where anno = 2030 and numero = 5").get(0);
        assertEquals(1, f.get("cliente"));
        assertEquals(1, cu.i(f.get("tipo_fattura")));
        assertEquals("RB30", f.get("pagamento"));
        // Row 1 is 1 × 100 at 22% (22 VAT) and row 2 is 2 × 10 at 10% (2 VAT), so the taxable
        // amount is 120, VAT 24 and the total 144, all of it still due.
        assertEquals(120d, cu.d(f.get("totale_imponibile")));
        assertEquals(24d, cu.d(f.get("totale_iva")));
        assertEquals(144d, cu.d(f.get("totale")));
        assertEquals(144d, cu.d(f.get("totale_da_pagare")));
        // Flag S puts the period from the due date for one month, 01/01/2030 to 31/01/2030.
        // ##numero##/##totale## become 1/3, and a row without placeholders keeps its text.
        assertEquals("[{riga=1, descrizione=Canone 1/3 dal 01/01/2030 al 31/01/2030, numero=5}, {riga=2, descrizione=Extra, numero=5}]",
                righe("select riga, descrizione, numero from righ_fatt where id_padre = " + f.get("id") + " order by riga").toString());
        assertEquals("0000000", valore("select dt_codice_dest from test_fatt_xmlpa where id_fattura = " + f.get("id")));
        // The due date keeps the invoice id in id_doc_generato; this is what later hides it from
        // the pending list.
        assertEquals(f.get("id"), valore("select id_doc_generato from doc_ricorrenti_scadenze where id_doc_ricorrente = 1 and data = '2030-01-01'"));

        // DDT numbering starts at 1 because no DDT was seeded; 1 × 10 at 22% gives 12.2.
        Map d = righe("select * from test_ddt").get(0);
        assertEquals(1, d.get("numero"));
        assertEquals(2, d.get("cliente"));
        assertEquals(12.2d, cu.d(d.get("totale")));
        // Flag P makes the period the month that ends on the due date, 16/12/2029 to 15/01/2030.
        // ##totale## of an open-ended series becomes 'senza fine'.
        assertEquals("Consegna n. 1 di 'senza fine' dal 16/12/2029 al 15/01/2030",
                valore("select descrizione from righ_ddt where id_padre = " + d.get("id")));
        // Only the sales invoice gets a test_fatt_xmlpa row.
        assertNull(valore("select id_fattura from test_fatt_xmlpa where id_fattura <> " + f.get("id")));
        // Doc 3 becomes a purchase invoice, with the clifor id stored as fornitore. 500 at 22%
        // gives 610. With no flag_periodo_riferimento the period is the year ending on the due
        // date.
        Map a = righe("select * from test_fatt_acquisto").get(0);
        assertEquals(3, a.get("fornitore"));
        assertEquals(7, cu.i(a.get("tipo_fattura")));
        assertEquals(610d, cu.d(a.get("importo")));
        assertEquals("Affitto dal 21/01/2029 al 20/01/2030", valore("select descrizione from righ_fatt_acquisto where id_padre = " + a.get("id")));
        // All three due dates are now generated, so the pending-only list is empty. Clicking
        // solo_da_generare turns that filter off, and the generated rows come back.
        assertEquals(List.of(), elenco(frm));
        edt(() -> frm.solo_da_generare.doClick());
        int col = frm.tab_righe.getColumnModel().getColumnIndex("Num. doc. generato");
        // The generated-number column shows the invoice's 5 on row 0 and the DDT's 1 on row 1;
        // prepareRenderer yields the label the cell would paint.
        assertEquals("5", ((JLabel) frm.tab_righe.prepareRenderer(frm.tab_righe.getCellRenderer(0, col), 0, col)).getText());
        assertEquals("1", ((JLabel) frm.tab_righe.prepareRenderer(frm.tab_righe.getCellRenderer(1, col), 1, col)).getText());
    }

    @Test
    void unaGenerazioneInCorsoFermaIlGiro() throws Exception {
        JInternalFrameDocDaGenerare frm = prepara();
        // A status 1 row in doc_ricorrenti_running marks a generation under way by another user,
        // and the run has to stop before writing anything.
        sql("CREATE TABLE `doc_ricorrenti_running` (`status` INT NOT NULL DEFAULT '0', `utente` VARCHAR(100) NULL,"
                + " `ts` TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (`status`))",
                "insert into doc_ricorrenti_running set status = 1, utente = 'mario'");
        edt(() -> frm.butSeleTutt.doClick());
        edt(() -> frm.genera.doClick());
        assertEquals(1, messaggi.size());
        // The single message names the other user and a time. test_fatt still holds only the two
        // seeded invoices, no DDT exists and no due date is marked as generated.
        assertTrue(messaggi.get(0).startsWith("Impossibile continuare, generazione già in corso da mario alle ore "), messaggi.get(0));
        assertEquals(2, righe("select * from test_fatt").size());
        assertEquals(0, righe("select * from test_ddt").size());
        assertNull(valore("select id from doc_ricorrenti_scadenze where id_doc_generato is not null"));
    }

    @Test
    void filtriSelezioniEApertura() throws Exception {
        JInternalFrameDocDaGenerare frm = prepara();
        // the open-ended series is extended up to the end date
        edt(() -> frm.al.setDate(data(2030, 4, 30)));
        // Doc 2's series, stored up to 15/02, is carried on to 15/03 and 15/04 with numbers 3 and
        // 4. Doc 1 stops at 3/3, and the yearly doc 3 adds nothing.
        assertEquals(List.of("1|2030-01-01|1/3", "2|2030-01-15|1", "3|2030-01-20|1/1", "1|2030-02-01|2/3", "2|2030-02-15|2", "1|2030-03-01|3/3", "2|2030-03-15|3",
                "2|2030-04-15|4"), elenco(frm));
        edt(() -> frm.dal.setDate(data(2030, 3, 1)));
        // With the start moved to 01/03, only due dates from that day on remain.
        assertEquals(List.of("1|2030-03-01|3/3", "2|2030-03-15|3", "2|2030-04-15|4"), elenco(frm));
        // Marks the 01/03 due date as generated by hand; after a refresh the pending-only list
        // drops it.
        sql("update doc_ricorrenti_scadenze set id_doc_generato = 99 where data = '2030-03-01'");
        edt(() -> frm.butRefresh.doClick());
        assertEquals(List.of("2|2030-03-15|3", "2|2030-04-15|4"), elenco(frm));
        edt(() -> frm.solo_da_generare.doClick());
        // Without the pending-only filter, the marked row is back at index 0.
        assertEquals(List.of("1|2030-03-01|3/3", "2|2030-03-15|3", "2|2030-04-15|4"), elenco(frm));
        edt(() -> frm.butSeleDaGenerare.doClick());
        // butSeleDaGenerare selects only the rows not yet generated, here indexes 1 and 2, and
        // skips the one marked 99.
        assertArrayEquals(new int[]{1, 2}, frm.tab_righe.getSelectedRows());
        edt(() -> frm.butDeseTutt.doClick());
        assertEquals(0, frm.tab_righe.getSelectedRowCount());
        edt(() -> {
            // Setting the customer reference alone does not filter. The refresh reloads with it
            // and leaves only customer 1's doc 1.
            frm.clifor_selezionato_ref.set(new ClienteHint("1", "Rossi"));
            frm.butRefresh.doClick();
        });
        assertEquals(List.of("1|2030-03-01|3/3"), elenco(frm));

        // upcoming: by each document's warning days, the other filters left out
        sql("update doc_ricorrenti_scadenze set data = DATE_ADD(CURDATE(), INTERVAL 5 DAY) where data = '2030-01-15'",
                "update doc_ricorrenti set avvisa_entro_gg = 3 where id = 1",
                "update doc_ricorrenti_scadenze set data = DATE_ADD(CURDATE(), INTERVAL 5 DAY) where data = '2030-01-01'");
        // Docs 1 and 2 both fall 5 days from today. Doc 1 warns only 3 days ahead, so it stays
        // out. Doc 2 has no avvisa_entro_gg but still shows, despite the customer 1 filter and the
        // March–April range.
        edt(() -> frm.radio_prossime.doClick());
        assertEquals(1, frm.righe.size());
        assertEquals(2, frm.righe.get(0).get("id_doc_ricorrente"));

        // double click opens the recurring document
        JInternalFrameDocRicorrente doc = editore(() -> {
            frm.tab_righe.setRowSelectionInterval(0, 0);
            // A click event with clickCount 2, handed straight to every listener so the handler
            // runs inside editore's action.
            MouseEvent doppio = new MouseEvent(frm.tab_righe, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false);
            for (MouseListener l : frm.tab_righe.getMouseListeners()) {
                l.mouseClicked(doppio);
            }
        });
        // The editor opens on the clicked row's document, id 2, with that customer's name in the
        // search field.
        assertEquals(2, doc.id);
        assertEquals("Bianchi", doc.ricerca_cliente.getText());
    }
}
