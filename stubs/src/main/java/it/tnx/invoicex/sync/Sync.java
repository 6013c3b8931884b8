/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the differences between two sets of rows keyed by id, and their writing to a table.
 */
package it.tnx.invoicex.sync;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Sync {

    private static Map diff(String type, Object key, Map pre, Map post) {
        Map m = new HashMap();
        m.put("type", type);
        m.put("key", key);
        m.put("pre", pre);
        m.put("post", post);
        return m;
    }

    /**
     * INSERT for a key only in post, UPDATE for a key in both whose values differ, DELETE for a key
     * only in pre.
     */
    public static List<Map> getDifferences(Map pre, Map post) {
        List<Map> diffs = new ArrayList<Map>();
        for (Object k : post.keySet()) {
            Map p = (Map) pre.get(k);
            if (p == null) {
                diffs.add(diff("INSERT", k, null, (Map) post.get(k)));
            } else if (!Objects.equals(p, post.get(k))) {
                diffs.add(diff("UPDATE", k, p, (Map) post.get(k)));
            }
        }
        for (Object k : pre.keySet()) {
            if (!post.containsKey(k)) {
                diffs.add(diff("DELETE", k, (Map) pre.get(k), null));
            }
        }
        return diffs;
    }

    public static void execDifferences(Connection conn, List<Map> diffs, String tabella) throws SQLException {
        for (Map d : diffs) {
            Map post = (Map) d.get("post");
            List valori = new ArrayList();
            String sql;
            if ("DELETE".equals(d.get("type"))) {
                sql = "delete from " + tabella + " where id = ?";
            } else {
                StringBuilder set = new StringBuilder();
                for (Object k : post.keySet()) {
                    set.append(set.length() > 0 ? ", " : "").append('`').append(k).append("` = ?");
                    valori.add(post.get(k));
                }
                sql = ("INSERT".equals(d.get("type")) ? "insert into " : "update ") + tabella + " set " + set
                        + ("INSERT".equals(d.get("type")) ? "" : " where id = ?");
            }
            if (!"INSERT".equals(d.get("type"))) {
                valori.add(d.get("key"));
            }
            System.out.println("Sync " + d.get("type") + " " + tabella + " " + valori);
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (int i = 0; i < valori.size(); i++) {
                    ps.setObject(i + 1, valori.get(i));
                }
                ps.executeUpdate();
            }
        }
    }
}
