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
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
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
        t.setDaemon(true);
        t.start();
    }

    /**
     * Recreates the test database and starts the program through its launcher.
     */
    static void avvia() throws Exception {
        System.setProperty("db.name", "calrerel_test");
        if (main.padre != null) {
            SwingUtilities.invokeAndWait(() -> main.padre.dispose());
        }
        main.preparaDatabase();
        sql("drop database calrerel_test", "create database calrerel_test", "use calrerel_test");
        messaggi.clear();
        risposta = JOptionPane.YES_OPTION;
        main.main(new String[0]);
    }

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
        final boolean[] ok = {false};
        for (int i = 0; i < 100 && !ok[0]; i++) {
            Thread.sleep(100);
            edt(() -> ok[0] = cond.getAsBoolean());
        }
        if (!ok[0]) {
            throw new AssertionError("condizione non raggiunta");
        }
    }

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
    static void voce(final String testo) throws Exception {
        edt(() -> {
            JMenu menu = main.padre.getJMenuBar().getMenu(main.padre.getJMenuBar().getMenuCount() - 1);
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem v = menu.getItem(i);
                if (v.getText().equals(testo)) {
                    v.doClick();
                }
            }
        });
    }

    /**
     * Runs the action and waits for the frame of that class it opens on the desktop.
     */
    static <T extends JInternalFrame> T apre(Class<T> classe, Runnable azione) throws Exception {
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
     * A field of the object, private ones too.
     */
    static <T> T campo(Object o, String nome) {
        try {
            Field f = o.getClass().getDeclaredField(nome);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
