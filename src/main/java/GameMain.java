import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It shows one full-screen Canvas and runs the frame loop: each frame hands the keys
 * pressed since the last one to the screens, updates MenuScreen or, while a game owns the screen
 * (sessionFlag 1), GameScreen, paints the same one and sleeps frameDelay ms.
 */
public class GameMain extends MIDlet implements Runnable {

    /**
     * Key bits: digit n is 1 << n, then UP 0x400, DOWN 0x800, LEFT 0x1000, RIGHT 0x2000, FIRE
     * 0x4000, left soft key 0x8000, right soft key 0x10000, '*' 0x20000 and clear 0x80000.
     * pressedKeys (MenuScreen) and keys (GameScreen) hold the keys pressed since the last frame,
     * heldKeys the keys that are down now.
     */
    static int                  pressedKeys, heldKeys, keys;
    static int                  soundOption;
    static int                  frameDelay = 60;
    static int                  sessionFlag;
    static boolean              assetsReady;
    static MenuScreen           menuScreen;
    static GameScreen           gameScreen;
    /**
     * The JAD's Score-URL, the score server's address.
     */
    static String               scoreUrl;
    boolean                     gameStarted;
    /**
     * MenuScreen sets pendingState to 1 to hand the screen to the game on the next frame.
     */
    int                         pendingState, transitionTarget;
    private int                 latchedKeys;
    private Canvas              canvas;
    private volatile Thread     loop;

    protected void startApp() {
        if (canvas == null) {
            scoreUrl = getAppProperty("Score-URL");
            menuScreen = new MenuScreen(this);
            canvas = new Screen();
            canvas.setFullScreenMode(true);
        }
        Display.getDisplay(this).setCurrent(canvas);
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    /**
     * A paused MIDlet stays passive: the loop stops until startApp runs again, and play that was
     * going on waits behind the resume overlay.
     */
    protected void pauseApp() {
        openResumeOverlay();
        loop = null;
    }

    protected void destroyApp(boolean unconditional) {
        loop = null;
    }

    /**
     * Saves the level reached and the score table, and ends the MIDlet.
     */
    void exitGame() {
        MenuScreen.recordStore.save();
        loop = null;
        // Nothing is painted once the MIDlet has ended.
        canvas = null;
        notifyDestroyed();
    }

    public void run() {
        while (loop == Thread.currentThread()) {
            frame();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One frame: keys, the hand-over to the game, update and paint.
     */
    void frame() {
        synchronized (this) {
            pressedKeys = keys = latchedKeys;
            latchedKeys = 0;
        }
        if (pendingState == 1) {
            sessionFlag = 1;
            gameStarted = true;
            pendingState = 0;
        }
        if (sessionFlag == 1) {
            gameScreen.update();
        } else {
            menuScreen.updatePage();
        }
        if (canvas != null) {
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    private void openResumeOverlay() {
        if (gameScreen != null && gameScreen.mode == 3) {
            gameScreen.setState(21);
            GameScreen.resumeMenuOpen = true;
        }
    }

    private synchronized void keyChanged(int bit, boolean down) {
        if (down) {
            latchedKeys |= bit;
            heldKeys |= bit;
        } else {
            heldKeys &= ~bit;
        }
    }

    private final class Screen extends Canvas {

        protected void paint(Graphics g) {
            if (sessionFlag == 1) {
                gameScreen.paint(g);
            } else {
                menuScreen.paintPage(g);
            }
        }

        protected void keyPressed(int keyCode) {
            keyChanged(keyBit(keyCode), true);
        }

        /**
         * A held key repeats as a press.
         */
        protected void keyRepeated(int keyCode) {
            keyChanged(keyBit(keyCode), true);
        }

        protected void keyReleased(int keyCode) {
            keyChanged(keyBit(keyCode), false);
        }

        protected void hideNotify() {
            openResumeOverlay();
        }

        private int keyBit(int keyCode) {
            if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                return 1 << (keyCode - KEY_NUM0);
            }
            switch (keyCode) {
                case -6:
                    return 0x8000;
                case -7:
                    return 0x10000;
                case -8:
                    return 0x80000;
                case KEY_STAR:
                    return 0x20000;
            }
            switch (getGameAction(keyCode)) {
                case UP:
                    return 0x400;
                case DOWN:
                    return 0x800;
                case LEFT:
                    return 0x1000;
                case RIGHT:
                    return 0x2000;
                case FIRE:
                    return 0x4000;
            }
            return 0;
        }
    }
}
