/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the short name of DbUtils.
 */
package it.tnx.commons;

public class dbu extends DbUtils {
}
