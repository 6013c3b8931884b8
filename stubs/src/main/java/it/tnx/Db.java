/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * its database access, with the connection taken from a setting.
 */
package it.tnx;

import it.tnx.commons.cu;
import it.tnx.commons.dbu;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class Db {

    public static final String TIPO_DOCUMENTO_FATTURA = "FA";
    public static final String TIPO_FATTURA_PROFORMA = "FP";
    public static final String TIPO_DOCUMENTO_FATTURA_RICEVUTA = "FR";
    public static final String TIPO_DOCUMENTO_DDT = "DDT";
    public static final String TIPO_DOCUMENTO_DDT_ACQUISTO = "DDTA";
    public static final String TIPO_DOCUMENTO_ORDINE = "ORD";
    public static final String TIPO_DOCUMENTO_ORDINE_ACQUISTO = "ORDA";

    private static Connection conn = null;

    /**
     * A database setting: the system property db.nome, else the environment variable DB_NOME, else
     * the default (the local MariaDB).
     */
    public static String impostazione(String nome, String predefinito) {
        String v = System.getProperty("db." + nome);
        if (v == null) {
            v = System.getenv("DB_" + nome.toUpperCase());
        }
        return v == null ? predefinito : v;
    }

    /**
     * The server's address, with the database name when conDatabase is true.
     */
    public static String getUrl(boolean conDatabase) {
        return "jdbc:mariadb://" + impostazione("host", "localhost") + ":" + impostazione("port", "3306")
                + "/" + (conDatabase ? impostazione("name", "calrerel") : "")
                + "?user=" + impostazione("user", "root") + "&password=" + impostazione("password", "");
    }

    public static synchronized Connection getConn() {
        try {
            if (conn == null || conn.isClosed()) {
                conn = getConnection();
            }
            return conn;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(getUrl(true));
    }

    public static String getDescTipoDoc(String tipo) {
        if (TIPO_DOCUMENTO_FATTURA.equals(tipo)) return "Fattura di vendita";
        if (TIPO_FATTURA_PROFORMA.equals(tipo)) return "Fattura proforma";
        if (TIPO_DOCUMENTO_FATTURA_RICEVUTA.equals(tipo)) return "Fattura di acquisto";
        if (TIPO_DOCUMENTO_DDT.equals(tipo)) return "DDT di vendita";
        if (TIPO_DOCUMENTO_DDT_ACQUISTO.equals(tipo)) return "DDT di acquisto";
        if (TIPO_DOCUMENTO_ORDINE.equals(tipo)) return "Ordine di vendita";
        if (TIPO_DOCUMENTO_ORDINE_ACQUISTO.equals(tipo)) return "Ordine di acquisto";
        return cu.s(tipo);
    }

    public static String getDescTipoDocBreve(String tipo) {
        if (TIPO_DOCUMENTO_FATTURA.equals(tipo)) return "Fatt.";
        if (TIPO_FATTURA_PROFORMA.equals(tipo)) return "Prof.";
        if (TIPO_DOCUMENTO_FATTURA_RICEVUTA.equals(tipo)) return "Fatt. acq.";
        if (TIPO_DOCUMENTO_DDT.equals(tipo)) return "DDT";
        if (TIPO_DOCUMENTO_DDT_ACQUISTO.equals(tipo)) return "DDT acq.";
        if (TIPO_DOCUMENTO_ORDINE.equals(tipo)) return "Ord.";
        if (TIPO_DOCUMENTO_ORDINE_ACQUISTO.equals(tipo)) return "Ord. acq.";
        return cu.s(tipo);
    }

    /**
     * The first record of tabella whose campo equals valore, positioned on it; null when none.
     * Closing the result frees its statement.
     */
    public static ResultSet lookUp(String valore, String campo, String tabella) throws SQLException {
        PreparedStatement ps = getConn().prepareStatement("select * from " + tabella + " where " + campo + " = ?");
        ps.closeOnCompletion();
        ps.setString(1, valore);
        ResultSet r = ps.executeQuery();
        if (r.next()) {
            return r;
        }
        r.close();
        return null;
    }

    public static String nz(String valore, String predefinito) {
        return valore == null ? predefinito : valore;
    }

    /**
     * The result of the query, or null after printing the error. Closing the result frees its
     * statement.
     */
    public static ResultSet openResultSet(String sql) {
        try {
            Statement st = getConn().createStatement();
            st.closeOnCompletion();
            return st.executeQuery(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The value as an SQL literal of the given java.sql.Types type.
     */
    public static String pc(Object valore, int tipo) {
        if (tipo == Types.INTEGER) {
            return dbu.sql(cu.i(valore));
        }
        return dbu.sql(valore == null ? null : cu.s(valore));
    }

    /**
     * Text made safe for use inside a quoted SQL string.
     */
    public static String aa(String testo) {
        return testo.replace("\\", "\\\\").replace("'", "''");
    }
}
