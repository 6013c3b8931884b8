/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the SQL helpers the plug-in runs its queries through.
 */
package it.tnx.commons;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    /**
     * The value as an SQL literal: null, a number, a quoted date with its time, or quoted text.
     */
    public static String sql(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof Number) {
            return o.toString();
        }
        if (o instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) o) + "'";
        }
        return "'" + o.toString().replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * The map as the list of assignments of an insert ... set or update ... set.
     */
    public static String prepareSqlFromMap(Map m) {
        StringBuilder sb = new StringBuilder();
        for (Object k : m.keySet()) {
            sb.append(sb.length() > 0 ? ", " : "").append('`').append(k).append("` = ").append(sql(m.get(k)));
        }
        return sb.toString();
    }

    public static void tryExecQuery(Connection conn, String sql) throws SQLException {
        tryExecQuery(conn, sql, true);
    }

    /**
     * Runs the statement; an error is thrown as the SQLException with its error code.
     */
    public static void tryExecQuery(Connection conn, String sql, boolean stampa) throws SQLException {
        if (stampa) {
            System.out.println("tryExecQuery: " + sql);
        }
        try (Statement st = conn.createStatement()) {
            st.execute(sql);
        }
    }

    public static List<Map> getListMap(Connection conn, String sql) throws SQLException {
        List<Map> list = new ArrayList<Map>();
        try (Statement st = conn.createStatement(); ResultSet r = st.executeQuery(sql)) {
            ResultSetMetaData md = r.getMetaData();
            while (r.next()) {
                Map m = new LinkedHashMap();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    m.put(md.getColumnLabel(i), r.getObject(i));
                }
                list.add(m);
            }
        }
        return list;
    }

    /**
     * The first record, or null when there is none.
     */
    public static Map getMap(Connection conn, String sql) throws SQLException {
        List<Map> list = getListMap(conn, sql);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The values of the first column.
     */
    public static List getList(Connection conn, String sql) throws SQLException {
        List list = new ArrayList();
        for (Map m : getListMap(conn, sql)) {
            list.add(m.values().iterator().next());
        }
        return list;
    }

    /**
     * The first column of the first record; throws when there is no record.
     */
    public static Object getObject(Connection conn, String sql) throws Exception {
        return getObject(conn, sql, true);
    }

    public static Object getObject(Connection conn, String sql, boolean eccezioneSeVuoto) throws Exception {
        List list = getList(conn, sql);
        if (list.isEmpty()) {
            if (eccezioneSeVuoto) {
                throw new Exception("Nessun record: " + sql);
            }
            return null;
        }
        return list.get(0);
    }

    public static HashMap getListMapMap(Connection conn, String sql, String campoChiave) throws SQLException {
        return getListMapMap(conn, sql, campoChiave, false);
    }

    /**
     * The records keyed by the value of campoChiave, in the query's order when ordinata.
     */
    public static HashMap getListMapMap(Connection conn, String sql, String campoChiave, boolean ordinata) throws SQLException {
        HashMap mm = ordinata ? new LinkedHashMap() : new HashMap();
        for (Map m : getListMap(conn, sql)) {
            mm.put(m.get(campoChiave), m);
        }
        return mm;
    }

    public static Map getListMapMapFromList(List<Map> list, String campoChiave) {
        return getListMapMapFromList(list, campoChiave, null, null, null, null);
    }

    /**
     * Copies of the maps keyed by campoChiave, limited to campiInclusi (when given), without
     * campiEsclusi, with keys renamed by campiRinominati and campiAggiunti added. Maps with no key
     * get one of their own, so that each stays distinct.
     */
    public static Map getListMapMapFromList(List<Map> list, String campoChiave, String[] campiInclusi, String[] campiEsclusi, Map campiRinominati, Map campiAggiunti) {
        Map mm = new LinkedHashMap();
        int nuove = 0;
        for (Map m : list) {
            Map copia = new HashMap(m);
            if (campiInclusi != null) {
                copia.keySet().retainAll(Arrays.asList(campiInclusi));
            }
            if (campiEsclusi != null) {
                copia.keySet().removeAll(Arrays.asList(campiEsclusi));
            }
            if (campiRinominati != null) {
                for (Object k : campiRinominati.keySet()) {
                    if (copia.containsKey(k)) {
                        copia.put(campiRinominati.get(k), copia.remove(k));
                    }
                }
            }
            if (campiAggiunti != null) {
                copia.putAll(campiAggiunti);
            }
            Object chiave = m.get(campoChiave);
            mm.put(chiave != null ? chiave : "nuova_" + (++nuove), copia);
        }
        return mm;
    }

    public static boolean containRows(Connection conn, String sql) throws SQLException {
        try (Statement st = conn.createStatement(); ResultSet r = st.executeQuery(sql)) {
            return r.next();
        }
    }

    public static boolean existTable(Connection conn, String tabella) throws SQLException {
        try (ResultSet r = conn.getMetaData().getTables(conn.getCatalog(), null, tabella, null)) {
            return r.next();
        }
    }

    public static boolean existColumn(Connection conn, String tabella, String colonna) throws SQLException {
        try (ResultSet r = conn.getMetaData().getColumns(conn.getCatalog(), null, tabella, colonna)) {
            return r.next();
        }
    }
}
