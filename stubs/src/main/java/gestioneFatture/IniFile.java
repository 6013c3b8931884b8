/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the host's local settings, plain: none are set, so each read gives its default.
 */
package gestioneFatture;

import java.util.Properties;

public class IniFile {

    private final Properties valori = new Properties();

    public String getValue(String sezione, String chiave, String predefinito) {
        return valori.getProperty(sezione + "." + chiave, predefinito);
    }

    public boolean getValueBoolean(String sezione, String chiave, boolean predefinito) {
        String v = valori.getProperty(sezione + "." + chiave);
        return v == null ? predefinito : Boolean.parseBoolean(v);
    }
}
