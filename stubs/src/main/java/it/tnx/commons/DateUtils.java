/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had): date helpers.
 */
package it.tnx.commons;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    public static int getYear(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        return cal.get(Calendar.YEAR);
    }

    public static String formatDateIta(Date d) {
        return d == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(d);
    }

    public static String formatDateTime(Date d) {
        return d == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(d);
    }

    /**
     * Whole days from da to a, counted on the calendar days so that a change of daylight saving
     * time does not shift them.
     */
    public static long daysDifference(Date da, Date a) {
        long g1 = TimeUnit.MILLISECONDS.toDays(da.getTime() + Calendar.getInstance().getTimeZone().getOffset(da.getTime()));
        long g2 = TimeUnit.MILLISECONDS.toDays(a.getTime() + Calendar.getInstance().getTimeZone().getOffset(a.getTime()));
        return g2 - g1;
    }
}
