/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the host's local settings, read as section.key from the file named by the system property
 * ini.file (none by default).
 */
package gestioneFatture;

import java.io.FileInputStream;
import java.util.Properties;

public class IniFile {

    public final Properties valori = new Properties();

    public IniFile() {
        String file = System.getProperty("ini.file");
        if (file != null) {
            try (FileInputStream in = new FileInputStream(file)) {
                valori.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getValue(String sezione, String chiave, String predefinito) {
        return valori.getProperty(sezione + "." + chiave, predefinito);
    }

    public boolean getValueBoolean(String sezione, String chiave, boolean predefinito) {
        String v = valori.getProperty(sezione + "." + chiave);
        return v == null ? predefinito : Boolean.parseBoolean(v);
    }
}
