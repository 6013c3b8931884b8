/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * customer rules.
 */
package gestioneFatture.logic.clienti;

import org.apache.commons.lang.StringUtils;

public class Cliente {

    /**
     * A blank country counts as Italy.
     */
    public static boolean isItalian(String paese) {
        return StringUtils.isBlank(paese) || paese.trim().equalsIgnoreCase("IT") || paese.trim().equalsIgnoreCase("ITALIA");
    }
}
