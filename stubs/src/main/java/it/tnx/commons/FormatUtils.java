/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had): formats.
 */
package it.tnx.commons;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

    /**
     * Euro amount in Italian form: 1234.5 gives "1.234,50".
     */
    public static String formatEuroIta(double valore) {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.ITALY)).format(valore);
    }

    /**
     * yyyy-MM-dd, the form of MySQL's DATE().
     */
    public static String formatMysqlDate(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }
}
