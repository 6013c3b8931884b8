/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the modal list of the records of a query; double click or Enter on a record chooses it.
 */
package gestioneFatture;

import it.tnx.commons.cu;
import it.tnx.commons.dbu;
import it.tnx.commons.table.ListMapTableModel;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class frmDbListSmall extends JDialog {

    public final JTable tabella = new JTable();
    private final List<Map> righe;
    private final AtomicReference ref;
    private final int colonnaChiave;

    public frmDbListSmall(Menu parent, String titolo, boolean modal, String sql, AtomicReference ref, int colonnaChiave,
            Hashtable colsWidthPerc, int x, int y, int width, int height) {
        super(parent, titolo, modal);
        this.ref = ref;
        this.colonnaChiave = colonnaChiave;
        List<Map> list = new ArrayList<Map>();
        try {
            list = dbu.getListMap(Db.getConn(), sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        righe = list;
        List colonne = new ArrayList(righe.isEmpty() ? colsWidthPerc.keySet() : righe.get(0).keySet());
        tabella.setModel(new ListMapTableModel(righe, colonne) {
            @Override
            public boolean isCellEditable(int r, int c) {
                return false;
            }
        });
        for (int i = 0; i < colonne.size(); i++) {
            Object perc = colsWidthPerc.get(colonne.get(i));
            if (perc != null) {
                tabella.getColumnModel().getColumn(i).setPreferredWidth((int) (width * cu.d0(perc) / 100));
            }
        }
        tabella.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() >= 2) {
                    scegli();
                }
            }
        });
        tabella.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "scegli");
        tabella.getActionMap().put("scegli", new javax.swing.AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                scegli();
            }
        });
        getContentPane().add(new JScrollPane(tabella));
        setBounds(x, y, width, height);
        setVisible(true);
    }

    /**
     * The selected record becomes an ArticoloHint of its key column and its next column.
     */
    public void scegli() {
        if (tabella.getSelectedRow() >= 0) {
            Object[] valori = righe.get(tabella.getSelectedRow()).values().toArray();
            ref.set(new ArticoloHint(cu.s(valori[colonnaChiave]), cu.s(valori[Math.min(colonnaChiave + 1, valori.length - 1)])));
        }
        dispose();
    }
}
