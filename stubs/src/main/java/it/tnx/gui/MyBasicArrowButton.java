/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had): the arrow
 * button beside a search field.
 */
package it.tnx.gui;

import java.awt.Color;
import javax.swing.plaf.basic.BasicArrowButton;

public class MyBasicArrowButton extends BasicArrowButton {

    public MyBasicArrowButton(int direction, Color background, Color shadow, Color darkShadow, Color highlight) {
        super(direction, background, shadow, darkShadow, highlight);
    }
}
