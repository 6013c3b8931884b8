/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the host's document, plain: stock movements are the host's business and are only logged.
 */
package gestioneFatture;

public class dbDocumento {

    public String serie;
    public Integer numero;
    public Integer anno;
    public String tipoDocumento;
    private Integer id;

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean generaMovimentiMagazzino() {
        System.out.println("dbDocumento.generaMovimentiMagazzino " + tipoDocumento + " " + serie + numero + "/" + anno + " id:" + id);
        return true;
    }
}
