/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the main window, a desktop for the internal frames and a menu bar.
 */
package gestioneFatture;

import java.awt.BorderLayout;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;

public class Menu extends JFrame {

    private final JDesktopPane desktop = new JDesktopPane();

    public Menu() {
        setTitle("Gestione fatture");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setJMenuBar(new JMenuBar());
        getContentPane().add(desktop, BorderLayout.CENTER);
        setSize(1200, 800);
    }

    public JDesktopPane getDesktopPane() {
        return desktop;
    }

    public void openFrame(JInternalFrame frame, int width, int height) {
        openFrame(frame, width, height, 0, 0);
    }

    public void openFrame(JInternalFrame frame, int width, int height, int top, int left) {
        frame.setBounds(left, top, width, height);
        desktop.add(frame);
        frame.setVisible(true);
        try {
            frame.setSelected(true);
        } catch (java.beans.PropertyVetoException e) {
        }
    }

    public void closeFrame(JInternalFrame frame) {
        desktop.remove(frame);
        desktop.repaint();
    }
}
