/*
 * Checks that loading the plug-in brings its schema to version 7, registers it as active, and adds
 * a three-item menu whose entries open the document list, the model list and the generation frame,
 * with no messages shown.
 */
package calrerel;

import static calrerel.Ambiente.*;
import static org.junit.jupiter.api.Assertions.*;

import gestioneFatture.main;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void ilCaricamentoAggiornaLoSchemaEAggiungeIlMenu() throws Exception {
        avvia();
        assertEquals(7, valore("select versione from db_versioni where modulo = 'pluginDocRicorrenti'"));
        assertTrue(main.pluginAttivi.contains(Main.name));
        JMenu menu = main.padre.getJMenuBar().getMenu(0);
        assertEquals("Documenti ricorrenti", menu.getText());
        assertEquals(3, menu.getItemCount());

        // Item 2 opens the generation frame. Items 0 and 1 open the same list class, told apart
        // only by its modelli flag.
        JInternalFrameDocDaGenerare frm = apre(JInternalFrameDocDaGenerare.class, () -> menu.getItem(2).doClick());
        assertTrue(frm.isVisible());
        JInternalFrameElencoDocRicorrenti elenco = apre(JInternalFrameElencoDocRicorrenti.class, () -> menu.getItem(0).doClick());
        assertFalse(elenco.modelli);
        JInternalFrameElencoDocRicorrenti modelli = apre(JInternalFrameElencoDocRicorrenti.class, () -> menu.getItem(1).doClick());
        assertTrue(modelli.modelli);
        assertTrue(messaggi.isEmpty(), messaggi.toString());
    }
}
