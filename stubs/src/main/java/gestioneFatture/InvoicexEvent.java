/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * an event of the host's event bus.
 */
package gestioneFatture;

import java.util.EventObject;

public class InvoicexEvent extends EventObject {

    public int type;
    public String serie;
    public Integer numero;
    public Integer anno;

    public InvoicexEvent(Object source) {
        super(source);
    }
}
