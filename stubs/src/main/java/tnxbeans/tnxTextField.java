/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * a text field bound by tnxDbPanel to the column dbNomeCampo.
 */
package tnxbeans;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class tnxTextField extends JTextField {

    String dbNomeCampo = "";
    String dbDescCampo = "";
    String dbTipoCampo = "";
    private int maxChars = 0;

    public tnxTextField() {
        setDocument(new PlainDocument() {
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                if (str != null && maxChars > 0 && getLength() + str.length() > maxChars) {
                    str = str.substring(0, Math.max(0, maxChars - getLength()));
                }
                super.insertString(offs, str, a);
            }
        });
    }

    public void setDbNomeCampo(String nome) {
        dbNomeCampo = nome;
    }

    public void setDbDescCampo(String desc) {
        dbDescCampo = desc;
    }

    public void setDbTipoCampo(String tipo) {
        dbTipoCampo = tipo;
    }

    /**
     * The most characters the field takes; 0 for no limit.
     */
    public void setmaxChars(int maxChars) {
        this.maxChars = maxChars;
    }
}
