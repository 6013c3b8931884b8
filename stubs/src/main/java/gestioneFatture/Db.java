/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had):
 * the host'\''s second name for it.tnx.Db.
 */
package gestioneFatture;

public class Db extends it.tnx.Db {
}
