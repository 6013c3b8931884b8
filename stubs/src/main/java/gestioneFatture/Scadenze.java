/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the host's payment schedule of a document, plain: it only logs the request.
 */
package gestioneFatture;

import java.util.Date;

public class Scadenze {

    private final String descrizione;

    public Scadenze(String tipoDoc, Integer id, String pagamento) {
        descrizione = tipoDoc + " id:" + id + " pagamento:" + pagamento;
    }

    public void generaScadenze(Date data, boolean chiedi) {
        System.out.println("Scadenze.generaScadenze " + descrizione);
    }
}
