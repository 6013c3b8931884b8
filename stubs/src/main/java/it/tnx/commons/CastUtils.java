/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * conversions between the values read from the database and from the screen.
 */
package it.tnx.commons;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class CastUtils {

    /**
     * Text of the value, "" for null.
     */
    public static String s(Object o) {
        return o == null ? "" : o.toString();
    }

    public static String toString(Object o) {
        return o == null ? null : o.toString();
    }

    /**
     * Integer of the value; null for null, blank or non-numeric text.
     */
    public static Integer i(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        Double d = d(o);
        return d == null ? null : d.intValue();
    }

    public static int i0(Object o) {
        Integer i = i(o);
        return i == null ? 0 : i;
    }

    public static Integer toInteger(Object o) {
        return i(o);
    }

    /**
     * Double of the value; text may use the Italian decimal comma. Null for null, blank or
     * non-numeric text.
     */
    public static Double d(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        String t = s(o).trim();
        if (t.isEmpty()) {
            return null;
        }
        if (t.indexOf(',') >= 0) {
            t = t.replace(".", "").replace(',', '.');
        }
        try {
            return new BigDecimal(t).doubleValue();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static double d0(Object o) {
        Double d = d(o);
        return d == null ? 0d : d;
    }

    public static Double toDouble(Object o) {
        return d(o);
    }

    /**
     * Date of the value: dates, times stamps and yyyy-MM-dd or dd/MM/yyyy text; null otherwise.
     */
    public static Date toDate(Object o) {
        if (o instanceof Date) {
            return (Date) o;
        }
        if (o instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) o).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (o instanceof LocalDate) {
            return Date.from(((LocalDate) o).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        String t = s(o).trim();
        try {
            return new SimpleDateFormat(t.indexOf('/') > 0 ? "dd/MM/yyyy" : "yyyy-MM-dd").parse(t);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True for Boolean true, "S", "SI", "true" and non-zero numbers; false otherwise, null too.
     */
    public static Boolean toBoolean(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue() != 0;
        }
        String t = s(o).trim();
        return t.equalsIgnoreCase("S") || t.equalsIgnoreCase("SI") || t.equalsIgnoreCase("true") || t.equals("1");
    }
}
