/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had): the host's
 * older JXLayer, a panel holding the served jxlayer JXLayer (which is final) over the view.
 */
package org.jdesktop.jxlayer_old;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import org.jdesktop.jxlayer.plaf.LayerUI;

public class JXLayer<V extends JComponent> extends JPanel {

    public JXLayer(V view, LayerUI<V> ui) {
        super(new BorderLayout());
        add(new org.jdesktop.jxlayer.JXLayer<V>(view, ui), BorderLayout.CENTER);
    }
}
