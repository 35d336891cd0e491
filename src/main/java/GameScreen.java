/*
 * Runs the in-game part of a MIDP train game as one state machine: mode picks the screen, update
 * advances it by one tick from the key bits in GameMain.keys, and paint draws it on a 176×208
 * canvas. On the play screen a Vector of Carriage objects is moved, with element 0 as the head.
 * The head is tested against the 11×11 obstacle grid from loadMap and against its own carriages,
 * and the tail grows whenever the head lands on the pickup cell at targetX/targetY. Loading, level
 * select, level intro, pause menu, scoreboard and game-over screens surround play, and setState
 * switches between them while filling messageLines with wrapped text. update and paint share
 * counters such as crashFrame, effectFrame, popupFrame and MenuScreen.transitionTick, so some
 * animations, and the pause-menu actions, move forward inside paint rather than update.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps the whole session state in instance fields. The sprite images and a few request flags are
 * static, so one copy is shared by every instance and can be reached without one.
 */
final class GameScreen {

    /**
     * Current level, from 1 to 15. On the level-select screen update moves it within
     * 1..MenuScreen.savedLevel, and it goes up by one as soon as the level's points target is met.
     */
    protected int           level     = 1;
    /**
     * Screen state read by both update and paint, and assigned only inside setState. Values in
     * use: 0 loading, 1 level select, 2 level intro, 3 play, 4 pause menu, 6 game-over image, 7
     * crash-out text, 8 final text, 9 record table, 20 scoreboard, 21 play with a confirm overlay.
     */
    protected int           mode;
    /**
     * Tick counter of the loading screen. During the first load, steps 0 to 14 load images and
     * step 25 ends the load. Once assets are ready, the screen waits for it to reach 26. paint
     * also uses it for the width of the loading bar.
     */
    protected int loadingCounter;
    /**
     * Selected pause-menu row, 0 to 2, used as an index into menuLabels; it wraps at both ends.
     */
    protected int menuIndex;
    /**
     * Points earned in the current level. It is cleared when a level intro is confirmed, added
     * into totalScore when the level is completed, and has totalScore added into it on the
     * game-over confirms.
     */
    protected int score;
    /**
     * Small plain system font, set only for the lives count drawn with drawString on the play
     * screen.
     */
    public static final Font font = Font
            .getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Set by the pause menu's second row and by the game-over confirm. On the loading screen it
     * makes the next pass rebuild the level and open level select instead of the intro.
     */
    protected static boolean     startRequested;
    protected static boolean     continueRequested;
    /**
     * Labels of the three pause-menu rows, indexed by menuIndex; paint draws them 32 pixels apart
     * starting near y 59.
     */
    private static String            menuLabels[] = { "RESUME", "NEW GAME", "MAIN MENU" };

    GameMain                     midlet;
    /**
     * Drawn over each level-select row whose number is above MenuScreen.savedLevel.
     */
    Image                       lockImage;
    /**
     * The train: element 0 is the head and the last element is the tail. initLevel rebuilds it
     * with three carriages, and the tail gains one carriage per pickup.
     */
    Vector carriages         = new Vector();
    /**
     * Train and pickup sprites, loaded a few per tick by the loading steps in update. Because they
     * are static, one copy is shared by all instances.
     */
    static Image        headUp, headDown, headRight, headLeft, carriage,
            carriageRight, greenCarriage, greenCarriageAlt, headRightAlt,
            headDownLeft, headLeftAlt, headDownRight, turnRight, carriageLeft,
            carriageDownRight, carriageDownLeft, carriageFrame1,
            carriageFrame2, carriageRightFrame1, carriageLeftFrame1,
            carriageDownRightFrame1, carriageDownLeftFrame1, carriageIcon;
    /**
     * Playfield background of the current level. initLevel loads it only while it is null, so
     * callers set it to null before switching to another level's image.
     */
    Image                       background;
    /**
     * panel covers the top strip of the play screen, scoreText is the digit strip used by
     * drawScore, and shadow is the pip that drawRailEffect repeats.
     */
    Image                       panel, scoreText, shadow;
    /**
     * Ticks since the head last turned. A turn resets it to 0 and the body-shift step raises it.
     * Turns, the head's stored heading and the rail effect all wait for it to reach 1, which
     * limits the head to one turn per tick.
     */
    long                        moveTick;
    /**
     * Value of Carriage.playerHeading just before the latest turn. placeCrash uses it to place the
     * crash for bend frames 4 to 7, and initLevel resets it to 0.
     */
    static byte                  lastDirection;
    /**
     * Ticks that play stays frozen after a level starts, the game is resumed, or a crash is reset;
     * all three set it to 12. Moving, turning, pickups and collision tests wait until it has
     * counted down to 0, one step per play tick.
     */
    byte                        inputCooldown = 12;
    /**
     * Wrapped text lines for the current screen. setState replaces the Vector with the one
     * MenuScreen.wrapText returns, and paint draws one line per element.
     */
    Vector              messageLines;
    /**
     * Sixteen-entry mask for the rail drawn 10 pixels into the carriage. An entry of 0 draws a
     * shadow pip at that step and 1 leaves a gap.
     */
    byte[]                      railBottomPattern = { 0, 1, 0, 0, 0, 1, 0, 0,
            0, 1, 0, 1, 0, 1, 0, 1             };
    /**
     * Sixteen-entry mask for the rail drawn 4 pixels into the carriage. Its length also ends the
     * effect once revealIndex reaches it.
     */
    byte[]                      railTopPattern    = { 0, 1, 0, 0, 0, 1, 1, 0,
            0, 1, 0, 0, 0, 1, 0, 1             };
    /**
     * Lowest mask index still drawn. drawRailEffect draws from the last index down to this one and
     * raises it by 4, so the rail shortens from its far end.
     */
    byte                        revealIndex;
    /**
     * Start pixel of the rail effect, taken from the second-to-last carriage. It is moved 16
     * pixels on when the pips run toward smaller coordinates.
     */
    int                         effectX, effectY;
    /**
     * Delay counter of the rail effect. paint raises it up to 4, and drawRailEffect starts
     * trimming only once it has reached 4.
     */
    byte                        effectFrame;
    /**
     * Counts play ticks before another rail effect may start. It must reach 20; it is set to 15
     * when the last two carriages do not share a heading, and back to 0 when an effect ends.
     */
    byte                        idleCounter;
    boolean                     effectActive;
    /**
     * effectDirection is the heading shared by the last two carriages. effectStep is -1 or 1, the
     * sign applied to the pip offsets along that axis.
     */
    byte                        effectStep, effectDirection;
    /**
     * Pixel position of the pickup, on the 16-pixel grid. The head collects it only by landing on
     * exactly this position.
     */
    int                         targetX, targetY;
    /**
     * bonusCounter counts plain pickups toward bonusThreshold. bonusTimer counts the ticks of an
     * active bonus pickup toward bonusDuration.
     */
    byte                         bonusCounter, bonusTimer;
    /**
     * True while the 30-point bonus pickup, drawn with redCarriage, replaces the plain one.
     */
    boolean                     bonusActive;
    /**
     * Bonus settings. initLevel resets them to 6 and 25, lowers the threshold to 5 on levels 13
     * and 14, and raises the duration to 35 on level 14.
     */
    byte                        bonusThreshold    = 6, bonusDuration = 25;
    Image                       redCarriage, goldenCarriage,
            redCarriageFrame1, goldenCarriageFrame1;
    /**
     * superCounter counts plain and bonus pickups toward superThreshold. superTimer counts the
     * ticks of an active super pickup.
     */
    byte                         superCounter, superTimer;
    /**
     * True while the 100-point super pickup, drawn with goldenCarriage, replaces the plain one.
     */
    boolean                     superActive;
    /**
     * initLevel replaces these start values with 13 and 30. Levels 13 and 14 use a threshold of
     * 11, and level 14 uses a duration of 45.
     */
    byte                        superThreshold    = 17, superDuration = 20;
    /**
     * Grid size set to 11 by loadMap. Until the first load both are 0, so drawTiles draws nothing.
     */
    byte                         mapRows, mapCols;
    /**
     * tiles[row][col] covers the 16×16 cell at x = col·16, y = 32 + row·16. A negative value is
     * empty; 0 or above is an obstacle and an index into mapTile.
     */
    int[][]         tiles;
    /**
     * Tile sheet with 15 tiles of 16×16 per row, addressed by the value stored in tiles.
     */
    Image                       mapTile;
    /**
     * Top-left point of the crash animation, set by placeCrash from the head's position and frame.
     */
    int                         crashX, crashY;
    /**
     * Crash animation step. It counts 0 to 5, once per play tick, and the level is reset on the
     * tick after it reaches 5.
     */
    byte                         crashFrame;
    /**
     * True from a crash until the level reset. While set it blocks moving, turning, pickups and
     * further collision tests, and paint draws the crash.
     */
    static boolean                      crashing;
    Image                       blast, crash;
    /**
     * Lives left in this level. Confirming a level intro sets it to 3 (1 on level 15), each crash
     * lowers it, and each remaining life adds 100 points when the level is completed.
     */
    byte                        lives             = 3;
    /**
     * levelComplete is set when the points target is met and stops tail growth and collision tests
     * until the next intro clears it. crashedOut records whether lives ran out before level 15.
     */
    boolean                     crashedOut, levelComplete;
    /**
     * totalScore adds up each completed level's score plus 100 per life left. target is the points
     * needed in this level, shown on the intro and play screens up to level 14.
     */
    int                         totalScore, target;
    /**
     * bonusFrame alternates the bonus and super sprites and is raised by paint. popupFrame is the
     * current frame of drawPopup.
     */
    byte                         bonusFrame, popupFrame;
    /**
     * popupActive makes paint call drawPopup at popupX/popupY. scorePopupFlag picks its last
     * frame: true after a 30-point pickup, false after a 100-point one.
     */
    boolean                     scorePopupFlag, popupActive;
    /**
     * Strip of 19×54 popup cells read by drawPopup.
     */
    Image                       collectPoints;
    int                         popupX, popupY;
    /**
     * Drawn beside the selected level-select row; arrowRight is shifted by arrowFrame.
     */
    Image                       arrowLeft, arrowRight;
    /**
     * arrowFrame cycles 0 to 3 on the level-select screen. advanceTimer counts the ticks of the
     * freeze after a level is completed.
     */
    byte                         arrowFrame, advanceTimer;
    /**
     * True from the moment the points target is met until the next level's map is loaded. Play is
     * frozen and the pickup is hidden meanwhile.
     */
    boolean                     levelAdvancing;
    /**
     * When true, paint draws a RESUME bar over the play screen; the mode 21 confirm clears it.
     */
    static boolean              resumeMenuOpen;
    /**
     * Image for the game-over screen, loaded by setState(6) when missing.
     */
    static Image                gameOverImage, gameOverBackup;
    /**
     * Pause-menu requests. update sets them on confirm, and paint carries them out once the
     * slide-out animation ends; while one is set, the row keys are ignored. highlightActive turns
     * on the smoke animation for the selected row.
     */
    public static boolean quitRequested, startGameRequested,
            returnToMenuRequested, highlightActive;
    /**
     * highlightX is the x of the first smoke puff in the pause menu. highlightFrame counts the
     * paints of that animation and goes back to 0 when a request is done.
     */
    public static int highlightX         = 138, highlightFrame = 0;

    public GameScreen(GameMain midlet) {
        // Start tick delay for the screens before play; initLevel and the pause menu change it
        // later.
        GameMain.frameDelay = 200;
        this.midlet = midlet;
        
        // Default pickup position; initLevel overwrites it with the level's own cell.
        targetX = 32;
        targetY = 224;
        // The Vector must exist before setState(0), which reads its size before replacing it.
        messageLines = new Vector();
        // Starts on the loading screen, which loads the images over the following ticks.
        setState(0);
    }

    /**
     * Clears the loading counter, the pause-menu selection and the level score. It is called when
     * the first load ends and when a new game goes back through the loading screen.
     */
    public final void resetCounters() {
        loadingCounter = 0;
        menuIndex = 0;
        score = 0;
        
    }

    /**
     * Prepares background, target, train and counters for the given level.
     *
     * @param levelNo
     */
    public final void initLevel(int levelNo) {
        // Bonus and super settings are reset first, so the lower values set for levels 13 and 14
        // do not carry into another level.
        bonusThreshold = 6;
        superThreshold = 13;
        bonusDuration = 25;
        superDuration = 30;
        // Each case sets the tick delay (200 for levels 1–5, 180 for 6–10, 160 for 11–15), a
        // background resource, the first pickup cell, the points target, and a three-carriage
        // train standing in one column with the head at y 144.
        switch (levelNo) {
            case 1:
                GameMain.frameDelay = 200;
                // The image is loaded only when background is null, so a reset after a crash keeps
                // the current one. A failed load on levels 1 and 2 is printed; on the other levels
                // it is dropped silently. Either way background stays null.
                try {
                    if (background == null) {
                        background = Image
                                .createImage("/bg1.png");
                    }
                } catch (Exception e) {
                    System.out.println(" error in BG 1" + e);
                }
                
                targetX = 32;
                targetY = 64;
                // The old train is dropped first, so a crash reset or a restart returns to exactly
                // three carriages.
                carriages.removeAllElements();
                // The head is built with the five-argument constructor. The two followers use the
                // boolean form and sit 16 and 32 pixels below it.
                carriages.addElement(new Carriage(96, 144,
                        (byte) 0, (byte) 0, (byte) 0));
                carriages.addElement(new Carriage(96, 160,
                        (byte) 0, (byte) 1, false));
                carriages.addElement(new Carriage(96, 176,
                        (byte) 0, (byte) 1, false));
                // Points needed to finish level 1. The level-select and level-advance paths in
                // update set the same value.
                target = 100;
                break;
            case 2:
                GameMain.frameDelay = 200;
                try {
                    if (background == null) {
                        background = Image
                                .createImage("/bg2.png");
                    }
                    
                } catch (Exception e) {
                    System.out.println(" error in BG 2" + e);
                }
                
                targetX = 160;
                targetY = 160;
                carriages.removeAllElements();
                carriages.addElement(new Carriage(96, 144,
                        (byte) 0, (byte) 0, (byte) 0));
                carriages.addElement(new Carriage(96, 160,
                        (byte) 0, (byte) 1, false));
                carriages.addElement(new Carriage(96, 176,
                        (byte) 0, (byte) 1, false));
                target = 200;
                break;
            case 3:
                GameMain.frameDelay = 200;
                try {
                    if (background == null) {
                        background = Image
                                .createImage("/bg3.png");
                    }
                } catch (Exception e) {
                }
                
                targetX = 64;
                targetY = 144;
                carriages.removeAllElements();
                carriages.addElement(new Carriage(16, 144,
                        (byte) 0, (byte) 0, (byte) 0));
                carriages.addElement(new Carriage(16, 160,
                        (byte) 0, (byte) 1, false));
                carriages.addElement(new Carriage(16, 176,
                        (byte) 0, (byte) 1, false));
                target = 250;
                break;
            case 4:
                GameMain.frameDelay = 200;
                try {
                    if (background == null) {
                        background = Image
                                .createImage("/bg4.png");
                    }
                } catch (Exception e) {
                }
                
                targetX = 160;
                targetY = 144;
                carriages.removeAllElements();
                carriages.addElement(new Carriage(16, 144,
                        (byte) 0, (byte) 0, (byte) 0));
                carriages.addElement(new Carriage(16, 160,
                        (byte) 0, (byte) 1, false));
                carriages.addElement(new Carriage(16, 176,
                        (byte) 0, (byte) 1, false));
                target = 300;
                break;
            case 5:
                GameMain.frameDelay = 200;
                try {
                    if (background == null) {
                        background = Image
                                .createImage("/bg5.png");
                    }
                } catch (Exception e) {
                }
                
                targetX = 144;
                targetY = 160;
                carriages.removeAllElements();
                carriages.addElement(new Carriage(32, 144,
                        (byte) 0, (byte) 0, (byte) 0));
                carriages.addElement(new Carriage(32, 160,
                        (byte) 0, (byte) 1, false));
                carriages.addElement(new Carriage(32, 176,
                        (byte) 0, (byte) 1, false));
                target = 350;
                break;
            case 6:
                // From level 6 the tick delay drops to 180, so the train moves faster.
                GameMain.frameDelay = 180;
                try {
                    if (background == null) {
                        background = Image
                                .createImage("/bg3.png");
                    }
                } catch (Exception e) {
                }
                
                targetX = 160;
                targetY = 160;
                carriages.removeAllElements();
                carriages.addElement(new Carriage(16, 144,
                        (byte) 0, (byte) 0, (byte) 0));
                carriages.addElement(new Carriage(16, 160,
                        (byte) 0, (byte) 1, false));
                carriages.addElement(new Carriage(16, 176,
                        (byte) 0, (byte) 1, false));
                target = 400;
                break;
            case 7:
                GameMain.frameDelay = 180;
                try {
                    if (background == null) {
                        background = Image
                                .createImage("/bg4.png");
                    }
                } catch (Exception e) {
                }
                
                targetX = 80;
                targetY = 96;
                carriages.removeAllElements();
                carriages.addElement(new Carriage(80, 144,
                        (byte) 0, (byte) 0, (byte) 0));
                carriages.addElement(new Carriage(80, 160,
                        (byte) 0, (byte) 1, false));
                carriages.addElement(new Carriage(80, 176,
                        (byte) 0, (byte) 1, false));
                target = 450;
                break;
            case 8:
                GameMain.frameDelay = 180;
                try {
                    if (background == null) {
                        background = Image
                                .createImage("/bg5.png");
                    }
                } catch (Exception e) {
                }
                
                targetX = 144;
                targetY = 160;
                carriages.removeAllElements();
                carriages.addElement(new Carriage(64, 144,
                        (byte) 0, (byte) 0, (byte) 0));
                carriages.addElement(new Carriage(64, 160,
                        (byte) 0, (byte) 1, false));
                carriages.addElement(new Carriage(64, 176,
                        (byte) 0, (byte) 1, false));
                target = 500;
                break;
            case 9:
                GameMain.frameDelay = 180;
                try {
                    if (background == null) {
                        background = Image
                                .createImage("/bg3.png");
                    }
                } catch (Exception e) {
                }
                
                targetX = 144;
                targetY = 144;
                carriages.removeAllElements();
                carriages.addElement(new Carriage(16, 144,
                        (byte) 0, (byte) 0, (byte) 0));
                carriages.addElement(new Carriage(16, 160,
                        (byte) 0, (byte) 1, false));
                carriages.addElement(new Carriage(16, 176,
                        (byte) 0, (byte) 1, false));
                target = 550;
                break;
            case 10:
                GameMain.frameDelay = 180;
                try {
                    if (background == null) {
                        background = Image
                                .createImage("/bg4.png");
                    }
                } catch (Exception e) {
                }
                
                targetX = 144;
                targetY = 128;
                carriages.removeAllElements();
                carriages.addElement(new Carriage(16, 144,
                        (byte) 0, (byte) 0, (byte) 0));
                carriages.addElement(new Carriage(16, 160,
                        (byte) 0, (byte) 1, false));
                carriages.addElement(new Carriage(16, 176,
                        (byte) 0, (byte) 1, false));
                target = 600;
                break;
            case 11:
                // From level 11 the tick delay drops to 160.
                GameMain.frameDelay = 160;
                try {
                    if (background == null) {
                        background = Image
                                .createImage("/bg5.png");
                    }
                } catch (Exception e) {
                }
                
                targetX = 32;
                targetY = 32;
                carriages.removeAllElements();
                carriages.addElement(new Carriage(48, 144,
                        (byte) 0, (byte) 0, (byte) 0));
                carriages.addElement(new Carriage(48, 160,
                        (byte) 0, (byte) 1, false));
                carriages.addElement(new Carriage(48, 176,
                        (byte) 0, (byte) 1, false));
                target = 650;
                break;
            case 12:
                GameMain.frameDelay = 160;
                try {
                    if (background == null) {
                        background = Image
                                .createImage("/bg1.png");
                    }
                } catch (Exception e) {
                }
                
                targetX = 128;
                targetY = 96;
                carriages.removeAllElements();
                carriages.addElement(new Carriage(80, 144,
                        (byte) 0, (byte) 0, (byte) 0));
                carriages.addElement(new Carriage(80, 160,
                        (byte) 0, (byte) 1, false));
                carriages.addElement(new Carriage(80, 176,
                        (byte) 0, (byte) 1, false));
                target = 700;
                break;
            case 13:
                GameMain.frameDelay = 160;
                try {
                    if (background == null) {
                        background = Image
                                .createImage("/bg2.png");
                    }
                } catch (Exception e) {
                }
                
                targetX = 128;
                targetY = 112;
                carriages.removeAllElements();
                carriages.addElement(new Carriage(16, 144,
                        (byte) 0, (byte) 0, (byte) 0));
                carriages.addElement(new Carriage(16, 160,
                        (byte) 0, (byte) 1, false));
                carriages.addElement(new Carriage(16, 176,
                        (byte) 0, (byte) 1, false));
                target = 750;
                // On levels 13 and 14 special pickups come sooner: 5 plain pickups bring the bonus
                // one and 11 counted pickups bring the super one.
                bonusThreshold = 5;
                superThreshold = 11;
                break;
            case 14:
                GameMain.frameDelay = 160;
                try {
                    if (background == null) {
                        background = Image
                                .createImage("/bg3.png");
                    }
                } catch (Exception e) {
                }
                
                targetX = 128;
                targetY = 128;
                carriages.removeAllElements();
                carriages.addElement(new Carriage(16, 144,
                        (byte) 0, (byte) 0, (byte) 0));
                carriages.addElement(new Carriage(16, 160,
                        (byte) 0, (byte) 1, false));
                carriages.addElement(new Carriage(16, 176,
                        (byte) 0, (byte) 1, false));
                target = 800;
                bonusThreshold = 5;
                superThreshold = 11;
                // Level 14 also keeps both special pickups on screen longer.
                bonusDuration = 35;
                superDuration = 45;
                break;
            case 15:
                GameMain.frameDelay = 160;
                try {
                    if (background == null) {
                        background = Image
                                .createImage("/bg1.png");
                    }
                } catch (Exception e) {
                }
                
                // Level 15 sets no points target, so target keeps its previous value; paint hides
                // it for this level.
                targetX = 32;
                targetY = 128;
               
                carriages.removeAllElements();
                carriages.addElement(new Carriage(16, 144,
                        (byte) 0, (byte) 0, (byte) 0));
                carriages.addElement(new Carriage(16, 160,
                        (byte) 0, (byte) 1, false));
                carriages.addElement(new Carriage(16, 176,
                        (byte) 0, (byte) 1, false));
                break;
        }
        // The resets below run for every level value. They clear running effects, special pickups,
        // the popup, the crash flag and the advance freeze. Score, lives, level and tiles are left
        // as they are.
        lastDirection = 0;
        revealIndex = 0;
        effectX = 0;
        effectY = 0;
        effectFrame = 0;
        idleCounter = 0;
        effectActive = false;
        effectStep = 0;
        effectDirection = 0;
        bonusCounter = 0;
        bonusTimer = 0;
        bonusActive = false;
        superCounter = 0;
        superTimer = 0;
        superActive = false;
        crashing = false;
        popupFrame = 0;
        scorePopupFlag = false;
        popupActive = false;
        advanceTimer = 0;
        levelAdvancing = false;
        crashX = 0;
        crashX = 0x01;
    }

    /**
     * Advances the current screen by one tick and handles key input.
     */
    public final void update() {
        // Each mode handles one tick. Most screens wait for the key bits 0x4020 in GameMain.keys
        // and then call setState.
        switch (mode) {
            case 0:
                // First load: each tick handles one loadingCounter step, spreading the image
                // loading over many ticks so the loading bar can be drawn between them. Steps with
                // no case only move the counter on.
                if (!GameMain.assetsReady) {
                    // A failing step is printed and the counter still advances, so later steps run
                    // while the images of the failed step stay null.
                    try {
                        switch (loadingCounter) {
                            case 0:
                                // Step 0 loads the four straight head sprites and the two frames
                                // of the plain pickup.
                                headUp = Image
                                        .createImage("/head_up.png");
                                headDown = Image
                                        .createImage("/head_Down.png");
                                headRight = Image
                                        .createImage("/head_Right.png");
                                headLeft = Image
                                        .createImage("/head_Left.png");
                                greenCarriage = Image
                                        .createImage("/boggi-green.png");

                                greenCarriageAlt = Image
                                        .createImage("/boggi-green_1.png");
                                break;
                            case 1:
                                // carriage and carriageIcon load the same resource as two separate
                                // Image objects; carriageIcon is the lives icon on the play
                                // screen.
                                carriage = Image
                                        .createImage("/boggi.png");

                                carriageIcon = Image
                                        .createImage("/boggi.png");

                                carriageRight = Image
                                        .createImage("/boggi_right.png");
                                break;
                            case 2:
                                headRightAlt = Image
                                        .createImage("/head-rgt.png");

                                headDownLeft = Image
                                        .createImage("/head-dwn_lft.png");

                                headLeftAlt = Image
                                        .createImage("/head-lft.png");

                                headDownRight = Image
                                        .createImage("/head-dwn_rgt.png");
                                break;
                            case 3:
                                turnRight = Image
                                        .createImage("/boggi_right_turn.png");

                                carriageLeft = Image
                                        .createImage("/boggi_left.png");

                                carriageDownRight = Image
                                        .createImage("/boggi_dwn-right.png");

                                carriageDownLeft = Image
                                        .createImage("/boggi_dwn-left.png");
                                break;
                            case 4:
                                // Step 4 loads the rail pip, the obstacle tile sheet, the top
                                // panel and the digit strip.
                                shadow = Image
                                        .createImage("/shadow.png");

                                mapTile = Image
                                        .createImage("/map_tile_1.png");

                                panel = Image
                                        .createImage("/pannel.png");

                                scoreText = Image
                                        .createImage("/score-text.png");
                                break;
                            case 5:
                                // Images for the bonus and super pickups; their second frames load
                                // in step 10.
                                redCarriage = Image
                                        .createImage("/boggi-red.png");

                                goldenCarriage = Image
                                        .createImage("/boggi-golden.png");
                                break;
                            case 6:
                                // crash is shown in frames 2 to 5 of the crash animation and on
                                // the crash-out screen; blast is the two-cell strip for frames 0
                                // and 1.
                                crash = Image
                                        .createImage("/crash.png");

                                blast = Image
                                        .createImage("/blast.png");
                                break;
                            case 7:
                                carriageFrame1 = Image
                                        .createImage("/boggi_1.png");

                                carriageFrame2 = Image
                                        .createImage("/boggi_2.png");
                                break;
                            case 8:
                                carriageRightFrame1 = Image
                                        .createImage("/boggi_right_1.png");

                                carriageLeftFrame1 = Image
                                        .createImage("/boggi_left_1.png");
                                break;
                            case 9:
                                carriageDownRightFrame1 = Image
                                        .createImage("/boggi_dwn-right_1.png");

                                carriageDownLeftFrame1 = Image
                                        .createImage("/boggi_dwn-left_1.png");
                                break;
                            case 10:
                                redCarriageFrame1 = Image
                                        .createImage("/boggi-red_1.png");

                                goldenCarriageFrame1 = Image
                                        .createImage("/boggi-golden_1.png");
                                break;
                            // Step 11 has no case, so that tick only counts. Step 12 loads the
                            // popup strip.
                            case 12:
                                collectPoints = Image
                                        .createImage("/collect-points.png");
                                break;
                            case 13:
                                arrowLeft = Image
                                        .createImage("/arrow1.png");

                                arrowRight = Image
                                        .createImage("/arrow2.png");
                                break;
                            case 14:
                                lockImage = Image
                                        .createImage("/gX.png");
                                break;
                            // Step 25 ends the first load. Counters are cleared, so loadingCounter
                            // becomes 1 after the increment below, and assets are marked ready.
                            // The game then opens level select when level is above 1, or goes
                            // straight to level 1's intro with its map loaded.
                            case 25:
                                resetCounters();
                                startRequested = false;
                                GameMain.assetsReady = true;
                                if (level > 1) {
                                    setState(1);
                                } else {
                                    initLevel(1);
                                    loadMap("01.tsp");
                                    setState(2);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        System.out.println("exception in  g_iloadingCounter "
                                + loadingCounter + " error is " + e);
                    }
                } else if (loadingCounter >= 26) {
                    // A pending new-game request rebuilds the level, clears the counters and opens
                    // level select. Otherwise the intro of the current level is shown.
                    if (startRequested) {
                        initLevel(level);
                        resetCounters();
                        setState(1);
                        startRequested = false;
                    } else {
                        setState(2);
                    }
                }
                // Counted on every mode 0 tick, including the one that leaves the screen.
                loadingCounter++;
                break;
            case 1:
                // Key bits 0x404 and 0x900 step the level down and up, wrapping between 1 and
                // MenuScreen.savedLevel, so locked levels cannot be chosen. Example: with
                // savedLevel 4, stepping up from 4 gives 1.
                if ((GameMain.keys & 0x404) != 0) {
                    level--;
                    if (level < 1) {
                        level = MenuScreen.savedLevel;
                    }
                } else if ((GameMain.keys & 0x900) != 0) {
                    level++;
                    if (level > MenuScreen.savedLevel) {
                        level = 1;
                    }
                }
                // Confirm: background is set to null so that initLevel loads the chosen level's
                // image. The level's map and points target are loaded, then its intro is shown.
                if ((GameMain.keys & 0x4020) != 0) {
                    background = null;
                    switch (level) {
                        case 1:
                            loadMap("01.tsp");
                            target = 100;
                            break;
                        case 2:
                            loadMap("02.tsp");
                            target = 200;
                            break;
                        case 3:
                            loadMap("03.tsp");
                            target = 250;
                            break;
                        case 4:
                            loadMap("04.tsp");
                            target = 300;
                            break;
                        case 5:
                            loadMap("05.tsp");
                            target = 350;
                            break;
                        case 6:
                            loadMap("06.tsp");
                            target = 400;
                            break;
                        case 7:
                            loadMap("07.tsp");
                            target = 450;
                            break;
                        case 8:
                            loadMap("08.tsp");
                            target = 500;
                            break;
                        case 9:
                            loadMap("09.tsp");
                            target = 550;
                            break;
                        case 10:
                            loadMap("10.tsp");
                            target = 600;
                            break;
                        case 11:
                            loadMap("11.tsp");
                            target = 650;
                            break;
                        case 12:
                            loadMap("12.tsp");
                            target = 700;
                            break;
                        case 13:
                            loadMap("13.tsp");
                            target = 750;
                            break;
                        case 14:
                            loadMap("14.tsp");
                            target = 800;
                            break;
                        // Level 15 loads its map but keeps the previous target value.
                        case 15:
                            loadMap("15.tsp");
                            break;
                    }
                    setState(2);
                    return;
                }
                break;
            case 2:
                // Starting the level: levelComplete and score are cleared and initLevel rebuilds
                // the train. Lives are set here for each level, so a level starts with 3 lives (1
                // on level 15) whatever was left before.
                if ((GameMain.keys & 0x4020) != 0) {
                    levelComplete = false;
                    score = 0;
                    background = null;
                    initLevel(level);
                    switch (level) {
                        case 15:
                            lives = 1;
                            break;
                        default:
                            lives = 3;
                            
                    }
                   
                    
                    setState(3);
                    // The 12-tick cooldown keeps the train still for the first play ticks.
                    inputCooldown = 12;
                    // Menu music stops before play; setState(3) stops it again.
                    MenuScreen.soundPlayer.stop();
                    return;
                }
                break;
            case 3:
                // Key bit 0x10000 opens the pause menu and resets the MenuScreen slide fields that
                // paint uses there. The level switch below still runs for this tick.
                if ((GameMain.keys & 0x10000) != 0) {
                    GameMain.frameDelay = 60;
                    MenuScreen.resetMenuState();
                    MenuScreen.startChosen = false;
                    MenuScreen.transitionTick = 0;
                    MenuScreen.textX = 88;
                    MenuScreen.transitionActive = false;
                    startGameRequested = false;
                    highlightActive = false;
                    setState(4);
                }
                // Levels 1 to 15 share one play routine. A level outside that range skips play
                // entirely.
                switch (level) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        // An exception thrown outside the inner collision try ends the rest of the
                        // tick and is swallowed silently by the catch at the end.
                        try {
                            if (inputCooldown > 0) {
                                inputCooldown--;
                            }
                            // px and py are the head's position at the start of the tick, and
                            // every turn check below uses them. An empty train throws here and
                            // ends the tick.
                            Carriage lead = (Carriage) carriages.elementAt(0);
                            int px = lead.getX();
                            int py = lead.getY();
                            // Key bit 8 turns the head across its current heading: to 1 from
                            // heading 0 or 2, and to 0 from 1 or 3. Every turn needs moveTick of
                            // at least 1, no crash, no cooldown, no advance freeze, and the head
                            // inside x 0..160 and y 0..192.
                            if ((GameMain.keys & 8) != 0 && moveTick >= 1L && !crashing && inputCooldown <= 0 && !levelAdvancing && px >= 0 && px <= 160 && py >= 0 && py <= 192) {
                                // frame picks the bend sprite, 4 to 7, from the old and new
                                // heading. moveTick goes to 0, so no later turn block can fire in
                                // this tick.
                                lead.moved = 1;
                                moveTick = 0L;
                                lastDirection = Carriage.playerHeading;
                                switch (Carriage.playerHeading) {
                                    case 0:
                                        lead.frame = 4;
                                        lead.turn((byte) 1);
                                        break;
                                    case 1:
                                        lead.frame = 4;
                                        lead.turn((byte) 0);
                                        break;
                                    case 2:
                                        lead.frame = 7;
                                        lead.turn((byte) 1);
                                        break;
                                    case 3:
                                        lead.frame = 5;
                                        lead.turn((byte) 0);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Key bit 0x80 turns to 3 from heading 0 or 2, and to 2 from heading 1
                            // or 3.
                            if ((GameMain.keys & 0x80) != 0 && moveTick >= 1L && 
                            		!crashing && inputCooldown <= 0 && !levelAdvancing && 
                            		px >= 0 && px <= 160 && py >= 0 && py <= 192) {
                                lead.moved = 1;
                                moveTick = 0L;
                                lastDirection = Carriage.playerHeading;
                                switch (Carriage.playerHeading) {
                                    case 0:
                                        lead.frame = 5;
                                        lead.turn((byte) 3);
                                        break;
                                    case 1:
                                        lead.frame = 7;
                                        lead.turn((byte) 2);
                                        break;
                                    case 2:
                                        lead.frame = 6;
                                        lead.turn((byte) 3);
                                        break;
                                    case 3:
                                        lead.frame = 6;
                                        lead.turn((byte) 2);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Key bit 2 turns to 3 from heading 0 or 2, and to 0 from heading 1 or
                            // 3.
                            if ((GameMain.keys & 2) != 0 && moveTick >= 1L && !crashing && inputCooldown <= 0 && !levelAdvancing && px >= 0 && px <= 160 && py >= 0 && py <= 192) {
                                lead.moved = 1;
                                moveTick = 0L;
                                lastDirection = Carriage.playerHeading;
                                switch (Carriage.playerHeading) {
                                    case 0:
                                        lead.frame = 5;
                                        lead.turn((byte) 3);
                                        break;
                                    case 1:
                                        lead.frame = 4;
                                        lead.turn((byte) 0);
                                        break;
                                    case 2:
                                        lead.frame = 6;
                                        lead.turn((byte) 3);
                                        break;
                                    case 3:
                                        lead.frame = 5;
                                        lead.turn((byte) 0);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Key bit 0x200 turns to 1 from heading 0 or 2, and to 2 from heading
                            // 1 or 3.
                            if ((GameMain.keys & 0x200) != 0 && moveTick >= 1L && !crashing && inputCooldown <= 0 && !levelAdvancing && px >= 0 && px <= 160 && py >= 0 && py <= 192) {
                                lead.moved = 1;
                                moveTick = 0L;
                                lastDirection = Carriage.playerHeading;
                                switch (Carriage.playerHeading) {
                                    case 0:
                                        lead.frame = 4;
                                        lead.turn((byte) 1);
                                        break;
                                    case 1:
                                        lead.frame = 7;
                                        lead.turn((byte) 2);
                                        break;
                                    case 2:
                                        lead.frame = 7;
                                        lead.turn((byte) 1);
                                        break;
                                    case 3:
                                        lead.frame = 6;
                                        lead.turn((byte) 2);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Key bits 0x2040 turn straight to heading 1, only when lead.getLane()
                            // is neither 1 nor 3. A bend frame is set only from heading 0 or 2;
                            // otherwise frame stays as it was.
                            if ((GameMain.keys & 0x2040) != 0 && moveTick >= 1L && !crashing && inputCooldown <= 0 && !levelAdvancing && lead.getLane() != 1 && lead.getLane() != 3 && px >= 0 && px <= 160 && py >= 0 && py <= 192) {
                                if (Carriage.playerHeading == 0) {
                                    lead.frame = 4;
                                }
                                if (Carriage.playerHeading == 2) {
                                    lead.frame = 7;
                                }
                                lead.moved = 1;
                                moveTick = 0L;
                                lastDirection = Carriage.playerHeading;
                                lead.turn((byte) 1);
                            }
                            // Key bits 0x1010 turn straight to heading 3, with the same lane rule
                            // and bend frames as above.
                            if ((GameMain.keys & 0x1010) != 0 && moveTick >= 1L && !crashing && inputCooldown <= 0 && !levelAdvancing && lead.getLane() != 3 && lead.getLane() != 1 && px >= 0 && px <= 160 && py >= 0 && py <= 192) {
                                if (Carriage.playerHeading == 0) {
                                    lead.frame = 5;
                                }
                                if (Carriage.playerHeading == 2) {
                                    lead.frame = 6;
                                }
                                lead.moved = 1;
                                moveTick = 0L;
                                lastDirection = Carriage.playerHeading;
                                lead.turn((byte) 3);
                            }
                            // Key bits 0x404 turn straight to heading 0, only when getLane() is
                            // neither 0 nor 2. Bend frames are set only from heading 1 or 3.
                            if ((GameMain.keys & 0x404) != 0 && moveTick >= 1L && !crashing && inputCooldown <= 0 && !levelAdvancing && lead.getLane() != 0 && lead.getLane() != 2 && px >= 0 && px <= 160 && py >= 0 && py <= 192) {
                                if (Carriage.playerHeading == 3) {
                                    lead.frame = 5;
                                }
                                if (Carriage.playerHeading == 1) {
                                    lead.frame = 4;
                                }
                                lead.moved = 1;
                                moveTick = 0L;
                                lastDirection = Carriage.playerHeading;
                                lead.turn((byte) 0);
                            }
                            // Key bits 0x900 turn straight to heading 2, with the same lane rule
                            // as above.
                            if ((GameMain.keys & 0x900) != 0 && moveTick >= 1L && !crashing && inputCooldown <= 0 && !levelAdvancing && lead.getLane() != 2 && lead.getLane() != 0 && px >= 0 && px <= 160 && py >= 0 && py <= 192) {
                                if (Carriage.playerHeading == 3) {
                                    lead.frame = 6;
                                }
                                if (Carriage.playerHeading == 1) {
                                    lead.frame = 7;
                                }
                                lead.moved = 1;
                                moveTick = 0L;
                                lastDirection = Carriage.playerHeading;
                                lead.turn((byte) 2);
                            }
                            // When the head is not flagged as having turned, the body moves up one
                            // slot. Walking from the tail forward, each carriage copies the
                            // position and heading of the one ahead before that one changes.
                            // Example: carriages at y 144, 160 and 176 become 144, 144 and 160,
                            // and then the head advances.
                            if (lead.moved != 1 && !crashing && inputCooldown <= 0 && !levelAdvancing) {
                                // every carriage takes the place of the one in front of it
                                for (int i = carriages.size() - 1; i > 0; i--) {
                                    Carriage other = (Carriage) carriages.elementAt(i - 1);
                                    int px2 = other.getX();
                                    int py2 = other.getY();
                                    byte prevHeading = other.heading;
                                    Carriage next = (Carriage) carriages.elementAt(i);
                                    next.setX(px2);
                                    next.setY(py2);
                                    next.heading = prevHeading;
                                }
                                // Counting here is what allows a turn again on the next tick.
                                moveTick += 1L;
                            }
                            // The head moves through its own advance method on each unfrozen tick.
                            // Its stored heading takes Carriage.playerHeading only once moveTick
                            // is at least 1, so in the tick of a turn it keeps the old value.
                            if (!crashing && inputCooldown <= 0 && !levelAdvancing) {
                                Carriage head = (Carriage) carriages.elementAt(0);
                                head.advance();
                                if (moveTick >= 1L) {
                                    head.heading = Carriage.playerHeading;
                                }
                            }
                            // Past the top edge (y below 0) or the right edge (x beyond 176),
                            // moveTick is held at 0, which blocks turns and the rail effect for
                            // this tick.
                            if (py < 0 || px > 176) {
                                moveTick = 0L;
                            }
                            // The rail effect waits for idleCounter to reach 20, steady running
                            // (moveTick at least 1), at least two carriages, and no effect already
                            // running. Until then idleCounter just counts.
                            if (idleCounter < 20
                                    || carriages.size() < 2 || effectActive || moveTick < 1L || crashing || inputCooldown > 0 || levelAdvancing) {
                                idleCounter++;
                            } else {
                                // The effect starts at the second-to-last carriage only when it
                                // and the last carriage share a straight heading 0 to 3. For
                                // headings 1 and 2 it starts 16 pixels further on with effectStep
                                // -1, so for every heading the pips run from that carriage toward
                                // the tail.
                                Carriage other = (Carriage) carriages.elementAt(carriages.size() - 2);
                                byte prevHeading = other.heading;
                                Carriage next = (Carriage) carriages.elementAt(carriages.size() - 1);
                                byte lastHeading = next.heading;
                                if (prevHeading == 1 && lastHeading == 1) {
                                    effectX = other.getX() + 16;
                                    effectY = other.getY();
                                    effectDirection = 1;
                                    effectStep = -1;
                                    effectActive = true;
                                    revealIndex = 0;
                                    effectFrame = 0;
                                } else if (prevHeading == 0 && lastHeading == 0) {
                                    effectX = other.getX();
                                    effectY = other.getY();
                                    effectDirection = 0;
                                    effectStep = 1;
                                    effectActive = true;
                                    revealIndex = 0;
                                    effectFrame = 0;
                                } else if (prevHeading == 3 && lastHeading == 3) {
                                    effectX = other.getX();
                                    effectY = other.getY();
                                    effectDirection = 3;
                                    effectStep = 1;
                                    effectActive = true;
                                    revealIndex = 0;
                                    effectFrame = 0;
                                } else if (prevHeading == 2 && lastHeading == 2) {
                                    effectX = other.getX();
                                    effectY = other.getY() + 16;
                                    effectDirection = 2;
                                    effectStep = -1;
                                    effectActive = true;
                                    revealIndex = 0;
                                    effectFrame = 0;
                                } else {
                                    idleCounter = 15;
                                    effectActive = false;
                                    effectFrame = 0;
                                }
                            }
                            // Pickup: the head's position must equal targetX/targetY exactly, with
                            // no crash, cooldown or freeze.
                            if (lead.getX() == targetX && lead.getY() == targetY && !crashing && inputCooldown <= 0 && !levelAdvancing) {
                                // Level 1 gives a flat 10 and leaves the counters alone, so no
                                // special pickup appears there. Level 2 counts plain pickups
                                // toward the bonus only. Later levels count toward both. A bonus
                                // pickup gives 30; a super pickup gives 100 and restarts
                                // bonusCounter.
                                switch (level) {
                                    case 1:
                                        score += 10;
                                        break;
                                    case 2:
                                        if (bonusActive) {
                                            score += 30;
                                            bonusActive = false;
                                            // The popup is shown at the pickup cell;
                                            // scorePopupFlag true selects the 30-point end frame
                                            // in drawPopup.
                                            scorePopupFlag = true;
                                            popupActive = true;
                                            popupX = targetX;
                                            popupY = targetY;
                                            // The pickup tune plays only when sound is enabled.
                                            if (MenuScreen.soundPlayer.enabled) {
                                                MenuScreen.startMusic(2, 1);
                                            }
                                        } else {
                                            bonusCounter++;
                                            score += 10;
                                        }
                                        break;
                                    default:
                                        if (bonusActive) {
                                            score += 30;
                                            bonusActive = false;
                                            superCounter++;
                                            scorePopupFlag = true;
                                            popupActive = true;
                                            popupX = targetX;
                                            popupY = targetY;
                                            if (MenuScreen.soundPlayer.enabled) {
                                                MenuScreen.startMusic(2, 1);
                                            }
                                        } else if (superActive) {
                                            // The super pickup is worth 100, and scorePopupFlag
                                            // false makes drawPopup end on the cell after the
                                            // 30-point one.
                                            score += 100;
                                            bonusCounter = 0;
                                            superActive = false;
                                            scorePopupFlag = false;
                                            popupActive = true;
                                            popupX = targetX;
                                            popupY = targetY;
                                            if (MenuScreen.soundPlayer.enabled) {
                                                MenuScreen.startMusic(1, 1);
                                            }
                                        } else {
                                            // A plain pickup on level 3 and above counts toward
                                            // both special pickups.
                                            bonusCounter++;
                                            superCounter++;
                                            score += 10;
                                        }
                                }
                                // Level completion: once score reaches the level's target, level
                                // moves on at once and totalScore gains score plus 100 per life
                                // left. Example: level 1 ended with 100 points and 3 lives adds
                                // 400. Level 15 has no case, so points cannot finish it.
                                switch (level) {
                                    case 1:
                                        if (score >= 100) {
                                            level++;
                                            levelAdvancing = true;
                                            totalScore += score + lives * 100;
                                            levelComplete = true;
                                        }
                                        break;
                                    case 2:
                                        if (score >= 200) {
                                            level++;
                                            levelAdvancing = true;
                                            totalScore += score + lives * 100;
                                            levelComplete = true;
                                        }
                                        break;
                                    case 3:
                                        if (score >= 250) {
                                            level++;
                                            levelAdvancing = true;
                                            totalScore += score + lives * 100;
                                            levelComplete = true;
                                        }
                                        break;
                                    case 4:
                                        if (score >= 300) {
                                            level++;
                                            levelAdvancing = true;
                                            totalScore += score + lives * 100;
                                            levelComplete = true;
                                        }
                                        break;
                                    case 5:
                                        if (score >= 350) {
                                            level++;
                                            levelAdvancing = true;
                                            totalScore += score + lives * 100;
                                            levelComplete = true;
                                        }
                                        break;
                                    case 6:
                                        if (score >= 400) {
                                            level++;
                                            levelAdvancing = true;
                                            totalScore += score + lives * 100;
                                            levelComplete = true;
                                        }
                                        break;
                                    case 7:
                                        if (score >= 450) {
                                            level++;
                                            levelAdvancing = true;
                                            totalScore += score + lives * 100;
                                            levelComplete = true;
                                        }
                                        break;
                                    case 8:
                                        if (score >= 500) {
                                            level++;
                                            levelAdvancing = true;
                                            totalScore += score + lives * 100;
                                            levelComplete = true;
                                        }
                                        break;
                                    case 9:
                                        if (score >= 550) {
                                            level++;
                                            levelAdvancing = true;
                                            totalScore += score + lives * 100;
                                            levelComplete = true;
                                        }
                                        break;
                                    case 10:
                                        if (score >= 600) {
                                            level++;
                                            levelAdvancing = true;
                                            totalScore += score + lives * 100;
                                            levelComplete = true;
                                        }
                                        break;
                                    case 11:
                                        if (score >= 650) {
                                            level++;
                                            levelAdvancing = true;
                                            totalScore += score + lives * 100;
                                            levelComplete = true;
                                        }
                                        break;
                                    case 12:
                                        if (score >= 700) {
                                            level++;
                                            levelAdvancing = true;
                                            totalScore += score + lives * 100;
                                            levelComplete = true;
                                        }
                                        break;
                                    case 13:
                                        if (score >= 750) {
                                            level++;
                                            levelAdvancing = true;
                                            totalScore += score + lives * 100;
                                            levelComplete = true;
                                        }
                                        break;
                                    case 14:
                                        if (score >= 800) {
                                            level++;
                                            levelAdvancing = true;
                                            totalScore += score + lives * 100;
                                            levelComplete = true;
                                        }
                                        break;
                                }
                                // Thresholds are matched exactly, after which the counter
                                // restarts. If both are met on the same pickup, the super check
                                // runs second and wins.
                                if (bonusCounter == bonusThreshold) {
                                    bonusActive = true;
                                    superActive = false;
                                    bonusTimer = 0;
                                    bonusCounter = 0;
                                }
                                if (superCounter == superThreshold) {
                                    superActive = true;
                                    bonusActive = false;
                                    superTimer = 0;
                                    superCounter = 0;
                                }
                                // A new pickup cell is drawn at random, away from the carriages
                                // and obstacles.
                                findFreeTarget();
                                // The tail grows by one carriage 16 pixels behind the last one,
                                // opposite its heading. Heading 0 places it below, so heading 0
                                // runs upward; 1 runs right, 2 down and 3 left, and headings 4 to
                                // 11 are grouped with the straight heading they extend. Example: a
                                // last carriage at (96,176) with heading 0 gets a new one at
                                // (96,192).
                                Carriage last = (Carriage) carriages.lastElement();
                                int px2 = last.getX();
                                int py2 = last.getY();
                                switch (last.heading) {
                                    case 0:
                                    case 4:
                                    case 5:
                                        // No carriage is added once the level is complete.
                                        if (!levelComplete) {
                                            carriages.addElement(new Carriage(px2, py2 + 16,
                                                    (byte) 0, (byte) 1, true));
                                        }
                                        break;
                                    case 1:
                                    case 8:
                                    case 9:
                                        if (!levelComplete) {
                                            carriages.addElement(new Carriage(
                                                    px2 - 16, py2, (byte) 1, (byte) 1, true));
                                        }
                                        break;
                                    case 2:
                                    case 6:
                                    case 7:
                                        if (!levelComplete) {
                                            carriages.addElement(new Carriage(px2,
                                                    py2 - 16, (byte) 2, (byte) 1, true));
                                        }
                                        break;
                                    case 3:
                                    case 10:
                                    case 11:
                                        if (!levelComplete) {
                                            carriages.addElement(new Carriage(
                                                    px2 + 16, py2, (byte) 3, (byte) 1, true));
                                        }
                                        break;
                                }
                            }
                            // Self-collision: the head's position is compared with each other
                            // carriage, from the tail forward. The first match costs a life,
                            // places the crash from the head's frame and starts the crash.
                            if (!crashing && !levelComplete && inputCooldown <= 0 && !levelAdvancing) {
                                // the head ran into its own train
                                for (int i = carriages.size() - 1; i > 0; i--) {
                                    Carriage other = (Carriage) carriages.elementAt(i);
                                    int px2 = other.getX();
                                    int py2 = other.getY();
                                    Carriage head = (Carriage) carriages.elementAt(0);
                                    int px3 = head.getX();
                                    int py3 = head.getY();
                                    if (px3 == px2 && py3 == py2) {
                                        lives--;
                                        placeCrash(head.frame, px3, py3);
                                        crashing = true;
                                        break;
                                    }
                                }
                            }
                            try {
                                // Obstacle test, made only while the head is inside the map area
                                // (x 0..176, y 32..207). It checks the cell one step ahead of the
                                // head in Carriage.playerHeading, with rows offset by the 32-pixel
                                // panel.
                                if (px >= 0 && px <= 176 && py >= 32 && py < 208 && !crashing && !levelComplete && inputCooldown <= 0 && !levelAdvancing) {
                                    // map cell in front of the head
                                    int col = 0;
                                    int row = 0;
                                    // Example: heading 0 at (64,96) checks row (96-32)/16 - 1 = 3
                                    // and column 4; heading 1 at the same spot checks row 4 and
                                    // column 5. At the edges the index is held inside 0..10, for
                                    // example heading 1 at x 160 checks column 10.
                                    switch (Carriage.playerHeading) {
                                        case 0:
                                            if (px == 176) {
                                                col = (px >> 4) - 1;
                                            } else {
                                                col = px >> 4;
                                            }
                                            if (py == 32) {
                                                row = py - 32 >> 4;
                                            }
                                            if (py < 208 && py > 32) {
                                                row = (py - 32 >> 4) - 1;
                                            }
                                            break;
                                        case 1:
                                            if (px < 160) {
                                                col = (px >> 4) + 1;
                                            } else if (px == 160) {
                                                col = px >> 4;
                                            }
                                            if (py < 208 && py >= 32) {
                                                row = py - 32 >> 4;
                                            }
                                            break;
                                        case 2:
                                            if (px == 176) {
                                                col = (px >> 4) - 1;
                                            } else {
                                                col = px >> 4;
                                            }
                                            if (py < 192 && py >= 32) {
                                                row = (py - 32 >> 4) + 1;
                                            } else if (py == 192) {
                                                row = py - 32 >> 4;
                                            }
                                            break;
                                        case 3:
                                            if (px >= 16) {
                                                col = (px >> 4) - 1;
                                            } else if (px == 16) {
                                                col = px >> 4;
                                            }
                                            if (py < 208 && py >= 32) {
                                                row = py - 32 >> 4;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // A tile value of 0 or more is solid. The break leaves the
                                    // level switch, so the timers, the crash countdown and the
                                    // advance freeze below skip this tick.
                                    if (tiles[row][col] >= 0 && !levelComplete) {
                                        Carriage head = (Carriage) carriages.elementAt(0);
                                        int px2 = head.getX();
                                        int py2 = head.getY();
                                        lives--;
                                        placeCrash(head.frame, px2, py2);
                                        crashing = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // An out-of-range index or a missing map is printed, and the tick
                                // goes on without a crash.
                                System.out.println(" error in checting collision  " + e);
                            }
                            // Bonus lifetime: bonusTimer counts up from 0 while it is at most
                            // bonusDuration, so with 25 it counts 26 ticks, counting starts in the
                            // activation tick itself, and on the next tick the bonus is withdrawn
                            // and the pickup moves.
                            if (bonusActive && bonusTimer <= bonusDuration && !crashing && !levelComplete && !levelAdvancing) {
                                bonusTimer++;
                            } else if (bonusActive && !crashing && !levelComplete) {
                                bonusActive = false;
                                findFreeTarget();
                            }
                            // Super lifetime works the same way: with a duration of 30 it counts
                            // 31 ticks before the pickup is withdrawn and moved.
                            if (superActive && superTimer <= superDuration && !crashing && !levelComplete && !levelAdvancing) {
                                superTimer++;
                            } else if (superActive && !crashing && !levelComplete && !levelAdvancing) {
                                superActive = false;
                                findFreeTarget();
                            }
                            // Crash countdown: crashFrame climbs to 5, one step per tick, while
                            // paint shows the matching frame. On the following tick initLevel
                            // rebuilds the level with a new 12-tick cooldown, keeping score and
                            // the lives that remain.
                            if (crashing && crashFrame < 5) {
                                crashFrame++;
                            } else if (crashing) {
                                crashing = false;
                                crashFrame = 0;
                                initLevel(level);
                                inputCooldown = 12;
                                
                                // Out of lives: the intro tune is loaded and started, and the
                                // game-over flow begins. Before level 15 it shows the crash-out
                                // text; on level 15 it shows the final text.
                                if (lives <= 0) {
                                	MenuScreen.playMusic("/intro.mid", "audio/midi");
                		               MenuScreen.startMusic(0, -1);

                                    if (level < 15) {
                                        crashedOut = true;
                                        setState(7);
                                    } else {
                                        crashedOut = false;
                                        setState(8);
                                    }
                                }
                            }
                            // Completion freeze: advanceTimer counts up while it is 7 or less, so
                            // after eight ticks the map and target of the level now held in level
                            // are loaded and the scoreboard opens.
                            if (levelAdvancing && advanceTimer > 7) {
                                switch (level) {
                                    case 1:
                                        loadMap("01.tsp");
                                        target = 100;
                                        break;
                                    case 2:
                                        loadMap("02.tsp");
                                        target = 200;
                                        break;
                                    case 3:
                                        loadMap("03.tsp");
                                        target = 250;
                                        break;
                                    case 4:
                                        loadMap("04.tsp");
                                        target = 300;
                                        break;
                                    case 5:
                                        loadMap("05.tsp");
                                        target = 350;
                                        break;
                                    case 6:
                                        loadMap("06.tsp");
                                        target = 400;
                                        break;
                                    case 7:
                                        loadMap("07.tsp");
                                        target = 450;
                                        break;
                                    case 8:
                                        loadMap("08.tsp");
                                        target = 500;
                                        break;
                                    case 9:
                                        loadMap("09.tsp");
                                        target = 550;
                                        break;
                                    case 10:
                                        loadMap("10.tsp");
                                        target = 600;
                                        break;
                                    case 11:
                                        loadMap("11.tsp");
                                        target = 650;
                                        break;
                                    case 12:
                                        loadMap("12.tsp");
                                        target = 700;
                                        break;
                                    case 13:
                                        loadMap("13.tsp");
                                        target = 750;
                                        break;
                                    case 14:
                                        loadMap("14.tsp");
                                        target = 800;
                                        break;
                                    case 15:
                                        // Level 15 keeps the previous target value.
                                        loadMap("15.tsp");
                                        break;
                                }
                                setState(20);
                                levelAdvancing = false;
                                advanceTimer = 0;
                            } else if (levelAdvancing && advanceTimer <= 7) {
                                advanceTimer++;
                            }
                        } catch (Exception e) {
                        }
                }
                break;
            case 4:
                // Pause-menu confirm, taken only while no request is pending. Row 0 resumes, row 1
                // starts a new game (totalScore cleared, 3 lives) and row 2 goes back to the main
                // menu. paint carries out the switch after the slide-out animation.
                if ((GameMain.keys & 0x4020) != 0) {
                    if (!quitRequested && !startRequested && !quitRequested) {
                        switch (menuIndex) {
                            case 0:
                                startGameRequested = true;
                                inputCooldown = 12;
                                break;
                            case 1:
                                startRequested = true;
                                totalScore = 0;
                                lives = 3;
                                // MenuScreen.savedLevel is raised to the current level when that
                                // is higher, which unlocks it in level select.
                                if (level >= MenuScreen.savedLevel) {
                                    MenuScreen.savedLevel = level;
                                }
                                returnToMenuRequested = true;
                                break;
                            case 2:
                                quitRequested = true;
                                inputCooldown = 12;
                                break;
                        }
                    }
                }
                // Row selection wraps from 0 to 2 and from 2 to 0. It is frozen while a request is
                // pending.
                if ((GameMain.keys & 0x404) != 0 && !startGameRequested && !startRequested && !quitRequested) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 2;
                    }
                }
                if ((GameMain.keys & 0x900) != 0 && !startGameRequested && !startRequested && !quitRequested) {
                    menuIndex++;
                    if (menuIndex > 2) {
                        menuIndex = 0;
                    }
                }
                break;
            case 5:
                // Confirm goes back to the level intro.
                if ((GameMain.keys & 0x4020) != 0) {
                    setState(2);
                    return;
                }
                break;
            case 6:
                // Game-over confirm: the combined score goes to submitScore, the reached level is
                // unlocked and the totals are cleared. The loading screen then runs again; because
                // startRequested is set and loadingCounter is 0, it waits until the counter
                // reaches 26 and opens level select.
                if ((GameMain.keys & 0x4020) != 0) {
                    startRequested = true;
                    GameMain.frameDelay = 60;
                    lives = 3;
                    GameMain.menuScreen.submitScore(score);
                    if (level >= MenuScreen.savedLevel) {
                        MenuScreen.savedLevel = level;
                    }
                    startRequested = true;
                    GameMain.sessionFlag = 0;
                    loadingCounter = 0;
                    GameMain.frameDelay = 60;
                    totalScore = 0;
                    score = 0;
                    setState(0);
                    return;
                }
                break;
            case 7:
                if ((GameMain.keys & 0x4020) != 0) {
                    // totalScore is added into score here, so the game-over screen and submitScore
                    // see the combined total. totalScore itself is cleared only at the game-over
                    // confirm.
                    score += totalScore;
                    setState(6);
                    return;
                }
                break;
            case 8:
                if ((GameMain.keys & 0x4020) != 0) {
                    score += totalScore;
                    setState(6);
                    return;
                }
                break;
            case 20:
                // Scoreboard confirm opens the intro of the level already stored in level.
                if ((GameMain.keys & 0x4020) != 0) {
                    setState(2);
                    return;
                }
                break;
            case 21:
                // Confirm closes the overlay and returns to play.
                if ((GameMain.keys & 0x4020) != 0) {
                    setState(3);
                    resumeMenuOpen = false;
                }
                break;
        }
    }

    /**
     * Draws the current screen.
     *
     * @param graphics
     */
    public final void paint(Graphics graphics) {
        // Each frame starts by clipping to the whole 176×208 screen and clearing it to white.
        // setColor ignores the top byte, so -1 is white.
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(-1);
        graphics.fillRect(0, 0, 176, 208);
        // frameCounter drives the border flicker: frames where frameCounter % 4 is 0 or 1 use the
        // A tiles, and the other two use the B tiles.
        GameMain.menuScreen.frameCounter++;
        switch (mode) {
            case 0:
                // Anchor 20 is TOP|LEFT. For the border, 24 (TOP|RIGHT) at x 176 and 36
                // (BOTTOM|LEFT) at y 208 put the tiles flush with the right and bottom edges.
                graphics.drawImage(MenuScreen.menuBackground, 0, 0, 20);
                GameMain.menuScreen.backdrop.setSize(176, 208);
                GameMain.menuScreen.backdrop.draw(graphics);
                if (GameMain.menuScreen.frameCounter % 4 < 2) {
                    // Eight tiles 28 pixels apart cover each side, and seven cover the top and
                    // bottom.
                    for (int i = 0; i < 8; i++) {
                        graphics.drawImage(MenuScreen.levelTileA, 0,
                                i * 28, 20);
                        graphics.drawImage(MenuScreen.levelTileA, 176,
                                i * 28, 24);
                    }
                    for (int i = 0; i < 7; i++) {
                        graphics.drawImage(MenuScreen.levelTileAAlt,
                                i * 28, 0, 20);
                        graphics.drawImage(MenuScreen.levelTileAAlt,
                                i * 28, 208, 36);
                    }
                } else {
                    for (int i = 0; i < 8; i++) {
                        graphics.drawImage(MenuScreen.levelTileB, 0,
                                i * 28, 20);
                        graphics.drawImage(MenuScreen.levelTileB, 176,
                                i * 28, 24);
                    }
                    for (int i = 0; i < 7; i++) {
                        graphics.drawImage(MenuScreen.levelTileBAlt,
                                i * 28, 0, 20);
                        graphics.drawImage(MenuScreen.levelTileBAlt,
                                i * 28, 208, 36);
                    }
                }
                for (int i = 0; i < messageLines.size(); i++) {
                    MenuScreen.fonts[0].drawText(graphics, ((String) messageLines.elementAt(i)).toUpperCase(),
                            88, 55 + i * 15, 17, true);
                }
                MenuScreen.fonts[0].drawText(graphics, "LOADING", 88, 158, 17, true);
                graphics.setColor(0xFFFFFF);
                // The loading bar grows outward from the centre. With loadingCounter 10 it spans x
                // 78 to 98 and is two pixels high.
                graphics.fillRect(88 - loadingCounter, 168, loadingCounter << 1, 2);
                break;
            case 1:
                graphics.drawImage(MenuScreen.menuBackground, 0, 0, 20);
                GameMain.menuScreen.backdrop.setSize(176, 208);
                GameMain.menuScreen.backdrop.draw(graphics);
                if (GameMain.menuScreen.frameCounter % 4 < 2) {
                    for (int i = 0; i < 8; i++) {
                        graphics.drawImage(MenuScreen.levelTileA, 0, i * 28, 20);
                        graphics.drawImage(MenuScreen.levelTileA, 176, i * 28, 24);
                    }
                    for (int i = 0; i < 7; i++) {
                        graphics.drawImage(MenuScreen.levelTileAAlt, i * 28, 0, 20);
                        graphics.drawImage(MenuScreen.levelTileAAlt, i * 28, 208, 36);
                    }
                } else {
                    for (int i = 0; i < 8; i++) {
                        graphics.drawImage(MenuScreen.levelTileB, 0, i * 28, 20);
                        graphics.drawImage(MenuScreen.levelTileB, 176, i * 28, 24);
                    }
                    for (int i = 0; i < 7; i++) {
                        graphics.drawImage(MenuScreen.levelTileBAlt, i * 28, 0, 20);
                        graphics.drawImage(MenuScreen.levelTileBAlt, i * 28, 208, 36);
                    }
                }
                // Level list for 1 to 15 at y 13 + 11·level. The selected row gets the two arrows,
                // and rows above MenuScreen.savedLevel get the lock image.
                for (int i = 1; i < 16; i++) {
                    if (i == level) {
                        graphics.setClip(0, 0, 176, 208);
                        MenuScreen.fonts[0].drawText(graphics, "LEVEL " + i, 88, 13 + i * 11, 17, true);
                        graphics.drawImage(arrowLeft, 40, 13 + i * 11, 20);
                        graphics.drawImage(arrowRight, 44 + arrowFrame, 13 + i * 11, 20);
                    } else {
                        MenuScreen.fonts[0].drawText(graphics, "LEVEL " + i, 88, 13 + i * 11, 17, true);
                    }
                    if (i > MenuScreen.savedLevel) {
                        graphics.drawImage(lockImage, 42, 13 + i * 11, 20);
                    }
                }
                MenuScreen.fonts[0].drawText(graphics, "SELECT LEVEL ", 88, 8, 17, true);
                graphics.drawImage(MenuScreen.pressJoystickImage, 88, 190, 17);
                // arrowFrame steps 0, 1, 2, 3 once per paint, moving arrowRight by that many
                // pixels.
                if (arrowFrame < 3) {
                    arrowFrame++;
                } else {
                    arrowFrame = 0;
                }
                break;
            case 2:
                graphics.drawImage(MenuScreen.menuBackground, 0, 0, 20);
                GameMain.menuScreen.backdrop.setSize(176, 208);
                GameMain.menuScreen.backdrop.draw(graphics);
                if (GameMain.menuScreen.frameCounter % 4 < 2) {
                    for (int i = 0; i < 8; i++) {
                        graphics.drawImage(MenuScreen.levelTileA, 0, i * 28, 20);
                        graphics.drawImage(MenuScreen.levelTileA, 176, i * 28, 24);
                    }
                    for (int i = 0; i < 7; i++) {
                        graphics.drawImage(MenuScreen.levelTileAAlt, i * 28, 0, 20);
                        graphics.drawImage(MenuScreen.levelTileAAlt, i * 28, 208, 36);
                    }
                } else {
                    for (int i = 0; i < 8; i++) {
                        graphics.drawImage(MenuScreen.levelTileB, 0, i * 28, 20);
                        graphics.drawImage(MenuScreen.levelTileB, 176, i * 28, 24);
                    }
                    for (int i = 0; i < 7; i++) {
                        graphics.drawImage(MenuScreen.levelTileBAlt, i * 28, 0, 20);
                        graphics.drawImage(MenuScreen.levelTileBAlt, i * 28, 208, 36);
                    }
                }
                for (int i = 0; i < messageLines.size(); i++) {
                    MenuScreen.fonts[3].drawText(graphics, ((String)messageLines.elementAt(i)).toUpperCase(), 88, 30 + i * 12, 17, true);
                }
                MenuScreen.fonts[3].drawText(graphics, "LEVEL : " + level, 88, 8, 17, true);
                // Level 15 shows no target, since points do not finish it.
                if (level <= 14) {
                    MenuScreen.fonts[3].drawText(graphics, "TARGET: " + target, 88, 120, 17, true);
                }
                graphics.drawImage(MenuScreen.pressJoystickImage, 88, 190, 17);
                break;
            case 3:
            case 21:
                // Play screen, shared with mode 21. The rail effect is drawn before the carriages
                // so it lies beneath them; the couplings and the top panel follow.
                graphics.drawImage(background, 0, 0, 20);
                GameMain.menuScreen.backdrop.setSize(176, 208);
                GameMain.menuScreen.backdrop.draw(graphics);
                if (effectActive) {
                    drawRailEffect(graphics);
                    // effectFrame advances here in paint, so the delay before drawRailEffect trims
                    // the rail is counted in paints, not ticks.
                    if (effectFrame < 4) {
                        effectFrame++;
                    }
                }
                graphics.setClip(0, 0, 176, 208);
                for (int i = 0; i < carriages.size(); i++) {
                    ((Carriage) carriages.elementAt(i)).paint(graphics);
                }
                drawTrails(graphics);
                graphics.drawImage(panel, 0, 0, 20);
                // Score digits at (80,19), and up to level 14 the points target at (139,19).
                drawScore(graphics, 80, 19, score);
                if (level <= 14) {
                    drawScore(graphics, 139, 19, target);
                }
                // drawScore leaves a 5×8 clip set, so the clip is widened again before the lives
                // icon is drawn.
                graphics.setClip(0, 0, 176, 208);
                graphics.drawImage(carriageIcon, 16, 12, 20);
                graphics.setColor(0xFFFF00);
                graphics.setFont(font);
                graphics.drawString(" " + lives, 31, 15, 20);
                // drawTiles clips each tile to 16×16, hence the reset right after it.
                drawTiles(graphics);
                graphics.setClip(0, 0, 176, 208);
                // Pickup sprite: the plain one alternates with Carriage.animFrame, and the bonus
                // and super ones alternate on bonusFrame, which is raised here. Nothing is drawn
                // during the completion freeze.
                if (!bonusActive && !superActive && !levelAdvancing) {
                    if (Carriage.animFrame % 2 != 0) {
                        graphics.drawImage(greenCarriageAlt,
                                targetX, targetY, 20);
                    } else {
                        graphics.drawImage(greenCarriage,
                                targetX, targetY, 20);
                    }
                } else if (bonusActive && !levelAdvancing) {
                    if (bonusFrame % 2 != 0) {
                        graphics.drawImage(redCarriageFrame1,
                                targetX, targetY, 20);
                        bonusFrame++;
                    } else {
                        graphics.drawImage(redCarriage,
                                targetX, targetY, 20);
                        bonusFrame++;
                    }
                } else if (superActive && !levelAdvancing) {
                    if (bonusFrame % 2 != 0) {
                        graphics.drawImage(goldenCarriageFrame1,
                                targetX, targetY, 20);
                        bonusFrame++;
                    } else {
                        graphics.drawImage(goldenCarriage,
                                targetX, targetY, 20);
                        bonusFrame++;
                    }
                }
                if (popupActive) {
                    drawPopup(graphics, popupX, popupY);
                }
                if (crashing) {
                    // The crash sound is selected at crashFrame 1 when sound is on; crashFrame is
                    // 1 for a single tick, so it starts once per crash.
                    if (crashFrame == 1 && MenuScreen.soundPlayer.enabled) {
                    	MenuScreen.selectTrack(3);
                    }
                    drawCrashEffect(graphics);
                }
                // Resume overlay: a black bar with a white frame across the middle of the screen,
                // plus the RESUME label and the joystick prompt.
                if (resumeMenuOpen) {
                    graphics.setClip(0, 0, 176, 208);
                    graphics.setColor(0);
                    graphics.fillRect(0, 89, 176, 30);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawRect(0, 89, 176, 30);
                    MenuScreen.fonts[0].drawText(graphics, "RESUME", 88, 102, 17, true);
                    graphics.drawImage(MenuScreen.pressJoystickImage, 88, 190, 17);
                    break;
                }
                break;
            case 4:
                // Pause menu. menuTick drives the smoke puffs. The selected row gets the train
                // image and its moving label, and the other rows get itemBackground.
                MenuScreen.menuTick++;
                graphics.drawImage(MenuScreen.menuBackground, 0, 0, 20);
                GameMain.menuScreen.backdrop.setSize(176, 208);
                GameMain.menuScreen.backdrop.draw(graphics);
                for (int i = 0; i < 3; i++) {
                    if (i == menuIndex) {
                        // Resume request: transitionTick counts paints. From 13 to 31 the selected
                        // row slides 15 pixels left per paint, 285 pixels in all. At 32 play
                        // resumes with the level's tick delay restored (200, 180 or 160 by level
                        // band).
                        if (startGameRequested) {
                            highlightActive = true;
                            if (MenuScreen.transitionTick > 12 && MenuScreen.transitionTick < 32) {
                                MenuScreen.slideX -= 15;
                                MenuScreen.textX -= 15;
                            } else if (MenuScreen.transitionTick >= 32) {
                                MenuScreen.transitionTick = 0;
                                setState(3);
                                startGameRequested = false;
                                switch (level) {
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                        GameMain.frameDelay = 200;
                                        break;
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                        GameMain.frameDelay = 180;
                                        break;
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 15:
                                        GameMain.frameDelay = 160;
                                        break;
                                    default:
                                        break;
                                }
                                highlightFrame = 0;
                            }
                            MenuScreen.transitionTick++;
                        }
                        // New-game request: the same slide, then the loading screen at a tick
                        // delay of 60, where startRequested leads on to level select.
                        if (returnToMenuRequested) {
                            highlightActive = true;
                            if (MenuScreen.transitionTick > 12 && MenuScreen.transitionTick < 32) {
                                MenuScreen.slideX -= 15;
                                MenuScreen.textX -= 15;
                            } else if (MenuScreen.transitionTick >= 32) {
                                MenuScreen.transitionTick = 0;
                                GameMain.frameDelay = 60;
                                setState(0);
                                highlightFrame = 0;
                                returnToMenuRequested = false;
                            }
                            MenuScreen.transitionTick++;
                        }
                        // Main-menu request: the same slide, then mode 3 is set, control passes to
                        // MenuScreen page 2, and the session flag is cleared.
                        if (quitRequested) {
                            highlightActive = true;
                            if (MenuScreen.transitionTick > 12 && MenuScreen.transitionTick < 32) {
                                MenuScreen.slideX -= 15;
                                MenuScreen.textX -= 15;
                            } else if (MenuScreen.transitionTick >= 32) {
                                GameMain.frameDelay = 60;
                                setState(3);
                                GameMain.menuScreen.gotoPage(2);
                                MenuScreen.resetMenuState();
                                GameMain.sessionFlag = 0;
                                quitRequested = false;
                                highlightFrame = 0;
                            }
                            MenuScreen.transitionTick++;
                        }
                        graphics.setClip(0, 0, 176, 208);
                        graphics.drawImage(MenuScreen.trainImage, MenuScreen.slideX - 14, 59 + i * 32, 17);
                        MenuScreen.fonts[1].drawText(graphics, menuLabels[i], MenuScreen.textX, 63 + i * 32, 17, true);
                        // Smoke puffs cycle on menuTick % 6: values 0 to 4 each draw one frame,
                        // rising and drifting right, and 5 draws none.
                        if (MenuScreen.menuTick % 6 < 1) {
                            graphics.drawImage(MenuScreen.smokeFrame01, MenuScreen.slideX + 18 - 80, 52 + i * 32, 20);
                        } else if (MenuScreen.menuTick % 6 < 2) {
                            graphics.drawImage(MenuScreen.smokeFrame1, MenuScreen.slideX + 18 + 2 - 80, 50 + i * 32, 20);
                        } else if (MenuScreen.menuTick % 6 < 3) {
                            graphics.drawImage(MenuScreen.smokeFrame2, MenuScreen.slideX + 18 + 4 - 80, 47 + i * 32, 20);
                        } else if (MenuScreen.menuTick % 6 < 4) {
                            graphics.drawImage(MenuScreen.smokeFrame3, MenuScreen.slideX + 18 + 6 - 80, 45 + i * 32, 20);
                        } else if (MenuScreen.menuTick % 6 < 5) {
                            graphics.drawImage(MenuScreen.smokeFrame4, MenuScreen.slideX + 18 + 8 - 80, 45 + i * 32, 20);
                        }
                        // Highlight smoke: paints 2 to 13 draw at highlightX, 17 to 22 at 54
                        // pixels left of it, and 23 to 28 at 104 pixels left; paints 14 to 16 draw
                        // nothing.
                        if (highlightActive) {
                            highlightFrame++;
                            if (highlightFrame >= 2 && highlightFrame <= 3) {
                                graphics.drawImage(MenuScreen.smokeFrames[0], highlightX, 74 + i * 32, 17);
                            }
                            if (highlightFrame >= 4 && highlightFrame <= 5) {
                                graphics.drawImage(MenuScreen.smokeFrames[1], highlightX + 2, 72 + i * 32, 20);
                            }
                            if (highlightFrame >= 6 && highlightFrame <= 7) {
                                graphics.drawImage(MenuScreen.smokeFrames[2], highlightX, 70 + i * 32, 20);
                            }
                            if (highlightFrame >= 8 && highlightFrame <= 9) {
                                graphics.drawImage(MenuScreen.smokeFrames[0], highlightX, 74 + i * 32, 20);
                            }
                            if (highlightFrame >= 10 && highlightFrame <= 11) {
                                graphics.drawImage(MenuScreen.smokeFrames[1],
                                        highlightX + 2,
                                        72 + i * 32,
                                         20);
                            }
                            if (highlightFrame >= 12 && highlightFrame <= 13) {
                                graphics.drawImage(MenuScreen.smokeFrames[2],
                                        highlightX,
                                        70 + i * 32,
                                         20);
                            }
                            if (highlightFrame >= 17 && highlightFrame <= 18) {
                                graphics.drawImage(MenuScreen.smokeFrames[0], highlightX - 54, 74 + i * 32, 20);
                            }
                            if (highlightFrame >= 19 && highlightFrame <= 20) {
                                graphics.drawImage(MenuScreen.smokeFrames[1], highlightX - 54, 72 + i * 32, 20);
                            }
                            if (highlightFrame >= 21 && highlightFrame <= 22) {
                                graphics.drawImage(MenuScreen.smokeFrames[3], highlightX - 54, 70 + i * 32, 20);
                            }
                            if (highlightFrame >= 23 && highlightFrame <= 24) {
                                graphics.drawImage(MenuScreen.smokeFrames[0], highlightX - 104, 74 + i * 32, 20);
                            }
                            if (highlightFrame >= 25 && highlightFrame <= 26) {
                                graphics.drawImage(MenuScreen.smokeFrames[1], highlightX - 104, 72 + i * 32, 20);
                            }
                            if (highlightFrame >= 27 && highlightFrame <= 28) {
                                graphics.drawImage(MenuScreen.smokeFrames[3], highlightX - 104, 70 + i * 32, 20);
                            }
                        }
                    } else {
                        // An unselected row: a fixed background and label centred at x 88.
                        graphics.setClip(0, 0, 176, 208);
                        graphics.drawImage(MenuScreen.itemBackground, 88, 59 + i * 32, 17);
                        MenuScreen.fonts[2].drawText(graphics, menuLabels[i], 88, 61 + i * 32, 17, true);
                    }
                }
                // The border is drawn after the rows, so it sits on top of the sliding train.
                if (GameMain.menuScreen.frameCounter % 4 < 2) {
                    for (int i = 0; i < 8; i++) {
                        graphics.drawImage(MenuScreen.levelTileA, 0, i * 28, 20);
                        graphics.drawImage(MenuScreen.levelTileA, 176, i * 28, 24);
                    }
                    for (int i = 0; i < 7; i++) {
                        graphics.drawImage(MenuScreen.levelTileAAlt, i * 28, 0, 20);
                        graphics.drawImage(MenuScreen.levelTileAAlt, i * 28, 208, 36);
                    }
                } else {
                    for (int i = 0; i < 8; i++) {
                        graphics.drawImage(MenuScreen.levelTileB, 0, i * 28, 20);
                        graphics.drawImage(MenuScreen.levelTileB, 176, i * 28, 24);
                    }
                    for (int i = 0; i < 7; i++) {
                        graphics.drawImage(MenuScreen.levelTileBAlt, i * 28, 0, 20);
                        graphics.drawImage(MenuScreen.levelTileBAlt, i * 28, 208, 36);
                    }
                }
                break;
            case 5:
                graphics.setColor(-5242704);
                graphics.drawString("LVELUP_PAGE", 88, 104, 17);
                break;
            case 6:
                graphics.setColor(-5242704);
                graphics.drawString("GAMEOVER_PAGE", 88, 104, 17);
                if (crashedOut) {
                    graphics.drawImage(gameOverImage, 0, 0, 20);
                } else {
                    graphics.drawImage(gameOverImage, 0, 0, 20);
                }
                graphics.drawImage(MenuScreen.pressJoystickImage, 88, 190, 17);
                break;
            case 7:
                graphics.drawImage(MenuScreen.menuBackground, 0, 0, 20);
                GameMain.menuScreen.backdrop.setSize(176, 208);
                GameMain.menuScreen.backdrop.draw(graphics);
                if (GameMain.menuScreen.frameCounter % 4 < 2) {
                    for (int i = 0; i < 8; i++) {
                        graphics.drawImage(MenuScreen.levelTileA, 0, i * 28, 20);
                        graphics.drawImage(MenuScreen.levelTileA, 176, i * 28, 24);
                    }
                    for (int i = 0; i < 7; i++) {
                        graphics.drawImage(MenuScreen.levelTileAAlt, i * 28, 0, 20);
                        graphics.drawImage(MenuScreen.levelTileAAlt, i * 28, 208, 36);
                    }
                } else {
                    for (int i = 0; i < 8; i++) {
                        graphics.drawImage(MenuScreen.levelTileB, 0, i * 28, 20);
                        graphics.drawImage(MenuScreen.levelTileB, 176, i * 28, 24);
                    }
                    for (int i = 0; i < 7; i++) {
                        graphics.drawImage(MenuScreen.levelTileBAlt, i * 28, 0, 20);
                        graphics.drawImage(MenuScreen.levelTileBAlt, i * 28, 208, 36);
                    }
                }
                // Crash-out screen: the crash image, the message from setState(7), and the level
                // score plus totalScore, since totalScore has not been added into score yet.
                graphics.drawImage(crash, 88, 12, 17);
                for (int i = 0; i < messageLines.size(); i++) {
                    MenuScreen.fonts[3].drawText(graphics, ((String)messageLines.elementAt(i)).toUpperCase(),
                            88, 35 + i * 12 + 10, 17, true);
                }
                MenuScreen.fonts[3].drawText(graphics, "SCORE : " + (score + totalScore), 88, 170, 17, true);
                graphics.drawImage(MenuScreen.pressJoystickImage, 88, 190, 17);
                break;
            case 8:
                graphics.drawImage(MenuScreen.menuBackground, 0, 0, 20);
                GameMain.menuScreen.backdrop.setSize(176, 208);
                GameMain.menuScreen.backdrop.draw(graphics);
                if (GameMain.menuScreen.frameCounter % 4 < 2) {
                    for (int i = 0; i < 8; i++) {
                        graphics.drawImage(MenuScreen.levelTileA, 0, i * 28, 20);
                        graphics.drawImage(MenuScreen.levelTileA, 176, i * 28, 24);
                    }
                    for (int i = 0; i < 7; i++) {
                        graphics.drawImage(MenuScreen.levelTileAAlt, i * 28, 0, 20);
                        graphics.drawImage(MenuScreen.levelTileAAlt, i * 28, 208, 36);
                    }
                } else {
                    for (int i = 0; i < 8; i++) {
                        graphics.drawImage(MenuScreen.levelTileB, 0, i * 28, 20);
                        graphics.drawImage(MenuScreen.levelTileB, 176, i * 28, 24);
                    }
                    for (int i = 0; i < 7; i++) {
                        graphics.drawImage(MenuScreen.levelTileBAlt, i * 28, 0, 20);
                        graphics.drawImage(MenuScreen.levelTileBAlt, i * 28, 208, 36);
                    }
                }
                for (int i = 0; i < messageLines.size(); i++) {
                    MenuScreen.fonts[3].drawText(graphics, ((String)messageLines.elementAt(i)).toUpperCase(), 90, 10 + i * 12, 17, true);
                   
                }
                // The score lines show only when either score is above 50, the same rule
                // setState(8) uses to choose its text.
                if (score > 50 || totalScore > 50) {
                    MenuScreen.fonts[3].drawText(graphics, "YOU SCORED  : " + score, 88, 160, 17, true);
                    MenuScreen.fonts[3].drawText(graphics, "TOTAL SCORE : " + (score + totalScore), 88, 175, 17, true);
                   
                }
                graphics.drawImage(MenuScreen.pressJoystickImage, 88, 190, 17);
                break;
            case 9:
                graphics.drawImage(MenuScreen.menuBackground, 0, 0, 20);
                GameMain.menuScreen.backdrop.setSize(176, 208);
                GameMain.menuScreen.backdrop.draw(graphics);
                if (GameMain.menuScreen.frameCounter % 4 < 2) {
                    for (int i = 0; i < 8; i++) {
                        graphics.drawImage(MenuScreen.levelTileA, 0, i * 28, 20);
                        graphics.drawImage(MenuScreen.levelTileA, 176, i * 28, 24);
                    }
                    for (int i = 0; i < 7; i++) {
                        graphics.drawImage(MenuScreen.levelTileAAlt, i * 28, 0, 20);
                        graphics.drawImage(MenuScreen.levelTileAAlt, i * 28, 208, 36);
                    }
                } else {
                    for (int i = 0; i < 8; i++) {
                        graphics.drawImage(MenuScreen.levelTileB, 0, i * 28, 20);
                        graphics.drawImage(MenuScreen.levelTileB, 176, i * 28, 24);
                    }
                    for (int i = 0; i < 7; i++) {
                        graphics.drawImage(MenuScreen.levelTileBAlt, i * 28, 0, 20);
                        graphics.drawImage(MenuScreen.levelTileBAlt, i * 28, 208, 36);
                    }
                }
                // Record table and title, drawn by MenuScreen on the shared backdrop.
                MenuScreen.drawRecordTable(graphics);
                MenuScreen.drawTitle(graphics, "Top Score");
                graphics.drawImage(MenuScreen.pressJoystickImage, 88, 196, 17);
                break;
            case 20:
                graphics.drawImage(MenuScreen.menuBackground, 0, 0, 20);
                GameMain.menuScreen.backdrop.setSize(176, 208);
                GameMain.menuScreen.backdrop.draw(graphics);
                if (GameMain.menuScreen.frameCounter % 4 < 2) {
                    for (int i = 0; i < 8; i++) {
                        graphics.drawImage(MenuScreen.levelTileA, 0, i * 28, 20);
                        graphics.drawImage(MenuScreen.levelTileA, 176, i * 28, 24);
                    }
                    for (int i = 0; i < 7; i++) {
                        graphics.drawImage(MenuScreen.levelTileAAlt, i * 28, 0, 20);
                        graphics.drawImage(MenuScreen.levelTileAAlt, i * 28, 208, 36);
                    }
                } else {
                    for (int i = 0; i < 8; i++) {
                        graphics.drawImage(MenuScreen.levelTileB, 0, i * 28, 20);
                        graphics.drawImage(MenuScreen.levelTileB, 176, i * 28, 24);
                    }
                    for (int i = 0; i < 7; i++) {
                        graphics.drawImage(MenuScreen.levelTileBAlt, i * 28, 0, 20);
                        graphics.drawImage(MenuScreen.levelTileBAlt, i * 28, 208, 36);
                    }
                }
                // Values here come after completion: totalScore already includes this level, and
                // level has already moved on, hence level - 1. Example: a score of 110 with 2
                // lives shows 200 and a level score of 310.
                MenuScreen.fonts[3].drawText(graphics, "SCORE         - " + score, 35, 55, 20, true);
                MenuScreen.fonts[3].drawText(graphics, "LIVES X 100  - " + " " + lives * 100, 35, 75, 20, true);
                MenuScreen.fonts[3].drawText(graphics, "LEVEL SCORE - " + (lives * 100 + score), 35, 95, 20, true);
                MenuScreen.fonts[3].drawText(graphics, "TOTAL SCORE- " + totalScore, 35, 115, 20, true);
                MenuScreen.fonts[3].drawText(graphics, "SCOREBOARD", 88, 15, 17, true);
                MenuScreen.fonts[3].drawText(graphics, "LEVEL : " + (level - 1), 88, 30, 17, true);
                graphics.drawImage(MenuScreen.pressJoystickImage, 88, 190, 17);
                break;
        }
    }

    /**
     * Switches to another screen and prepares its texts.
     *
     * @param newMode
     */
    public final void setState(int newMode) {//set state
        // Each case stores the new mode. Screens with text replace messageLines with freshly
        // wrapped lines and pass them to MenuScreen.setScrollArea with 72.
        switch (newMode) {
            case 0:
                mode = 0;
                if (messageLines.size() != 0) {
                    messageLines.removeAllElements();
                }
                // Loading tip wrapped at width 110; the level intros use 130.
                messageLines = MenuScreen.wrapText("THE MORE LIVES YOU HAVE LEFT AT THE END OF THE LEVEL, THE MORE BONUS POINTS YOU SCORE.", 110);
                MenuScreen.setScrollArea(messageLines, 72);
                return;
            case 1:
                mode = 1;
                return;
            case 2:
                // The intro text depends on level. A level outside 1..15 keeps the previous lines
                // while mode still becomes 2.
                switch (level) {
                    case 1:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = MenuScreen.wrapText("Collect the gift trailers to make the Christmas Express longer. Don't crash into the barriers or you won't get the job!", 130);
                        MenuScreen.setScrollArea(messageLines, 72);
                        break;
                    case 2:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = MenuScreen.wrapText("Move on to the next course! Collect the red trailer for more points.", 130);
                        MenuScreen.setScrollArea(messageLines, 72);
                        break;
                    case 3:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = MenuScreen.wrapText("You're doing well so far! Watch out for other trains! Collect the golden trailer for bonus points!", 130);
                        MenuScreen.setScrollArea(messageLines, 72);
                        break;
                    case 4:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = MenuScreen.wrapText("May be we should now call you Rudolph the Red Nosed Driver.", 130);
                        MenuScreen.setScrollArea(messageLines, 72);
                        break;
                    case 5:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = MenuScreen.wrapText("You're driving really well! Take the Christmas Express through the next course!", 130);
                        MenuScreen.setScrollArea(messageLines, 72);
                        break;
                    case 6:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = MenuScreen.wrapText("It's time to speed up the Christmas Express, so watch out!", 130);
                        MenuScreen.setScrollArea(messageLines, 72);
                        break;
                    case 7:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = MenuScreen.wrapText("Fantastic! Move on to the next course!", 130);
                        MenuScreen.setScrollArea(messageLines, 72);
                        break;
                    case 8:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = MenuScreen.wrapText("You really know how to handle the Christmas Express! But it's not over yet!", 130);
                        MenuScreen.setScrollArea(messageLines, 72);
                        break;
                    case 9:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = MenuScreen.wrapText("Considering that you drove a sleigh all along, you're doing well on the Christmas Express!", 130);
                        MenuScreen.setScrollArea(messageLines, 72);
                        break;
                    case 10:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = MenuScreen.wrapText("Going crazy? But hey! That's what handling the Christmas Express is all about!", 130);
                        MenuScreen.setScrollArea(messageLines, 72);
                        break;
                    case 11:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = MenuScreen.wrapText("Very few have made it this far! Let's speed up Christmas Express!", 130);
                        MenuScreen.setScrollArea(messageLines, 72);
                        break;
                    case 12:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = MenuScreen.wrapText("Only the best train drivers can get through this course!", 130);
                        MenuScreen.setScrollArea(messageLines, 72);
                        break;
                    case 13:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = MenuScreen.wrapText("You're one helluva train driver! Keep driving!", 130);
                        MenuScreen.setScrollArea(messageLines, 72);
                        break;
                    case 14:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = MenuScreen.wrapText("You're just two steps away from proving that you can truly handle the Christmas Express!", 130);
                        MenuScreen.setScrollArea(messageLines, 72);
                        break;
                    case 15:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        // The short level 15 text is wrapped at width 110.
                        messageLines = MenuScreen.wrapText("BONUS LEVEL! DRIVE TILL YOU CRASH!", 110);
                        MenuScreen.setScrollArea(messageLines, 72);
                        break;
                }
                mode = 2;
                return;
            case 3:
                mode = 3;
                // Entering play stops the menu sound.
                MenuScreen.soundPlayer.stop();
                return;
            case 4:
                mode = 4;
                return;
            case 5:
                mode = 5;
                return;
            case 6:
                try {
                    // The game-over image is loaded when it or either of the other two checked
                    // images is missing. A failure is printed, and paint then draws whatever
                    // gameOverImage holds.
                    if (gameOverImage == null || gameOverBackup == null || MenuScreen.introImage == null) {
                        gameOverImage = Image.createImage("/game-over.png");
                    }
                } catch (Exception e) {
                    System.out.println(" error in creating image of you loose page " + e);
                }
                mode = 6;
                return;
            case 7:
                if (messageLines.size() != 0) {
                    messageLines.removeAllElements();
                }
                messageLines = MenuScreen.wrapText("Crash Boom Bang! You crashed too many times and scattered the gifts all over the place! Santa has decided to hire someone else to drive the Christmas Express!", 140);
                MenuScreen.setScrollArea(messageLines, 72);
                mode = 7;
                return;
            case 8:
                if (messageLines.size() != 0) {
                    messageLines.removeAllElements();
                }
                // The text depends on the scores before modes 7 and 8 add totalScore in: with both
                // at 50 or below a short result line is used, otherwise the long completion text.
                if (score <= 50 && totalScore <= 50) {
                    messageLines = MenuScreen.wrapText("CRASH BOOM BANG! YOU SCORED : " + (score + totalScore), 110);
                } else {
                    messageLines = MenuScreen.wrapText("Fantastic! You've done it! Santa has selected you to drive the Christmas Express! You shall now be known as Rudolph the Red Nosed Train-deer!", 140);
                }
                MenuScreen.setScrollArea(messageLines, 72);
                mode = 8;
                return;
            case 9:
                // Opening the record table puts level back to 1 once it has passed 15.
                if (level > 15) {
                    level = 1;
                }
                mode = 9;
                return;
            case 10:
                mode = 10;
                break;
            case 20:
                mode = 20;
                return;
            case 21:
                mode = 21;
                break;
        }
    }

    /**
     * Draws the coupling lines between neighbouring carriages.
     *
     * @param graphics
     */
    public final void drawTrails(Graphics graphics) {
        // Pairs each carriage with the one behind it and draws two black coupling lines between
        // them, 5 and 10 pixels into the 16-pixel sprite. The front carriage's heading decides
        // which edges are joined.
        for (int i = 0; i < carriages.size() - 1; i++) {
            Carriage lead = (Carriage) carriages.elementAt(i);
            int px = lead.getX();
            int py = lead.getY();
            Carriage other = (Carriage) carriages.elementAt(i + 1);
            int px2 = other.getX();
            int py2 = other.getY();
            graphics.setColor(0);
            // For straight headings 0 to 3, the lines run from the front carriage's rear edge
            // (offset 13 or 3) to the near edge of the one behind; the head (i == 0) starts at its
            // sprite edge (16 or 0). Example: heading 0 with carriages at (96,160) and (96,176)
            // draws (101,173)–(101,179) and (106,173)–(106,179).
            switch (lead.heading) {
                case 0:
                    // Drawn only while both carriages are inside the rows below the panel.
                    if (py > 32 && py < 208 && py2 > 32 && py2 < 208) {
                        if (i != 0) {
                            graphics.drawLine(px + 5, py + 13, px2 + 5, py2 + 3);
                            graphics.drawLine(px + 10, py + 13, px2 + 10, py2 + 3);
                        } else {
                            graphics.drawLine(px + 5, py + 16, px2 + 5, py2 + 3);
                            graphics.drawLine(px + 10, py + 16, px2 + 10, py2 + 3);
                        }
                    }
                    // At y 32, which the range test above excludes, and at y 192, body carriages
                    // get extra short stubs near their own edges.
                    if (py == 32 && i != 0) {
                        graphics.setColor(0);
                        graphics.drawLine(px + 5, py + 3, px2 + 5, py);
                        graphics.drawLine(px + 10, py + 3, px2 + 10, py);
                        graphics.drawLine(px + 5, py + 13, px2 + 5, py + 16);
                        graphics.drawLine(px + 10, py + 13, px2 + 10, py + 16);
                    }
                    if (py == 192 && i != 0) {
                        graphics.setColor(0);
                        graphics.drawLine(px + 5, py + 13, px2 + 5, py + 16);
                        graphics.drawLine(px + 10, py + 13, px2 + 10, py + 16);
                    }
                    break;
                case 1:
                    // Heading 1 joins the front carriage's left side to the right side (offset 13)
                    // of the one behind; at x 0 a 3-pixel stub is drawn instead.
                    if (px >= 16 && px <= 176 && px2 >= 0 && px2 <= 176) {
                        graphics.setColor(0);
                        if (i != 0) {
                            graphics.drawLine(px + 3, py + 5, px2 + 13, py2 + 5);
                            graphics.drawLine(px + 3, py + 10, px2 + 13, py2 + 10);
                        } else {
                            graphics.drawLine(px, py + 5, px2 + 13, py2 + 5);
                            graphics.drawLine(px, py + 10, px2 + 13, py2 + 10);
                        }
                    }
                    if (px == 0 && i != 0) {
                        graphics.setColor(0);
                        graphics.drawLine(px + 3, py + 5, px, py + 5);
                        graphics.drawLine(px + 3, py + 10, px, py + 10);
                    }
                    break;
                case 2:
                    // Heading 2 joins the front carriage's top side to the bottom side (offset 13)
                    // of the one behind.
                    if (py > 32 && py <= 208 && py2 >= 32 && py2 <= 208) {
                        if (i != 0) {
                            graphics.drawLine(px + 5, py + 3, px2 + 5, py2 + 13);
                            graphics.drawLine(px + 10, py + 3, px2 + 10, py2 + 13);
                        } else {
                            graphics.drawLine(px + 5, py, px2 + 5, py2 + 13);
                            graphics.drawLine(px + 10, py, px2 + 10, py2 + 13);
                        }
                    }
                    if (py == 32 && i != 0) {
                        graphics.setColor(0);
                        graphics.drawLine(px + 5, py + 3, px2 + 5, py);
                        graphics.drawLine(px + 10, py + 3, px2 + 10, py);
                    }
                    break;
                case 3:
                    // Heading 3 joins the front carriage's right side to the left side (offset 3)
                    // of the one behind, with stubs at x 160 and x 0.
                    if (px >= 0 && px <= 176 && px2 >= 0 && px2 <= 176 && py >= 32 && py < 208 && py2 >= 32 && py2 < 208) {
                        graphics.setColor(0);
                        if (i != 0) {
                            graphics.drawLine(px + 13, py + 5, px2 + 3, py2 + 5);
                            graphics.drawLine(px + 13, py + 10, px2 + 3, py2 + 10);
                        } else {
                            graphics.drawLine(px + 16, py + 5, px2 + 3, py2 + 5);
                            graphics.drawLine(px + 16, py + 10, px2 + 3, py2 + 10);
                        }
                    }
                    if (px == 160 && i != 0) {
                        graphics.setColor(0);
                        graphics.drawLine(px + 13, py + 5, px + 16, py + 5);
                        graphics.drawLine(px + 13, py + 10, px + 16, py + 10);
                    }
                    if (px == 0 && i != 0) {
                        graphics.setColor(0);
                        graphics.drawLine(px + 3, py + 5, px, py + 5);
                        graphics.drawLine(px + 3, py + 10, px, py + 10);
                    }
                    break;
                // Headings 4 to 11 are the bend variants. Their offsets differ per heading, and
                // the head again has its own values.
                case 4:
                    if (py > 32 && py < 208 && py2 > 32 && py2 < 208) {
                        if (i != 0) {
                            graphics.drawLine(px + 5, py + 11, px2 + 5, py2 + 3);
                            graphics.drawLine(px + 10, py + 15, px2 + 10, py2 + 3);
                        } else {
                            graphics.drawLine(px + 3, py + 14, px2 + 3, py2 + 3);
                            graphics.drawLine(px + 10, py + 16, px2 + 10, py2 + 3);
                        }
                    }
                    if (py == 32 && i != 0) {
                        graphics.setColor(0);
                        graphics.drawLine(px + 4, py + 12, px2 + 4, py2 + 4);
                        graphics.drawLine(px + 9, py + 14, px2 + 9, py2 + 3);
                    }
                    break;
                case 5:
                    if (py > 32 && py < 208 && py2 > 32 && py2 < 208) {
                        if (i != 0) {
                            graphics.drawLine(px + 10, py + 12, px2 + 10, py2 + 3);
                            graphics.drawLine(px + 6, py + 15, px2 + 6, py2 + 3);
                        } else {
                            graphics.drawLine(px + 12, py + 12, px2 + 11, py2 + 3);
                            graphics.drawLine(px + 8, py + 15, px2 + 8, py2 + 3);
                        }
                    }
                    break;
                case 6:
                    if (px >= 0 && px <= 176 && px2 >= 0 && px2 <= 176 && py > 32 && py < 208 && py2 > 32 && py2 < 208) {
                        graphics.setColor(0);
                        if (i != 0) {
                            graphics.drawLine(px + 6, py + 2, px2 + 6, py2 + 13);
                            graphics.drawLine(px + 10, py + 4, px2 + 10, py2 + 13);
                        } else {
                            graphics.drawLine(px + 11, py + 3, px2 + 5, py2 + 13);
                            graphics.drawLine(px + 14, py + 6, px2 + 10, py2 + 13);
                        }
                    }
                    if (py == 48 && i != 0) {
                        graphics.drawLine(px + 6, py + 2, px2 + 6, py2 + 13);
                        graphics.drawLine(px + 10, py + 4, px2 + 10, py2 + 13);
                    }
                    break;
                case 7:
                    if (py > 32 && py <= 208 && py2 > 32 && py2 <= 208) {
                        if (i != 0) {
                            graphics.drawLine(px + 5, py + 3, px2 + 5, py2 + 13);
                            graphics.drawLine(px + 10, py + 3, px2 + 10, py2 + 13);
                        } else {
                            graphics.drawLine(px + 5, py, px2 + 5, py2 + 13);
                            graphics.drawLine(px + 10, py, px2 + 10, py2 + 13);
                        }
                    }
                    break;
                case 8:
                    if (px >= 16 && px <= 176 && px2 >= 0 && px2 <= 176) {
                        graphics.setColor(0);
                        if (i != 0) {
                            graphics.drawLine(px + 3, py + 5, px2 + 13, py2 + 5);
                            graphics.drawLine(px + 3, py + 10, px2 + 13, py2 + 10);
                        } else {
                            graphics.drawLine(px + 3, py + 8, px2 + 13, py2 + 8);
                            graphics.drawLine(px + 5, py + 11, px2 + 11, py2 + 11);
                        }
                    }
                    break;
                case 9:
                    if (px >= 16 && px <= 176 && px2 >= 0 && px2 <= 176) {
                        graphics.setColor(0);
                        if (i != 0) {
                            graphics.drawLine(px + 5, py + 5, px2 + 13, py2 + 5);
                            graphics.drawLine(px + 3, py + 8, px2 + 13, py2 + 10);
                        } else {
                            graphics.drawLine(px + 4, py + 3, px2 + 13, py2 + 5);
                            graphics.drawLine(px + 3, py + 6, px2 + 13, py2 + 7);
                        }
                    }
                    break;
                case 10:
                    if (px >= 0 && px <= 176 && px2 >= 0 && px2 <= 176) {
                        graphics.setColor(0);
                        if (i != 0) {
                            graphics.drawLine(px + 13, py + 5, px2 + 3, py2 + 5);
                            graphics.drawLine(px + 13, py + 10, px2 + 3, py2 + 10);
                        } else {
                            graphics.drawLine(px + 13, py + 5, px2 + 3, py2 + 5);
                            graphics.drawLine(px + 13, py + 10, px2 + 3, py2 + 10);
                        }
                    }
                    break;
                case 11:
                    if (px >= 0 && px <= 176 && px2 >= 0 && px2 <= 176) {
                        graphics.setColor(0);
                        if (i != 0) {
                            graphics.drawLine(px + 11, py + 4, px2 + 3, py2 + 4);
                            graphics.drawLine(px + 14, py + 8, px2 + 3, py2 + 8);
                        } else {
                            graphics.drawLine(px + 11, py + 4, px2 + 3, py2 + 4);
                            graphics.drawLine(px + 14, py + 9, px2 + 3, py2 + 9);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Draws the rail shadow behind the tail and reveals it step by step.
     *
     * @param graphics
     */
    public final void drawRailEffect(Graphics graphics) {
        // Vertical effects (0 or 2) put the two pip lines at x + 4 and x + 10 and step along y.
        // Horizontal ones (1 or 3) put them at y + 4 and y + 10 and step along x.
        if (effectDirection == 0 || effectDirection == 2) {
            // Walks the masks from the last index down to revealIndex; offset counts the steps,
            // and each step moves 2 pixels in the sign of effectStep. Example: with effectStep 1,
            // index 15 draws at 0 pixels, index 14 at 2, and index 0 at 30.
            int idx = railTopPattern.length - 1;
            int offset = 0;
            while (idx >= revealIndex) {
                // A mask entry of 0 draws a pip; 1 leaves a gap.
                if (railTopPattern[idx] == 0) {
                    graphics.drawImage(shadow, effectX + 4, effectY + (offset << 1) * effectStep, 20);
                }
                if (railBottomPattern[idx] == 0) {
                    graphics.drawImage(shadow, effectX + 10, effectY + (offset << 1) * effectStep, 20);
                }
                idx--;
                offset++;
            }
        } else if (effectDirection == 1 || effectDirection == 3) {
            int idx = railTopPattern.length - 1;
            int offset = 0;
            while (idx >= revealIndex) {
                if (railTopPattern[idx] == 0) {
                    graphics.drawImage(shadow, effectX + (offset << 1) * effectStep, effectY + 4, 20);
                }
                if (railBottomPattern[idx] == 0) {
                    graphics.drawImage(shadow, effectX + (offset << 1) * effectStep, effectY + 10, 20);
                }
                idx--;
                offset++;
            }
        }
        // After the paint delay held in effectFrame, each call drops four more indices from the
        // far end, so the 16 entries are gone after four calls.
        if (effectFrame >= 4 && revealIndex >= 0 && revealIndex != railTopPattern.length) {
            revealIndex += 4;
        }
        // An exact match with the mask length ends the effect and restarts the idle count from 0.
        if (revealIndex == railTopPattern.length) {
            effectActive = false;
            idleCounter = 0;
        }
    }

    /**
     * Picks a random target cell.
     */
    public final void randomizeTarget() {
        Random random = new Random();
        // Addition binds before the shift, so x is (|r % 10| + 1) << 4, from 16 to 160 pixels.
        // Math.abs covers a negative remainder. Example: r % 10 = -7 gives (7 + 1) << 4 = 128.
        targetX = Math.abs(random.nextInt() % 10) + 1 << 4;
        // y uses + 3, giving 48 to 192, so the pickup lands on map rows 1 to 10 below the panel
        // and never on map row 0 or column 0.
        targetY = Math.abs(random.nextInt() % 10) + 3 << 4;
    }

    /**
     * Draws the obstacle tiles of the loaded map.
     *
     * @param graphics
     */
    public final void drawTiles(Graphics graphics) {
        // Draws each non-negative tile at x = col·16, y = 32 + row·16.
        for (int row = 0; row < mapRows; row++) {
            for (int col = 0; col < mapCols; col++) {
                int tile = tiles[row][col];
                if (tile >= 0) {
                    int px = col << 4;
                    int py = 32 + (row << 4);
                    // mapTile holds 15 tiles per row. Tile 17 is column 2, row 1, so the sheet is
                    // drawn 32 pixels left and 16 up and clipped to the 16×16 cell.
                    int tileX = tile % 15;
                    int tileY = tile / 15;
                    graphics.setClip(px, py, 16, 16);
                    graphics.drawImage(mapTile, px - (tileX << 4),
                            py - (tileY << 4), 20);
                }
            }
        }
    }

    /**
     * Reads an 11x11 tile map from the given resource.
     *
     * @param path
     */
    public final void loadMap(String path) {
        // The grid is 11×11 and is allocated again on each call, so every cell starts at 0 before
        // reading.
        mapRows = 11;
        mapCols = 11;
        tiles = new int[mapRows][mapCols];
        DataInputStream stream = null;
        try {
            // The resource holds one byte per cell, row by row. The relative name resolves from
            // the default package. A failure is printed and leaves the unread cells at 0, which
            // drawTiles and the collision test treat as solid.
            stream = new DataInputStream(getClass().getResourceAsStream(path));
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    // readByte keeps the sign, so stored bytes 0x80 to 0xFF become negative, which
                    // marks an empty cell.
                    tiles[row][col] = stream.readByte();
                }
            }
        } catch (Exception e) {
            System.out.println("Error in reading map of floor " + e);
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws a number with the digit strip image.
     *
     * @param graphics
     * @param x
     * @param y
     * @param value
     */
    public final void drawScore(Graphics graphics, int x, int y, int value) {
        // Draws the decimal digits of value from a strip of 5-pixel glyphs, one 5×8 clip per
        // digit, 6 pixels apart. Example: 305 at x 80 clips at 80, 86 and 92 and shifts the strip
        // left by 15, 0 and 25 pixels.
        String text = "" + value;
        int cursorX = x;
        int cursorY = y;
        for (int i = 0; i < text.length(); i++) {
            // A minus sign is not in the digit string, so indexOf gives -1. The strip then lands 5
            // pixels right of the clip, nothing shows, and the cursor still advances.
            int digit = "0123456789".indexOf(text.charAt(i));
            // The clip stays set on return, so callers reset it before drawing further.
            graphics.setClip(cursorX, cursorY, 5, 8);
            graphics.drawImage(scoreText, cursorX - digit * 5, cursorY, 20);
            cursorX += 6;
        }
    }

    /**
     * Draws the crash for crashFrame. Frames 0 and 1 show the first and second 21×24 cells of the
     * blast strip at crashX/crashY. Frames 2 to 5 show the crash image 15 pixels left of that
     * point, except 32 pixels left when crashX is 158 or 220 and at x -10 when crashX is -2.
     * placeCrash gives -2 for frame 0 at x 0 and 158 for frame 0 at x 160.
     */
    public final void drawCrashEffect(Graphics graphics) {
        switch (crashFrame) {
            case 0:
                graphics.setClip(crashX, crashY, 21, 24);
                graphics.drawImage(blast, crashX, crashY, 20);
                break;
            case 1:
                graphics.setClip(crashX, crashY, 21, 24);
                graphics.drawImage(blast, crashX - 21, crashY, 20);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                if (crashX == 158 || crashX == 220) {
                    graphics.setClip(0, 0, 176, 208);
                    graphics.drawImage(crash, crashX - 32, crashY, 20);
                    break;
                } else if (crashX == -2) {
                    graphics.setClip(0, 0, 176, 208);
                    graphics.drawImage(crash, -10, crashY, 20);
                } else {
                    graphics.setClip(0, 0, 176, 208);
                    graphics.drawImage(crash, crashX - 15, crashY, 20);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Positions the crash animation relative to the head carriage.
     *
     * @param direction
     * @param carriageX
     * @param carriageY
     */
    public final void placeCrash(byte direction, int carriageX, int carriageY) {
        // direction receives the head's frame. Frames 0 to 3 use fixed offsets from the head, and
        // bend frames 4 to 7 also read lastDirection, the heading before the turn. When
        // lastDirection fits neither branch of a bend case, crashX and crashY keep their previous
        // values. Example: frame 1 at (64,96) places the crash at (60,92).
        switch (direction) {
            case 0:
                crashX = carriageX - 2;
                crashY = carriageY;
                break;
            case 1:
                crashX = carriageX - 4;
                crashY = carriageY - 4;
                break;
            case 2:
                crashX = carriageX - 2;
                crashY = carriageY - 8;
                break;
            case 3:
                crashX = carriageX + 4;
                crashY = carriageY - 4;
                break;
            case 4:
                if (lastDirection == 0) {
                    crashX = carriageX;
                    crashY = carriageY - 4;
                } else if (lastDirection == 1) {
                    crashX = carriageX - 2;
                    crashY = carriageY - 8;
                }
                break;
            case 5:
                if (lastDirection == 0) {
                    crashX = carriageX - 8;
                    crashY = carriageY - 4;
                } else if (lastDirection == 3) {
                    crashX = carriageX - 2;
                    crashY = carriageY - 10;
                }
                break;
            case 6:
                if (lastDirection == 3) {
                    crashX = carriageX;
                    crashY = carriageY;
                } else if (lastDirection == 2) {
                    crashX = carriageX - 6;
                    crashY = carriageY - 4;
                }
                break;
            case 7:
                if (lastDirection == 1) {
                    crashX = carriageX;
                    crashY = carriageY;
                } else if (lastDirection == 2) {
                    crashX = carriageX + 2;
                    crashY = carriageY - 4;
                }
                break;
            default:
                // Any other frame places the crash at the screen origin.
                crashX = 0;
                crashY = 0;
                break;
        }
    }

    /**
     * Repeats random picks until the target lies neither on the train nor on an obstacle.
     */
    public final void findFreeTarget() {
        // Draws random cells until one is neither under a carriage nor an obstacle. The labelled
        // continue restarts the draw from inside the carriage loop.
        retry:
        while (true) {

            int col = 0, row = 0;
            try {
                randomizeTarget();
                // targetY / 16 counts cells from the top of the screen, while the map starts 32
                // pixels down, so the map row is row - 2. Example: targetY 48 gives row 3 and
                // checks tiles[1].
                col = targetX >> 4;
                row = targetY >> 4;
                for (int k = 0; k < carriages.size(); k++) {
                    Carriage lead = (Carriage) carriages.elementAt(k);
                    int px = lead.getX();
                    int py = lead.getY();
                    if (px == targetX && py == targetY) {
                        continue retry;
                    }
                }
                if (tiles[row - 2][col] >= 0) {
                    continue;
                }
                break;

            } catch (Exception e) {
                // An exception is printed and the loop simply draws again.
                System.out.println(" error in geting xy 0000  " + e + " x " + col + "  y " + row);
            }
        }

    }

    /**
     * Draws the collected-points animation above the given position.
     *
     * @param graphics
     * @param x
     * @param y
     */
    public final void drawPopup(Graphics graphics, int x, int y) {
        // The popup is drawn 30 pixels above the pickup cell through a 19×54 window onto the
        // collectPoints strip. Frames 0 to 3 show the first four cells, advancing once per paint.
        // Example: popupFrame 2 draws the strip 38 pixels left, so the third cell shows.
        y -= 30;
        switch (popupFrame) {
            case 0:
            case 1:
            case 2:
            case 3:
                graphics.setClip(x, y, 19, 54);
                graphics.drawImage(collectPoints, x - popupFrame * 19, y, 20);
                break;
            case 4:
                // The last frame shows cell 4 after a 30-point pickup and cell 5 after a 100-point
                // one.
                if (scorePopupFlag) {
                    graphics.setClip(x, y, 19, 54);
                    graphics.drawImage(collectPoints, x - popupFrame * 19, y, 20);
                } else {
                    graphics.setClip(x, y, 19, 54);
                    graphics.drawImage(collectPoints, x - (popupFrame + 1) * 19, y, 20);
                }
                // Resetting here ends the popup after five paints and readies it for the next
                // special pickup.
                popupFrame = 0;
                scorePopupFlag = false;
                popupActive = false;
                return;
        }
        popupFrame++;
    }
}
