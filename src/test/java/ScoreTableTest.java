/*
 * Tests the local top-five table through its page (menu item 4, page 6), through name entry after
 * a game over (page 11), and through direct calls to the table's findPosition and insertScore. The
 * default table holds ALPHA 2000, BRAVO 1500, CHARLIE 1300 and DELTA 1200, followed by a last
 * entry that findPosition treats as 1000. Inserting shifts the entries below down, and the last
 * one drops off.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The local top scores: the table page, name entry after a game that places, and the table's
 * rules.
 */
public class ScoreTableTest {

    private final Phone phone = new Phone().toMenu();

    private Object table() {
        return phone.get("MenuScreen", "recordStore");
    }

    @Test
    public void topScoresShowsTheTableAndOkOpensTheSubmitPrompt() {
        phone.open(4);
        assertEquals(6, phone.page());
        // Each column must have more than 60 white pixels, so both names and scores are drawn.
        assertTrue("the names", phone.count(30, 55, 50, 90, 0xFFFFFF) > 60);
        assertTrue("the scores", phone.count(100, 55, 40, 90, 0xFFFFFF) > 60);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(12, phone.page());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, phone.page());
        phone.open(4);
        phone.press(Phone.RIGHT_SOFT);
        // RIGHT_SOFT on the table page goes straight back to the menu.
        assertEquals(2, phone.page());
    }

    @Test
    public void aScoreThatPlacesIsEnteredByMultiTapAndShownInTheTable() {
        phone.startGame();
        phone.press(Phone.FIRE);
        Object game = phone.game();
        phone.set(game, "score", 1600);
        // A crash with one life ends the game, which reaches mode 7, with 1600 as the final score.
        phone.crash(1);
        phone.untilMode(7, 20);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        assertEquals("name entry", 11, phone.page());
        phone.press(Phone.LEFT_SOFT);
        assertEquals("OK needs a character", 11, phone.page());
        // The expected "bt" needs these keys to work as multi-tap: two presses of 2 cycle one
        // character to b, and 8 gives t. By the end, the 0 and the 3's character are gone, and
        // CLEAR takes the 4's character.
        phone.press('0');
        assertEquals("the first press adds, though 0 was the last key", "0", phone.get("MenuScreen", "nameBuffer").toString());
        phone.press(Phone.STAR);
        phone.press('2');
        phone.press('2');
        phone.press('3');
        phone.press(Phone.STAR);
        phone.press('8');
        phone.press('4');
        phone.press(Phone.CLEAR);
        assertEquals("bt", phone.get("MenuScreen", "nameBuffer").toString());
        phone.press(Phone.LEFT_SOFT);
        assertEquals(6, phone.page());
        assertArrayEquals(new String[] { "ALPHA", "bt", "BRAVO", "CHARLIE", "DELTA" }, (String[]) phone.get(table(), "names"));
        // The score 1600 falls between 2000 and 1500 and goes to slot 1, which pushes out the last
        // entry.
        assertArrayEquals(new int[] { 2000, 1600, 1500, 1300, 1200 }, (int[]) phone.get(table(), "scores"));
    }

    @Test
    public void aScorePlacesAboveTheFirstEntryItBeats() {
        phone.open(4);
        Object table = table();
        assertEquals("above the first", 0, phone.call(table, "findPosition", 2001));
        assertEquals("equal to an entry goes below it", 1, phone.call(table, "findPosition", 2000));
        // A score equal to the last entry does not place, so -1 is returned.
        assertEquals("equal to the last", -1, phone.call(table, "findPosition", 1000));
        assertEquals("below the last", -1, phone.call(table, "findPosition", 999));
        phone.call(table, "insertScore", 0, 3000, "top");
        // After the insert at 0, DELTA is fifth, and the insert at 4 pushes it out.
        phone.call(table, "insertScore", 4, 1250, "low");
        assertArrayEquals(new String[] { "top", "ALPHA", "BRAVO", "CHARLIE", "low" }, (String[]) phone.get(table, "names"));
        assertArrayEquals(new int[] { 3000, 2000, 1500, 1300, 1250 }, (int[]) phone.get(table, "scores"));
    }
}
