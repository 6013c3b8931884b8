/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the schema version of a module and the reservation that lets one user at a time change it,
 * kept in the table db_versioni.
 */
package it.tnx.commons;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbVersion {

    /**
     * True while this instance holds the reservation.
     */
    public boolean running = false;
    private Connection conn;
    private String modulo;

    public DbVersion(Connection conn, String modulo) throws SQLException {
        this.conn = conn;
        this.modulo = modulo;
        dbu.tryExecQuery(conn, "create table if not exists db_versioni (modulo varchar(100) not null primary key,"
                + " versione int not null default 0, prenotato_da varchar(100) null, prenotato_ts timestamp null)");
        esegui(conn, "insert ignore into db_versioni (modulo) values (?)");
    }

    private int esegui(Connection c, String sql, Object... valori) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < valori.length; i++) {
                ps.setObject(i + 1, valori[i]);
            }
            ps.setString(valori.length + 1, modulo);
            return ps.executeUpdate();
        }
    }

    public int getVersion() throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("select versione from db_versioni where modulo = ?")) {
            ps.setString(1, modulo);
            try (ResultSet r = ps.executeQuery()) {
                return r.next() ? r.getInt(1) : 0;
            }
        }
    }

    public boolean prenotaChanges(Connection c) throws Exception {
        return prenotaChanges(c, 300);
    }

    /**
     * Takes the reservation, waiting up to timeout seconds while another holds it.
     */
    public boolean prenotaChanges(Connection c, int timeout) throws Exception {
        long fine = System.currentTimeMillis() + timeout * 1000L;
        while (esegui(c, "update db_versioni set prenotato_da = ?, prenotato_ts = now() where prenotato_da is null and modulo = ?",
                System.getProperty("user.name")) == 0) {
            if (System.currentTimeMillis() >= fine) {
                return false;
            }
            Thread.sleep(1000);
        }
        running = true;
        return true;
    }

    public void setVersion(Connection c, int id) throws SQLException {
        esegui(c, "update db_versioni set versione = ? where modulo = ?", id);
    }

    public void rimuoviPrenotazioneChanges(Connection c) throws SQLException {
        esegui(c, "update db_versioni set prenotato_da = null, prenotato_ts = null where modulo = ?");
        running = false;
    }
}
