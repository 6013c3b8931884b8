/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had): plain visual
 * effect, the background shows the colour for a second.
 */
package it.tnx.commons;

import java.awt.Color;
import javax.swing.JComponent;
import javax.swing.Timer;

public class FxUtils {

    public static void fadeBackground(final JComponent comp, Color colore) {
        final Color prima = comp.getBackground();
        comp.setBackground(colore);
        Timer t = new Timer(1000, e -> comp.setBackground(prima));
        t.setRepeats(false);
        t.start();
    }
}
