/*
 * Tests play on level 1, reading the train's state by reflection and stepping the game one tick
 * per frame. Before each test, the setup goes from START through the level intro (mode 2) into
 * play (mode 3), replaces the tiles with an open 11 by 11 field, and waits until the head has left
 * its start cell. Positions are in pixels, with one cell being 16 pixels, and the tile row of a y
 * is (y - 32) >> 4. Index 0 of carriages is the head. targetAhead moves the target relative to the
 * head, so one tick then makes a pickup without any steering.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * Play on level 1, from START: moving, steering, pickups, crashes and the level's end.
 */
public class PlayTest {

    private Phone phone;
    private Object game;

    @Before
    public void startLevelOne() {
        phone = new Phone().toMenu();
        phone.startGame();
        game = phone.game();
        assertEquals("level 1's intro after loading", 2, phone.mode());
        assertEquals(1, phone.getInt(game, "level"));
        phone.press(Phone.FIRE);
        // The FIRE key leaves the intro for play.
        assertEquals(3, phone.mode());
        // An open field, so that only the barriers a test sets are in the way.
        phone.set(game, "tiles", new int[11][11]);
        for (int[] row : (int[][]) phone.get(game, "tiles")) {
            // A value of -1 marks an open cell, while 0 is a barrier, as crash() and the barrier
            // test set it.
            java.util.Arrays.fill(row, -1);
        }
        phone.until("the start's pause", new Phone.Condition() {
            public boolean holds() {
                // The head starts at y 144 and stays there during the start's pause, up to 20
                // frames.
                return y(0) != 144;
            }
        }, 20);
    }

    private Object carriage(int i) {
        return ((Vector<?>) phone.get(game, "carriages")).elementAt(i);
    }

    private int x(int i) {
        return (Integer) phone.call(carriage(i), "getX");
    }

    private int y(int i) {
        return (Integer) phone.call(carriage(i), "getY");
    }

    private int size() {
        return ((Vector<?>) phone.get(game, "carriages")).size();
    }

    private void targetAhead(int dx, int dy) {
        // With the heading up and dy at -16, the next tick puts the head on the target.
        phone.set(game, "targetX", x(0) + dx);
        phone.set(game, "targetY", y(0) + dy);
    }

    @Test
    public void theTrainMovesTurnsPicksUpAndCrashes() {
        // Moving up one cell each tick takes the head from 144 to 128, then to 112.
        assertEquals("one cell a tick", 128, y(0));
        phone.frames(1);
        assertEquals(112, y(0));
        assertEquals(96, x(0));
        assertEquals("the carriage behind takes the head's cell", 128, y(1));

        phone.press(Phone.RIGHT);
        // The frame that press() runs changes only the heading, and the next tick moves the head
        // from 96 to 112.
        assertEquals("a turn is taken on the spot", 96, x(0));
        phone.frames(1);
        assertEquals(112, x(0));
        assertEquals(112, y(0));

        // The char '3' is passed as key code 51.
        phone.press('3');
        phone.frames(1);
        assertEquals("3 turns the heading right to up", 96, y(0));
        assertEquals(112, x(0));

        targetAhead(0, -16);
        phone.frames(1);
        // A pickup adds 10 points and one carriage, taking the train from 3 to 4.
        assertEquals("a pickup", 10, phone.getInt(game, "score"));
        assertEquals(4, size());

        int[][] tiles = (int[][]) phone.get(game, "tiles");
        // Shift binds looser than minus, so the row is ((y - 32) >> 4) - 1, the cell above the
        // head. For a head at 112, 80 this is row 2, column 7.
        tiles[(y(0) - 32 >> 4) - 1][x(0) >> 4] = 0;
        phone.frames(1);
        assertEquals("a barrier costs a life", 2, phone.getInt(game, "lives"));
        phone.until("the level's restart", new Phone.Condition() {
            public boolean holds() {
                // The crashing field is static, so it is read by class name.
                return !(Boolean) phone.get("GameScreen", "crashing");
            }
        }, 10);
        assertEquals(3, size());
        assertEquals(96, x(0));
        assertEquals(144, y(0));
        // After the restart the train is back to 3 carriages at 96, 144, and the score is kept.
        assertEquals(10, phone.getInt(game, "score"));
    }

    @Test
    public void theHeadRunningIntoItsTrainCostsALife() {
        targetAhead(0, -16);
        phone.frames(1);
        targetAhead(0, -16);
        phone.frames(1);
        // Two pickups make 5 carriages, enough for a loop of three turns to bring the head back
        // onto its own train.
        assertEquals(5, size());
        int[] keys = { Phone.RIGHT, Phone.DOWN, Phone.LEFT };
        for (int key : keys) {
            phone.press(key);
            phone.frames(1);
        }
        assertEquals(2, phone.getInt(game, "lives"));
        assertTrue((Boolean) phone.get("GameScreen", "crashing"));
    }

    @Test
    public void reachingTheTargetScoreShowsTheScoreboardThenLevelTwo() {
        phone.set(game, "score", 90);
        targetAhead(0, -16);
        phone.frames(1);
        assertEquals(100, phone.getInt(game, "score"));
        // The score of 90 plus 10 reaches level 1's target of 100, and that last pickup adds no
        // carriage.
        assertEquals("no carriage on the last pickup", 3, size());
        phone.untilMode(20, 12);
        // A total of 400 is the score of 100 plus 3 lives times 100.
        assertEquals("score and lives x 100", 400, phone.getInt(game, "totalScore"));
        phone.press(Phone.FIRE);
        assertEquals(2, phone.mode());
        assertEquals(2, phone.getInt(game, "level"));
        assertEquals(200, phone.getInt(game, "target"));
    }

    @Test
    public void fromLevelTwoSixPickupsBringTheRedTargetWorthThirty() {
        // Setting the level directly skips level 1's end.
        phone.set(game, "level", 2);
        for (int i = 0; i < 6; i++) {
            targetAhead(0, -16);
            phone.frames(1);
        }
        assertEquals(60, phone.getInt(game, "score"));
        assertTrue((Boolean) phone.get(game, "bonusActive"));
        int red = phone.pixel(phone.getInt(game, "targetX") + 8, phone.getInt(game, "targetY") + 8);
        // The target is checked at the centre of its cell, offset 8 pixels, and either of these
        // two shades passes.
        assertTrue("the red target", red == 0xE02020 || red == 0xFF6060);
        phone.press(Phone.RIGHT);
        targetAhead(16, 0);
        phone.frames(1);
        // The red target adds 30 points, 60 plus 30, and ends the bonus.
        assertEquals(90, phone.getInt(game, "score"));
        assertEquals(false, phone.get(game, "bonusActive"));
    }

    @Test
    public void theTrainComesBackOnTheOtherSideOfEachEdge() {
        phone.until("the top edge", new Phone.Condition() {
            public boolean holds() {
                return y(0) == 32;
            }
        }, 12);
        phone.frames(1);
        // Row 0 is at y 32 and row 10 at 192, so moving up past the top wraps to the bottom.
        assertEquals("up past the top", 192, y(0));
        phone.press(Phone.RIGHT);
        phone.until("the right edge", new Phone.Condition() {
            public boolean holds() {
                return x(0) == 160;
            }
        }, 12);
        phone.frames(1);
        // Column 10 is at x 160, and moving right past it wraps to 0.
        assertEquals("right past the right edge", 0, x(0));
        phone.press(Phone.DOWN);
        phone.frames(1);
        assertEquals("down past the bottom", 32, y(0));
        phone.frames(1);
        phone.press(Phone.LEFT);
        // This tick moves the head down to y 48, so the turn left is made from x 0 and wraps to
        // 160.
        phone.frames(1);
        assertEquals("left past the left edge", 160, x(0));
    }

    @Test
    public void aCornerPassesDownTheTrainAndNoTurnRunsOnTheSameAxis() {
        phone.press(Phone.LEFT);
        Object head = carriage(0);
        assertEquals("up to left", 5, phone.getInt(head, "heading"));
        // The corner value 5 moves one carriage back on each tick, while the head's own heading
        // becomes 3.
        assertEquals(5, phone.getInt(head, "frame"));
        phone.frames(1);
        assertEquals(5, phone.getInt(carriage(1), "heading"));
        assertEquals(3, phone.getInt(head, "heading"));
        phone.frames(1);
        assertEquals(5, phone.getInt(carriage(2), "heading"));
        assertEquals(3, phone.getInt(carriage(1), "heading"));
        int x = x(0);
        phone.press(Phone.RIGHT);
        // RIGHT while heading left is ignored, and the frame run by press() moves the head on by
        // 16.
        assertEquals("no turn back along the axis", x - 16, x(0));
    }
}
