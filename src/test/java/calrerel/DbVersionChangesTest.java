/*
 * Checks the plug-in's schema steps against a real database. A fresh start must end at version 7
 * with the expected columns and foreign keys, and running the steps again must change no table
 * definition. The second test sets the recorded version back to 5 so that only the later steps run
 * over existing rows.
 */
package calrerel;

import static calrerel.Ambiente.*;
import static org.junit.jupiter.api.Assertions.*;

import it.tnx.commons.dbu;
import it.tnx.Db;

import org.junit.jupiter.api.Test;

class DbVersionChangesTest {

    /**
     * Concatenates SHOW CREATE TABLE for the five plug-in tables, so any change to columns, keys
     * or constraints shows up as a different string.
     */
    private String definizioni() throws Exception {
        String s = "";
        for (String t : new String[]{"doc_ricorrenti_modelli", "doc_ricorrenti_modelli_righe", "doc_ricorrenti", "doc_ricorrenti_righe", "doc_ricorrenti_scadenze"}) {
            s += righe("show create table " + t).get(0).get("Create Table");
        }
        return s;
    }

    @Test
    void suDatabaseVuotoCreaLeTabelleEUnSecondoGiroNonCambiaNulla() throws Exception {
        avvia();
        assertEquals(7, valore("select versione from db_versioni where modulo = 'pluginDocRicorrenti'"));
        for (String[] c : new String[][]{{"doc_ricorrenti_modelli", "data_doc"}, {"doc_ricorrenti_modelli", "avvisa_contratto_dopo_gg"},
                {"doc_ricorrenti", "data_ultima_scadenza"}, {"doc_ricorrenti", "id_precedente"}, {"doc_ricorrenti", "id_successivo"},
                {"doc_ricorrenti", "id_dest_diversa"}, {"doc_ricorrenti_righe", "prezzo_ivato_netto_totale"}, {"doc_ricorrenti_scadenze", "ts_doc_generato"}}) {
            assertTrue(dbu.existColumn(Db.getConn(), c[0], c[1]), c[0] + "." + c[1]);
        }
        String prima = definizioni();
        assertTrue(prima.contains("fk_doc_ric_righe") && prima.contains("fk_doc_ric_scadenze") && prima.contains("fk_doc_ric_mod_righe"));

        // A second run on an up-to-date schema still returns true and leaves the definitions and
        // the version as they were, with prenotato_da null.
        assertTrue(new DbVersionChanges(Main.name).esegui());
        assertEquals(prima, definizioni());
        assertEquals(7, valore("select versione from db_versioni where modulo = 'pluginDocRicorrenti'"));
        assertNull(valore("select prenotato_da from db_versioni"));
    }

    @Test
    void iPassi6e7MettonoLaSerieAsteriscoSulleProformaDaVersione5() throws Exception {
        avvia();
        sql("update db_versioni set versione = 5",
                "insert into doc_ricorrenti set id_clifor = 1, tipo_doc = 'FP', serie_numerazione = 'A'",
                "insert into doc_ricorrenti set id_clifor = 1, tipo_doc = 'FA', serie_numerazione = 'A'",
                "insert into doc_ricorrenti_modelli set tipo_doc = 'FP', serie_numerazione = 'B'");
        // In both tables, FP rows get serie_numerazione '*' whatever it was before, while the FA
        // row keeps 'A'.
        assertTrue(new DbVersionChanges(Main.name).esegui());
        assertEquals("*", valore("select serie_numerazione from doc_ricorrenti where tipo_doc = 'FP'"));
        assertEquals("A", valore("select serie_numerazione from doc_ricorrenti where tipo_doc = 'FA'"));
        assertEquals("*", valore("select serie_numerazione from doc_ricorrenti_modelli"));
        assertEquals(7, valore("select versione from db_versioni"));
    }
}
