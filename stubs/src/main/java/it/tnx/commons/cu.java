/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the short name of CastUtils.
 */
package it.tnx.commons;

public class cu extends CastUtils {
}
