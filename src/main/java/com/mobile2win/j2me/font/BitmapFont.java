package com.mobile2win.j2me.font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font drawn from a sheet of glyph images. Each character of the table has its glyph's width,
 * height and place in the sheet; characters the table lacks are skipped.
 */
public class BitmapFont {

    private Image image;
    private final int lineHeight;
    private final byte[] chars;
    private final byte[] widths;
    private final byte[] heights;
    private final int[] xs;
    private final int[] ys;
    /**
     * A space advances by spaceSize percent of the line height.
     */
    private final int spaceWidth;
    private final int letterSpacing;

    public BitmapFont(String imagePath, byte maxLetterHeight, byte spacing, byte[] chars,
            byte[] widths, byte[] heights, int[] xs, int[] ys, byte spaceSize,
            byte letterSpacing, int outputWidth, int outputHeight) {
        try {
            image = Image.createImage(imagePath);
        } catch (Exception e) {
            System.out.println("error in loading font " + imagePath + " " + e);
        }
        lineHeight = maxLetterHeight;
        this.chars = chars;
        this.widths = widths;
        this.heights = heights;
        this.xs = xs;
        this.ys = ys;
        spaceWidth = spaceSize * maxLetterHeight / 100;
        this.letterSpacing = letterSpacing;
    }

    /**
     * Draws s at x, y by the anchor (HCENTER, LEFT or RIGHT with TOP, VCENTER or BOTTOM), leaving
     * the clip as it was.
     */
    public void drawString(Graphics g, String s, int x, int y, int anchor, boolean visible) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            width += advance(s.charAt(i), indexOf(s.charAt(i)));
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= lineHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= lineHeight;
        }
        int clipX = g.getClipX(), clipY = g.getClipY();
        int clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        for (int i = 0; i < s.length(); i++) {
            int glyph = indexOf(s.charAt(i));
            if (glyph >= 0 && image != null) {
                g.clipRect(x, y, widths[glyph], heights[glyph]);
                g.drawImage(image, x - xs[glyph], y - ys[glyph], Graphics.TOP | Graphics.LEFT);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            x += advance(s.charAt(i), glyph);
        }
    }

    public void drawText(Graphics g, String s, int x, int y, int anchor, boolean visible) {
        drawString(g, s, x, y, anchor, visible);
    }

    /**
     * How far character c, whose glyph index is glyph (-1 for none), moves the pen.
     */
    private int advance(char c, int glyph) {
        if (c == ' ') {
            return spaceWidth;
        }
        return glyph < 0 ? 0 : widths[glyph] + letterSpacing;
    }

    private int indexOf(char c) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == (byte) c) {
                return i;
            }
        }
        return -1;
    }
}
