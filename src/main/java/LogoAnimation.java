import javax.microedition.lcdui.Graphics;

/**
 * The logo page's animation: update() steps it once a frame and draw() shows its current frame.
 */
final class LogoAnimation {

    private final com.motionstudio.Animation animation;

    LogoAnimation(com.motionstudio.Animation animation) {
        this.animation = animation;
    }

    void update() {
        animation.nextFrame();
    }

    void draw(Graphics g) {
        animation.paint(g);
    }
}
