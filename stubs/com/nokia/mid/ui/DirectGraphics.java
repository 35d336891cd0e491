/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which isn't served here: only the
 * polygon fill with an ARGB colour that the logo page's fade uses.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
