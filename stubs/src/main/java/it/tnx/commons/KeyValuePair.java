/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had): a key with its
 * label; the label is what a combo shows.
 */
package it.tnx.commons;

public class KeyValuePair {

    public Object key;
    public String value;

    public KeyValuePair(Object key, String value) {
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    @Override
    public String toString() {
        return value;
    }
}
