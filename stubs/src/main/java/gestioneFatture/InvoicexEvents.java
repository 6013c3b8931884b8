/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the host's event bus, plain: it only logs the event.
 */
package gestioneFatture;

public class InvoicexEvents {

    public void fireInvoicexEvent(InvoicexEvent e) {
        System.out.println("InvoicexEvent type:" + e.type + " " + e.serie + e.numero + "/" + e.anno);
    }
}
