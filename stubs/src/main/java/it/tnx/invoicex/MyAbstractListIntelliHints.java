/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the served jide list hints on a search field; choosing a hint sets the reference, fires the
 * property "selezionato", runs the executor and moves the focus on. Emptying the field clears
 * the choice the same way.
 */
package it.tnx.invoicex;

import com.jidesoft.hints.AbstractListIntelliHints;
import it.tnx.commons.cu;
import it.tnx.commons.swing.DelayedExecutor;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public abstract class MyAbstractListIntelliHints extends AbstractListIntelliHints {

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private final AtomicReference ref;
    private final DelayedExecutor executor;
    private final JComponent prossimo;

    public MyAbstractListIntelliHints(JTextComponent testo, AtomicReference ref, DelayedExecutor executor, JComponent prossimo) {
        super(testo);
        this.ref = ref;
        this.executor = executor;
        this.prossimo = prossimo;
    }

    /**
     * The hints for the text typed.
     */
    protected abstract List trova(String testo) throws Exception;

    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    private void scelto(Object hint) {
        ref.set(hint);
        pcs.firePropertyChange("selezionato", null, hint);
        if (executor != null) {
            executor.update();
        }
    }

    @Override
    public boolean updateHints(Object context) {
        String testo = cu.s(context).trim();
        if (testo.isEmpty() && ref.get() != null) {
            scelto(null);
        }
        try {
            List list = trova(testo);
            setListData(list.toArray());
            return list.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void acceptHint(Object hint) {
        super.acceptHint(hint);
        scelto(hint);
        if (prossimo != null) {
            prossimo.requestFocusInWindow();
        }
    }

    public void showHints() {
        getTextComponent().requestFocusInWindow();
        showHints(false);
    }

    /**
     * The hints for an empty field: the first records.
     */
    public void showHints2() {
        showHints();
    }
}
