/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had): debug output.
 */
package it.tnx.commons;

public class DebugFastUtils {

    public static void dump(Object o) {
        System.out.println(dumpAsString(o));
    }

    public static String dumpAsString(Object o) {
        return String.valueOf(o);
    }
}
