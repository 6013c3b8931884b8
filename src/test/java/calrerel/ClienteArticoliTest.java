/*
 * Drives the recurring-document editor through the UI to check what choosing a customer and adding
 * articles fill in. Each test starts from avvia and dati, opens the list through the plug-in menu
 * and clicks Nuovo. It then sets the editor's fields on the event thread and reads them back,
 * reaching private ones through campo. Messages shown along the way land in messaggi, which some
 * tests assert on.
 */
package calrerel;

import static calrerel.Ambiente.*;
import static org.junit.jupiter.api.Assertions.*;

import gestioneFatture.ClienteHint;
import it.tnx.commons.cu;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import tnxbeans.tnxComboField;

class ClienteArticoliTest {

    private JInternalFrameDocRicorrente nuovo() throws Exception {
        avvia();
        dati();
        JInternalFrameElencoDocRicorrenti elenco = apre(JInternalFrameElencoDocRicorrenti.class, voce("Elenco documenti ricorrenti"));
        return editore(() -> elenco.nuovo.doClick());
    }

    /**
     * Types the code in "Aggiungi articolo" and presses Enter.
     */
    static void articolo(JInternalFrameDocRicorrente frm, String codice) throws Exception {
        JTextField ricerca = campo(frm, "ricerca_articolo");
        edt(() -> {
            ricerca.setText(codice);
            // The key listeners are called directly with an Enter press on the event thread, so
            // the lookup runs just as if the user had pressed Enter.
            KeyEvent invio = new KeyEvent(ricerca, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : ricerca.getKeyListeners()) {
                l.keyPressed(invio);
            }
        });
    }

    @Test
    void laSceltaDelClienteRiempiePagamentoNoteEDestinazioni() throws Exception {
        JInternalFrameDocRicorrente frm = nuovo();
        // getList is not public in JIDE's AbstractListIntelliHints, so it is reached by reflection
        // to pick the hint. createHintsComponent is called first so the list exists before
        // updateHints fills it.
        java.lang.reflect.Method lista = com.jidesoft.hints.AbstractListIntelliHints.class.getDeclaredMethod("getList");
        lista.setAccessible(true);
        edt(() -> {
            frm.al_clifor.createHintsComponent();
            assertTrue(frm.al_clifor.updateHints("ross"));
            try {
                javax.swing.JList hints = (javax.swing.JList) lista.invoke(frm.al_clifor);
                assertEquals(1, hints.getModel().getSize());
                hints.setSelectedIndex(0);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            frm.al_clifor.acceptHint(frm.al_clifor.getSelectedHint());
        });
        assertEquals("Rossi", frm.ricerca_cliente.getText());
        assertEquals("1", frm.clifor_selezionato_ref.get().codice);
        assertEquals("RB30", ((tnxComboField) campo(frm, "tipo_pagamento")).getSelectedKey());
        assertEquals("Ricevuta bancaria a 30 giorni", ((JTextField) campo(frm, "note_pagamento")).getText());
        assertEquals("Note Rossi", ((JTextArea) campo(frm, "note")).getText());
        tnxComboField dest = campo(frm, "comClieDest");
        // Three entries: Rossi's two destinations at indexes 1 and 2, after an entry at index 0.
        assertEquals(3, dest.getItemCount());
        assertEquals("Magazzino Nord", dest.getItemAt(1).toString());
    }

    @Test
    void ilPrezzoVieneDalListinoDelClienteDalRicaricoODalBase() throws Exception {
        JInternalFrameDocRicorrente frm = nuovo();
        // Each case gives the customer, the expected price and the expected sconto1. Rossi on L1
        // gets 50 with the list's discount of 5. Bianchi on R gets L1's 50 plus 20%, which is 60,
        // with no discount. Verdi on L2, which has no ART1 price, falls back to base list B at 40
        // with discount 0.
        String[][] casi = {{"1", "50.0", "5.0"}, {"2", "60.0", ""}, {"3", "40.0", "0.0"}};
        for (String[] caso : casi) {
            edt(() -> frm.al_clifor.acceptHint(new ClienteHint(caso[0], "")));
            articolo(frm, "ART1");
            aspetta(() -> frm.righe.size() == 1);
            // Removing the row leaves righe empty, so the next case's wait for one row sees only
            // its own row.
            Map r = frm.righe.remove(0);
            assertEquals(cu.d(caso[1]), cu.d(r.get("prezzo")), "cliente " + caso[0]);
            // prezzo_ivato is the price with ART1's 22% VAT; for example, 60 gives 73.2.
            assertEquals(cu.d(caso[1]) * 1.22, cu.d(r.get("prezzo_ivato")), 0.0001);
            assertEquals(caso[2], cu.s(r.get("sconto1")), "cliente " + caso[0]);
            assertEquals("22", r.get("iva"));
            assertEquals("Assistenza", r.get("descrizione"));
        }
        // the barcode finds the article too
        articolo(frm, "8001");
        aspetta(() -> frm.righe.size() == 1);
        assertEquals("ART1", frm.righe.get(0).get("codice_articolo"));
        // No dialog appeared during any of the four lookups.
        assertEquals(java.util.List.of(), messaggi);
    }

    @Test
    void totaliConDueAliquoteEUnoSconto() throws Exception {
        JInternalFrameDocRicorrente frm = nuovo();
        edt(() -> {
            frm.al_clifor.acceptHint(new ClienteHint("1", "Rossi"));
            DocRicorrenteTest.riga(frm, "Uno", 2, 100);
            // Row 0 nets 180 after its 10% discount, as asserted below, and 22% VAT on that is
            // 39.60. Row 1 is added blank, then given VAT 10, quantity 1 and price 50, so it has
            // 50 taxable and 5 VAT.
            frm.righe_model.setValueAt(10d, 0, frm.righe_model.findColumn("sconto1"));
            ((JButton) campo(frm, "aggiungi_riga")).doClick();
            frm.righe_model.setValueAt("10", 1, frm.righe_model.findColumn("iva"));
            frm.righe_model.setValueAt(1d, 1, frm.righe_model.findColumn("quantita"));
            frm.righe_model.setValueAt(50d, 1, frm.righe_model.findColumn("prezzo"));
        });
        assertEquals(55d, cu.d(frm.righe.get(1).get("prezzo_ivato")), 0.0001);
        assertEquals(180d, cu.d(frm.righe.get(0).get("totale_imponibile_netto")), 0.0001);
        JTextField totale = campo(frm, "totale");
        // The totals are 180 + 50 = 230 taxable and 39.60 + 5 = 44.60 VAT, 274.60 in all, shown
        // with a decimal comma. totale is polled until it reads that value.
        aspetta(() -> totale.getText().equals("274,60"));
        assertEquals("230,00", ((JTextField) campo(frm, "totale_imponibile")).getText());
        assertEquals("44,60", ((JTextField) campo(frm, "totale_iva")).getText());
    }

    @Test
    void unCodiceSconosciutoNonAggiungeRighe() throws Exception {
        JInternalFrameDocRicorrente frm = nuovo();
        articolo(frm, "NOPE");
        aspetta(() -> !messaggi.isEmpty());
        // The lookup fails with this message and adds no row.
        assertEquals("Codice 'NOPE' non trovato !", messaggi.get(0));
        assertEquals(0, frm.righe.size());
    }
}
