/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had): the layer UI
 * that locks a panel while it loads or saves; the served jxlayer LockableUI without the busy
 * painter.
 */
package it.tnx.proto;

import org.jdesktop.jxlayer.plaf.ext.LockableUI;

public class LockableCircularBusyPainterUI extends LockableUI {
}
