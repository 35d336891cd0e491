import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One piece of the train on the 16 px grid: the head (type 0), which the player steers, or a
 * carriage behind it (type 1), which takes the place and heading of the one ahead on each step.
 * Headings 0 up, 1 right, 2 down and 3 left are straight; 4 to 11 are the corners a turn leaves
 * behind: 4 up to right, 5 up to left, 6 down to left, 7 down to right, 8 right to up, 9 right to
 * down, 10 left to up and 11 left to down.
 */
final class Carriage {

    /**
     * The corner heading for a turn, indexed [old heading][new heading].
     */
    private static final byte[][] CORNERS = { { 0, 4, 0, 5 }, { 8, 0, 9, 0 },
            { 0, 7, 0, 6 }, { 10, 0, 11, 0 } };
    /**
     * The direction a carriage leaves a corner in, indexed by corner heading - 4.
     */
    private static final byte[] CORNER_LANES = { 1, 3, 3, 1, 0, 2, 0, 2 };

    /**
     * The heading the player steers.
     */
    static byte playerHeading;
    /**
     * Counts the head's steps; the two-frame images and the green target alternate with it.
     */
    static int animFrame;

    byte heading;
    /**
     * The head's image: its heading 0 to 3, or a diagonal while it turns (4 up-right, 5 up-left,
     * 6 down-left, 7 down-right).
     */
    byte frame;
    /**
     * Set to 1 by a turn; the head then holds its cell for that tick.
     */
    byte moved;
    private final byte type;
    private int x, y;

    /**
     * The head.
     */
    Carriage(int x, int y, byte heading, byte type, byte frame) {
        this.x = x;
        this.y = y;
        this.heading = heading;
        this.type = type;
        this.frame = frame;
        playerHeading = heading;
    }

    /**
     * A carriage behind the head; added is true for one that a pickup brought.
     */
    Carriage(int x, int y, byte heading, byte type, boolean added) {
        this.x = x;
        this.y = y;
        this.heading = heading;
        this.type = type;
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    void setX(int x) {
        this.x = x;
    }

    void setY(int y) {
        this.y = y;
    }

    /**
     * Turns the head on the spot: the player's heading changes and the head's cell becomes the
     * corner that its followers take over as they pass.
     */
    void turn(byte newHeading) {
        heading = CORNERS[playerHeading][newHeading];
        playerHeading = newHeading;
    }

    /**
     * Moves the head one cell along the player's heading, coming back on the other side of the
     * field past its edges (x 0 to 160, y 32 to 192). On the tick of a turn it only clears moved.
     */
    void advance() {
        if (moved == 1) {
            moved = 0;
            return;
        }
        switch (playerHeading) {
            case 0:
                y = y == 32 ? 192 : y - 16;
                break;
            case 1:
                x = x == 160 ? 0 : x + 16;
                break;
            case 2:
                y = y == 192 ? 32 : y + 16;
                break;
            case 3:
                x = x == 0 ? 160 : x - 16;
                break;
        }
        frame = playerHeading;
        animFrame++;
    }

    /**
     * The direction the carriage travels, 0 to 3.
     */
    int getLane() {
        return heading < 4 ? heading : CORNER_LANES[heading - 4];
    }

    void paint(Graphics g) {
        Image image;
        boolean alt = animFrame % 2 != 0;
        if (type == 0) {
            image = new Image[] { GameScreen.headUp, GameScreen.headRight, GameScreen.headDown,
                    GameScreen.headLeft, GameScreen.headRightAlt, GameScreen.headLeftAlt,
                    GameScreen.headDownLeft, GameScreen.headDownRight }[frame];
        } else {
            switch (heading) {
                case 0:
                    image = alt ? GameScreen.carriageFrame1 : GameScreen.carriage;
                    break;
                case 2:
                    image = alt ? GameScreen.carriageFrame2 : GameScreen.carriage;
                    break;
                case 1:
                case 3:
                    image = alt ? GameScreen.carriageRightFrame1 : GameScreen.carriageRight;
                    break;
                case 4:
                case 11:
                    image = alt ? GameScreen.carriageDownRightFrame1 : GameScreen.carriageDownRight;
                    break;
                case 5:
                case 9:
                    image = alt ? GameScreen.carriageDownLeftFrame1 : GameScreen.carriageDownLeft;
                    break;
                case 6:
                case 8:
                    image = alt ? GameScreen.carriageLeftFrame1 : GameScreen.carriageLeft;
                    break;
                default:
                    image = GameScreen.turnRight;
                    break;
            }
        }
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
