/*
 * Tests the exit page, menu item 7 (page 9), and what survives a restart. The second test finishes
 * level 1 quickly, puts an entry into the table, and exits. It then starts a new Phone that keeps
 * the in-memory record store and reads back the saved level and the table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The exit page, and what it saves for the next start.
 */
public class SavedProgressTest {

    private final Phone phone = new Phone().toMenu();

    private void exit() {
        phone.open(7);
        assertEquals(9, phone.page());
        // On the exit page, LEFT_SOFT is the yes answer.
        phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void exitNoReturnsToTheMenuAndYesEndsTheGame() {
        phone.open(7);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, phone.page());
        exit();
        assertTrue("the MIDlet has ended", MIDletBridge.getCurrentMIDlet() != phone.midlet);
    }

    @Test
    public void theLevelReachedAndTheTableSurviveARestart() {
        phone.startGame();
        phone.press(Phone.FIRE);
        Object game = phone.game();
        phone.set(game, "score", 90);
        phone.set(game, "inputCooldown", 0);
        Object head = ((java.util.Vector<?>) phone.get(game, "carriages")).elementAt(0);
        phone.set(game, "targetX", phone.call(head, "getX"));
        // A score of 90 with the target one cell above the head ends level 1 on the next tick.
        phone.set(game, "targetY", (Integer) phone.call(head, "getY") - 16);
        phone.untilMode(20, 12);
        phone.press(Phone.FIRE);
        // The two FIRE presses leave the scoreboard and then pass level 2's intro, which leaves
        // the game in play for pauseToMenu.
        phone.press(Phone.FIRE);
        phone.pauseToMenu();
        // The entry is written straight into slot 0, so no game has to reach 5000 points.
        phone.call(phone.get("MenuScreen", "recordStore"), "insertScore", 0, 5000, "zed");
        exit();

        // Passing false keeps the record stores saved by the first start.
        Phone again = new Phone(false).toMenu();
        assertEquals(2, again.getInt("MenuScreen", "savedLevel"));
        Object table = again.get("MenuScreen", "recordStore");
        assertEquals("zed", ((String[]) again.get(table, "names"))[0]);
        assertEquals(5000, ((int[]) again.get(table, "scores"))[0]);
        again.startGame();
        // Once level 2 has been reached, START gives level select (mode 1) instead of the level
        // intro (mode 2).
        assertEquals("level select once level 2 is reached", 1, again.mode());
    }
}
