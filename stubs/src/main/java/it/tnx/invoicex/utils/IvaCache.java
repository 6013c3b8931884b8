/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the percentage of a VAT code, 0 for an unknown code.
 */
package it.tnx.invoicex.utils;

import it.tnx.Db;
import it.tnx.commons.cu;
import it.tnx.commons.dbu;
import java.util.Map;

public class IvaCache {

    public static Double getPercentuale(String codice) throws Exception {
        Map iva = (Map) dbu.getListMapMap(Db.getConn(), "select codice, percentuale from codici_iva", "codice").get(codice);
        return iva == null ? 0d : cu.d0(iva.get("percentuale"));
    }
}
