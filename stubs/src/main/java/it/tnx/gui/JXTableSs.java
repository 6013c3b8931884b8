/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had): the host's
 * table, a plain JXTable.
 */
package it.tnx.gui;

import org.jdesktop.swingx.JXTable;

public class JXTableSs extends JXTable {
}
