/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which isn't served here: it wraps a
 * MIDP Graphics and fills polygons with an ARGB colour, blended by its alpha: the polygon becomes
 * an image with alpha, which drawImage blends over what is drawn already.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {

            public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
                int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
                for (int i = 0; i < n; i++) {
                    left = Math.min(left, xs[xOffset + i]);
                    right = Math.max(right, xs[xOffset + i]);
                    top = Math.min(top, ys[yOffset + i]);
                    bottom = Math.max(bottom, ys[yOffset + i]);
                }
                if (right <= left || bottom <= top) {
                    return;
                }
                int width = right - left;
                int[] pixels = new int[width * (bottom - top)];
                for (int y = top; y < bottom; y++) {
                    // Each pixel centre inside the polygon, by the even-odd rule.
                    double cy = y + 0.5;
                    for (int x = left; x < right; x++) {
                        boolean inside = false;
                        for (int i = 0, j = n - 1; i < n; j = i++) {
                            int xi = xs[xOffset + i], yi = ys[yOffset + i];
                            int xj = xs[xOffset + j], yj = ys[yOffset + j];
                            if ((yi > cy) != (yj > cy) && x + 0.5 < xi + (double) (xj - xi) * (cy - yi) / (yj - yi)) {
                                inside = !inside;
                            }
                        }
                        pixels[(y - top) * width + x - left] = inside ? argb : 0;
                    }
                }
                g.drawImage(Image.createRGBImage(pixels, width, bottom - top, true), left, top,
                        Graphics.TOP | Graphics.LEFT);
            }
        };
    }
}
