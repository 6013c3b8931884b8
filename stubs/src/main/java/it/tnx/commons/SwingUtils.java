/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had): messages,
 * cursors and component helpers.
 */
package it.tnx.commons;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class SwingUtils {

    public static void showErrorMessage(Component parent, String msg) {
        showErrorMessage(parent, msg, "Errore", true);
    }

    public static void showErrorMessage(Component parent, String msg, String titolo, boolean modale) {
        JOptionPane.showMessageDialog(parent, msg, titolo, JOptionPane.ERROR_MESSAGE);
    }

    public static void showInfoMessage(Component parent, String msg) {
        JOptionPane.showMessageDialog(parent, msg, "Informazione", JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showExceptionMessage(Component parent, Throwable e) {
        e.printStackTrace();
        showErrorMessage(parent, "Errore: " + e.getMessage());
    }

    public static boolean showYesNoMessage(Component parent, String msg) {
        return showYesNoMessage(parent, msg, "Attenzione");
    }

    public static boolean showYesNoMessage(Component parent, String msg, String titolo) {
        return JOptionPane.showConfirmDialog(parent, msg, titolo, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public static void mouse_wait(Component c) {
        c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public static void mouse_def(Component c) {
        c.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Every component below the container, at any depth.
     */
    public static List<Component> getAllComponents(Container c) {
        List<Component> list = new ArrayList<Component>();
        for (Component comp : c.getComponents()) {
            list.add(comp);
            if (comp instanceof Container) {
                list.addAll(getAllComponents((Container) comp));
            }
        }
        return list;
    }

    /**
     * Selects the KeyValuePair item with the key, comparing the texts when comeStringa.
     */
    public static void findJComboKV(JComboBox combo, Object key, boolean comeStringa) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object k = ((KeyValuePair) combo.getItemAt(i)).key;
            if (comeStringa ? cu.s(k).equals(cu.s(key)) : Objects.equals(k, key)) {
                combo.setSelectedIndex(i);
                return;
            }
        }
    }
}
