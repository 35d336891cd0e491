import javax.microedition.lcdui.Graphics;

/**
 * The falling snow drawn over the background of every page: a fixed set of flakes that drift down
 * a little on each draw and come back at the top once they leave the bottom.
 */
final class Backdrop {

    private final int[] flakeX = new int[24];
    private final int[] flakeY = new int[24];
    private int width, height;

    Backdrop() {
        for (int i = 0; i < flakeX.length; i++) {
            flakeX[i] = i * 53 % 176;
            flakeY[i] = i * 97 % 208;
        }
    }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    void draw(Graphics g) {
        g.setColor(0xFFFFFF);
        for (int i = 0; i < flakeX.length; i++) {
            flakeY[i] += 1 + i % 3;
            if (flakeY[i] >= height) {
                flakeY[i] = 0;
            }
            g.fillRect(flakeX[i] % width, flakeY[i], 2, 2);
        }
    }
}
