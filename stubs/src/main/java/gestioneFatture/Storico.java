/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the host's history log, plain: it prints the line.
 */
package gestioneFatture;

public class Storico {

    public static void scrivi(String azione, String dettaglio) {
        System.out.println("Storico: " + azione + " - " + dettaglio);
    }
}
