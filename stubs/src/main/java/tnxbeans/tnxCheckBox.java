/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * a check box bound by tnxDbPanel to the column dbNomeCampo as S or N.
 */
package tnxbeans;

import javax.swing.JCheckBox;

public class tnxCheckBox extends JCheckBox {

    String dbNomeCampo = "";

    public void setDbNomeCampo(String nome) {
        dbNomeCampo = nome;
    }
}
