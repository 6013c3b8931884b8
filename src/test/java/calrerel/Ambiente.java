/*
 * Shared test fixture. avvia resets the database and starts the host, dati fills it, and the
 * helpers drive Swing by running actions on the event thread and polling until a condition holds.
 * A background thread answers every option dialog the program shows and records its text in
 * messaggi. Tests therefore never block on a modal box and can assert on what was said. apre,
 * editore and salva are built on aspetta, and voce relies on the plug-in's menu being the last in
 * the menu bar.
 */
package calrerel;

import gestioneFatture.main;
import it.tnx.Db;
import it.tnx.commons.dbu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helpers: a fresh database calrerel_test with the program started by its launcher, the
 * answers to the message dialogs, and waits on the Swing thread.
 */
class Ambiente {

    /** The text of every message dialog shown, in order. */
    static final List<String> messaggi = Collections.synchronizedList(new ArrayList<String>());
    /** The answer given to yes/no questions. */
    static volatile int risposta = JOptionPane.YES_OPTION;

    static {
        // Every 100 ms, on the event thread, it looks for showing dialogs holding a JOptionPane
        // that has no value yet. It records the message and sets a value, which closes the dialog:
        // OK for plain message dialogs (DEFAULT_OPTION), risposta for questions. Skipping panes
        // that already have a value keeps each dialog from being recorded twice.
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    // A failure in one pass is swallowed, so polling goes on for the whole run.
                    try {
                        Thread.sleep(100);
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                for (Window w : Window.getWindows()) {
                                    if (w instanceof JDialog && w.isShowing()) {
                                        JOptionPane p = trova(w, JOptionPane.class);
                                        if (p != null && p.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                                            messaggi.add(String.valueOf(p.getMessage()));
                                            p.setValue(p.getOptionType() == JOptionPane.DEFAULT_OPTION ? JOptionPane.OK_OPTION : risposta);
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
        });
        // A daemon thread, so the poller does not keep the JVM alive after the tests end.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Recreates the test database and starts the program through its launcher.
     */
    static void avvia() throws Exception {
        System.setProperty("db.name", "calrerel_test");
        // A window left over from an earlier test is disposed on the event thread before the
        // database is recreated.
        if (main.padre != null) {
            SwingUtilities.invokeAndWait(() -> main.padre.dispose());
        }
        main.preparaDatabase();
        // Drop, create and use, in that order, leave an empty calrerel_test as the current
        // database. DbVersionChangesTest expects the plug-in tables at version 7 right after avvia
        // alone.
        sql("drop database calrerel_test", "create database calrerel_test", "use calrerel_test");
        // Reset for each test, so that an earlier test's messages or changed answer do not leak
        // into the next one.
        messaggi.clear();
        risposta = JOptionPane.YES_OPTION;
        main.main(new String[0]);
    }

    /**
     * The host's data the tests share: VAT codes 22 and 10, payments, the company with base list
     * B, lists L1, L2 and R (20% on L1), customers 1 Rossi (list L1, two destinations), 2 Bianchi
     * (list R) and 3 Verdi (list L2), article ART1 priced 50 on L1 and 40 on B.
     */
    static void dati() throws Exception {
        sql("insert into codici_iva values ('22', 'Iva 22%', 22), ('10', 'Iva 10%', 10)",
                "insert into pagamenti values ('RB30', 'N', 'Ricevuta bancaria a 30 giorni'), ('RIMDIR', 'S', 'Rimessa diretta')",
                "insert into dati_azienda set listino_base = 'B', iva_standard = '22'",
                "insert into tipi_listino set codice = 'B'", "insert into tipi_listino set codice = 'L1'", "insert into tipi_listino set codice = 'L2'",
                "insert into tipi_listino set codice = 'R', ricarico_flag = 'S', ricarico_perc = 20, ricarico_listino = 'L1'",
                "insert into clie_forn set codice = 1, ragione_sociale = 'Rossi', codice_listino = 'L1', pagamento = 'RB30', note_fatt = 'Note Rossi',"
                        + " email_pec = 'rossi@pec.it', xmlpa_flag_pa = 'N'",
                "insert into clie_forn set codice = 2, ragione_sociale = 'Bianchi', codice_listino = 'R', sconto1r = 10",
                "insert into clie_forn set codice = 3, ragione_sociale = 'Verdi', codice_listino = 'L2'",
                "insert into clie_forn_dest set codice_cliente = 1, ragione_sociale = 'Magazzino Nord'",
                "insert into clie_forn_dest set codice_cliente = 1, ragione_sociale = 'Magazzino Sud'",
                "insert into articoli set codice = 'ART1', descrizione = 'Assistenza', um = 'NR', iva = '22', codice_a_barre = '8001'",
                "insert into articoli_prezzi set articolo = 'ART1', listino = 'L1', prezzo = 50, sconto1 = 5",
                "insert into articoli_prezzi set articolo = 'ART1', listino = 'B', prezzo = 40");
    }

    /**
     * Statements run one by one on the host's connection, in argument order.
     */
    static void sql(String... sql) throws Exception {
        for (String s : sql) {
            dbu.tryExecQuery(Db.getConn(), s, false);
        }
    }

    static List<Map> righe(String sql) throws Exception {
        return dbu.getListMap(Db.getConn(), sql);
    }

    static Object valore(String sql) throws Exception {
        return dbu.getObject(Db.getConn(), sql, false);
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Waits until the condition holds on the Swing thread, at most ten seconds.
     */
    static void aspetta(final BooleanSupplier cond) throws Exception {
        // A one-element array because the lambda run on the event thread cannot assign a local.
        // 100 tries of 100 ms give the ten seconds, and the first check comes after the first
        // sleep.
        final boolean[] ok = {false};
        for (int i = 0; i < 100 && !ok[0]; i++) {
            Thread.sleep(100);
            edt(() -> ok[0] = cond.getAsBoolean());
        }
        if (!ok[0]) {
            throw new AssertionError("condizione non raggiunta");
        }
    }

    /**
     * Depth-first search that returns the first match, the component itself included. A JMenu's
     * items sit in its popup menu rather than among its children, which is why the popup is
     * searched as an extra step.
     */
    static <T> T trova(Component c, Class<T> classe) {
        if (classe.isInstance(c)) {
            return (T) c;
        }
        if (c instanceof Container) {
            for (Component f : ((Container) c).getComponents()) {
                T t = trova(f, classe);
                if (t != null) {
                    return t;
                }
            }
        }
        if (c instanceof JMenu) {
            return trova(((JMenu) c).getPopupMenu(), classe);
        }
        return null;
    }

    /**
     * Chooses the item of the plug-in's menu with that text.
     */
    static Runnable voce(final String testo) {
        return () -> {
            // The last menu in the bar is taken as the plug-in's, and every item whose text equals
            // testo exactly is clicked.
            JMenu menu = main.padre.getJMenuBar().getMenu(main.padre.getJMenuBar().getMenuCount() - 1);
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem v = menu.getItem(i);
                if (v.getText().equals(testo)) {
                    v.doClick();
                }
            }
        };
    }

    /**
     * Runs the action and waits for the frame of that class it opens on the desktop.
     */
    static <T extends JInternalFrame> T apre(Class<T> classe, Runnable azione) throws Exception {
        // The frames open before the action are remembered, so an older frame of the same class is
        // not taken for the new one. If several new frames appear, the last one listed wins.
        final List<JInternalFrame> prima = new ArrayList<JInternalFrame>();
        edt(() -> Collections.addAll(prima, main.padre.getDesktopPane().getAllFrames()));
        edt(azione);
        final Object[] nuovo = {null};
        aspetta(() -> {
            for (JInternalFrame f : main.padre.getDesktopPane().getAllFrames()) {
                if (classe.isInstance(f) && !prima.contains(f)) {
                    nuovo[0] = f;
                }
            }
            return nuovo[0] != null;
        });
        return (T) nuovo[0];
    }

    /**
     * Runs the action and waits for the editor it opens to finish loading.
     */
    static JInternalFrameDocRicorrente editore(Runnable azione) throws Exception {
        final JInternalFrameDocRicorrente frm = apre(JInternalFrameDocRicorrente.class, azione);
        // in_apertura is polled on the event thread until the editor reports that loading is over.
        aspetta(() -> !frm.in_apertura);
        return frm;
    }

    /**
     * Clicks the editor's Salva and waits for it to close or show a message.
     */
    static void salva(final JInternalFrameDocRicorrente frm) throws Exception {
        edt(() -> ((javax.swing.JButton) campo(frm, "salva")).doClick());
        // Returns when the editor is disposed or any message has been recorded, so messaggi must
        // be empty beforehand or this returns at once.
        aspetta(() -> !frm.isDisplayable() || !messaggi.isEmpty());
    }

    static java.util.Date data(int anno, int mese, int giorno) {
        // Months are given counting from 1 and turned into Calendar's 0-based month, so mese 3
        // becomes 2, March.
        return new java.util.GregorianCalendar(anno, mese - 1, giorno).getTime();
    }

    /**
     * A field of the object, private ones too.
     */
    static <T> T campo(Object o, String nome) {
        try {
            // Only fields declared by the object's own class are found, not inherited ones, and
            // any failure becomes an unchecked exception.
            Field f = o.getClass().getDeclaredField(nome);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
