/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * an article chosen in a search.
 */
package gestioneFatture;

public class ArticoloHint {

    public String codice;
    public String descrizione;

    public ArticoloHint(String codice, String descrizione) {
        this.codice = codice;
        this.descrizione = descrizione;
    }

    @Override
    public String toString() {
        return codice + " - " + descrizione;
    }
}
