/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the interface of the host's document frames.
 */
package gestioneFatture;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import tnxbeans.tnxComboField;
import tnxbeans.tnxDbPanel;

public interface GenericFrmTest {

    void aggiornareProvvigioni();

    JTable getGrid();

    tnxDbPanel getDatiPanel();

    JTabbedPane getTab();

    boolean isAcquisto();

    Integer getId();

    boolean isPrezziIvati();

    void ricalcolaTotali();

    JLabel getCampoLibero1Label();

    tnxComboField getCampoLibero1Combo();

    String getNomeTabRigheLotti();

    String getNomeTabRigheMatricole();

    void selezionaCliente(String codice);
}
