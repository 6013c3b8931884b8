/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had): a table column
 * that holds no value of the rows.
 */
package it.tnx.commons.table;

public class CustomColumn {

    private final String nome;

    public CustomColumn(String nome) {
        this.nome = nome;
    }

    @Override
    public String toString() {
        return nome;
    }
}
