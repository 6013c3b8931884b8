/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * a customer or supplier chosen in a search.
 */
package gestioneFatture;

public class ClienteHint {

    public String codice;
    public String ragione_sociale;

    public ClienteHint(String codice, String ragione_sociale) {
        this.codice = codice;
        this.ragione_sociale = ragione_sociale;
    }

    @Override
    public String toString() {
        return ragione_sociale;
    }
}
