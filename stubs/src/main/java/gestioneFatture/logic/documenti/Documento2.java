/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the totals of a document from its header and rows.
 */
package gestioneFatture.logic.documenti;

import it.tnx.commons.cu;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Documento2 {

    public Map cliente;
    public Map<Object, Map> iva;
    public double totaleImponibilePreSconto;
    public double totaleIvatoPreSconto;

    private final Map testa;
    private final List<Map> righe;
    private Boolean prezziIvati = null;
    private double totaleImponibile;
    private double totaleIva;
    private double totale;
    /**
     * Per VAT code: taxable amount, VAT.
     */
    private final Map<String, double[]> castelletto = new TreeMap<String, double[]>();

    public Documento2(Map testa, List<Map> righe) {
        this.testa = testa;
        this.righe = righe;
    }

    /**
     * When not set, the header's prezzi_ivati says it.
     */
    public void setPrezziIvati(boolean prezziIvati) {
        this.prezziIvati = prezziIvati;
    }

    private static double arrotonda(double v) {
        return Math.round(v * 100d) / 100d;
    }

    private static double sconto(Object perc) {
        return 1 - cu.d0(perc) / 100d;
    }

    /**
     * Each row is price × quantity less its two cascading discounts, summed per VAT code; the
     * header's three discounts apply to those sums. Without VAT-inclusive prices the VAT is
     * computed on each code's taxable amount; with them the rows' VAT-inclusive prices are summed
     * and the VAT is taken out of each code's total at the end.
     */
    public void calcolaTotali() {
        boolean ivati = prezziIvati != null ? prezziIvati : cu.toBoolean(testa.get("prezzi_ivati"));
        double fattore = sconto(testa.get("sconto1")) * sconto(testa.get("sconto2")) * sconto(testa.get("sconto3"));
        Map<String, Double> lordi = new TreeMap<String, Double>();
        for (Map r : righe) {
            double prezzo = cu.d0(r.get(ivati ? "prezzo_ivato" : "prezzo"));
            double netto = prezzo * sconto(r.get("sconto1")) * sconto(r.get("sconto2")) * cu.d0(r.get("quantita"));
            lordi.merge(cu.s(r.get("iva")), netto, Double::sum);
        }
        castelletto.clear();
        totaleImponibile = 0;
        totaleIva = 0;
        totaleImponibilePreSconto = 0;
        totaleIvatoPreSconto = 0;
        for (Map.Entry<String, Double> e : lordi.entrySet()) {
            Map codice = iva == null ? null : iva.get(e.getKey());
            double perc = codice == null ? 0 : cu.d0(codice.get("percentuale"));
            double imponibile, imposta;
            if (ivati) {
                double ivato = arrotonda(e.getValue() * fattore);
                imposta = arrotonda(ivato - ivato / (1 + perc / 100d));
                imponibile = ivato - imposta;
                totaleIvatoPreSconto += e.getValue();
                totaleImponibilePreSconto += e.getValue() / (1 + perc / 100d);
            } else {
                imponibile = arrotonda(e.getValue() * fattore);
                imposta = arrotonda(imponibile * perc / 100d);
                totaleImponibilePreSconto += e.getValue();
                totaleIvatoPreSconto += e.getValue() * (1 + perc / 100d);
            }
            castelletto.put(e.getKey(), new double[]{imponibile, imposta});
            totaleImponibile += imponibile;
            totaleIva += imposta;
        }
        totaleImponibile = arrotonda(totaleImponibile);
        totaleIva = arrotonda(totaleIva);
        totale = arrotonda(totaleImponibile + totaleIva);
        totaleImponibilePreSconto = arrotonda(totaleImponibilePreSconto);
        totaleIvatoPreSconto = arrotonda(totaleIvatoPreSconto);
    }

    public void visualizzaCastellettoIva() {
        for (Map.Entry<String, double[]> e : castelletto.entrySet()) {
            System.out.println("iva " + e.getKey() + ": imponibile " + e.getValue()[0] + " imposta " + e.getValue()[1]);
        }
    }

    public double getTotaleImponibile() {
        return totaleImponibile;
    }

    public double getTotaleIva() {
        return totaleIva;
    }

    public double getTotale() {
        return totale;
    }

    /**
     * No withholding tax nor surcharge.
     */
    public double getTotale_ritenuta() {
        return 0;
    }

    public double getTotale_rivalsa() {
        return 0;
    }

    public double getTotale_da_pagare() {
        return arrotonda(totale - getTotale_ritenuta() + getTotale_rivalsa());
    }

    public double getTotale_da_pagare_finale() {
        return getTotale_da_pagare();
    }
}
