/*
 * Stand-in for the com.motionstudio animation runtime, which no registry serves: it plays the
 * frames of a resource over one image. The resource holds a big-endian short frame count, then
 * six shorts a frame: the rectangle of the image to show (x, y, width, height) and where it goes
 * on the screen (x, y).
 */
package com.motionstudio;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Animation {

    private final Image image;
    private final boolean looping;
    private final short[][] frames;
    private int current;

    public Animation(String resource, Image image, boolean looping) throws IOException {
        this.image = image;
        this.looping = looping;
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(resource));
        frames = new short[in.readShort()][6];
        for (int i = 0; i < frames.length; i++) {
            for (int j = 0; j < 6; j++) {
                frames[i][j] = in.readShort();
            }
        }
        in.close();
    }

    /**
     * Steps to the next frame; past the last one it starts over when looping, else stays there.
     */
    public void nextFrame() {
        if (current < frames.length - 1) {
            current++;
        } else if (looping) {
            current = 0;
        }
    }

    public void paint(Graphics g) {
        short[] f = frames[current];
        g.drawRegion(image, f[0], f[1], f[2], f[3], Sprite.TRANS_NONE, f[4], f[5],
                Graphics.TOP | Graphics.LEFT);
    }
}
