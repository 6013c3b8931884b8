/*
 * Checks that the list of recurring documents shows each one with its customer, a readable
 * schedule and its end, and that it follows the editor and the delete button. Data is written
 * straight with SQL. A document saved in the editor appears in the list, and a deleted one takes
 * its rows and due dates with it.
 */
package calrerel;

import static calrerel.Ambiente.*;
import static org.junit.jupiter.api.Assertions.*;

import gestioneFatture.ClienteHint;

import org.junit.jupiter.api.Test;

class ElencoDocRicorrentiTest {

    @Test
    void laListaSegueIlSalvataggioELaCancellazione() throws Exception {
        avvia();
        dati();
        sql("insert into doc_ricorrenti set id = 1, id_clifor = 1, descrizione = 'Primo', tipo_doc = 'FA', data_inizio = '2030-01-01',"
                + " tipo_ricorrenza = 'M', numero_ricorrenza = 1, numero_occorrenze = 2",
                "insert into doc_ricorrenti set id = 2, id_clifor = 2, descrizione = 'Secondo', tipo_doc = 'DDT', data_inizio = '2030-01-01',"
                + " tipo_ricorrenza = 'A', numero_ricorrenza = 1, data_fine = '2031-12-31'",
                "insert into doc_ricorrenti_righe set id_padre = 1, descrizione = 'riga'",
                "insert into doc_ricorrenti_scadenze set id_doc_ricorrente = 1, data = '2030-01-01'");
        JInternalFrameElencoDocRicorrenti elenco = apre(JInternalFrameElencoDocRicorrenti.class, voce("Elenco documenti ricorrenti"));
        assertEquals(2, elenco.tab_righe.getRowCount());
        assertEquals("Rossi", elenco.righe.get(0).get("ragione_sociale"));
        // A schedule reads as 'ogni 1 mesi'. A count shows as 'dopo 2', and an end date as the
        // date in dd/MM/yyyy.
        assertEquals("ogni 1 mesi", elenco.righe.get(0).get("ricorrenza"));
        assertEquals("dopo 2", elenco.righe.get(0).get("termine"));
        assertEquals("31/12/2031", elenco.righe.get(1).get("termine"));

        JInternalFrameDocRicorrente frm = editore(() -> elenco.nuovo.doClick());
        edt(() -> {
            frm.al_clifor.acceptHint(new ClienteHint("3", "Verdi"));
            DocRicorrenteTest.imposta(frm, data(2030, 1, 1), 2);
        });
        salva(frm);
        // The list reloads after the editor saves, with customer 3's new document as the third
        // row.
        aspetta(() -> elenco.tab_righe.getRowCount() == 3);
        assertEquals("Verdi", elenco.righe.get(2).get("ragione_sociale"));

        edt(() -> elenco.tab_righe.setRowSelectionInterval(0, 0));
        edt(() -> elenco.elimina.doClick());
        // Delete removes document 1 from the list and, with it, its rows and due dates; exactly
        // one message is shown along the way.
        assertEquals(2, elenco.tab_righe.getRowCount());
        assertNull(valore("select id from doc_ricorrenti where id = 1"));
        assertNull(valore("select id from doc_ricorrenti_righe where id_padre = 1"));
        assertNull(valore("select id from doc_ricorrenti_scadenze where id_doc_ricorrente = 1"));
        assertEquals(1, messaggi.size());
    }
}
