/*
 * Plays through the flows around a game by pressing keys one frame at a time and checking the menu
 * page, GameScreen's mode number and sampled pixels; each test starts from a Phone already at the
 * main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The game's screens around play: level select, the pause menu, interruptions, game over and
 * the bonus level.
 */
public class GameFlowTest {

    private final Phone phone = new Phone().toMenu();

    @Test
    public void levelSelectOffersTheUnlockedLevels() {
        phone.set("MenuScreen", "savedLevel", 3);
        phone.open(0);
        phone.frames(5);
        // Sampled five frames in, so fifteen frames later the same 56 by 2 strip must hold more
        // than 25 extra white pixels.
        int early = phone.count(60, 168, 56, 2, 0xFFFFFF);
        phone.frames(15);
        assertTrue("the loading bar grows", phone.count(60, 168, 56, 2, 0xFFFFFF) > early + 25);
        phone.untilMode(1, 60);
        Object game = phone.game();
        assertEquals(3, phone.getInt(game, "level"));
        // With levels 1 to 3 unlocked the choice wraps both ways: down from 3 gives 1, and up from
        // 1 gives 3.
        phone.press(Phone.DOWN);
        assertEquals("down wraps to level 1", 1, phone.getInt(game, "level"));
        phone.press(Phone.UP);
        assertEquals("up wraps to the highest unlocked", 3, phone.getInt(game, "level"));
        phone.press(Phone.UP);
        // A level's lock is sampled at y 13 + n * 11 + 4, so 61 for level 4 and 50 for level 3; by
        // now the selection is on 2.
        assertEquals("a lock on level 4", 0x808080, phone.pixel(45, 13 + 4 * 11 + 4));
        assertTrue("none on level 3", phone.pixel(45, 13 + 3 * 11 + 4) != 0x808080);
        // FIRE starts the chosen level 2, not the saved 3.
        phone.press(Phone.FIRE);
        assertEquals(2, phone.mode());
        assertEquals(2, phone.getInt(game, "level"));
        assertEquals(200, phone.getInt(game, "target"));
    }

    /**
     * The pause menu's cursor stays where it was last, here on MAIN MENU, so NEW GAME is one up.
     */
    @Test
    public void pauseMenuResumesLeavesForTheMenuAndStartsANewGame() {
        phone.startGame();
        phone.press(Phone.FIRE);
        // RIGHT_SOFT in play opens the pause menu, mode 4, and FIRE there resumes.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, phone.mode());
        phone.press(Phone.FIRE);
        phone.untilMode(3, 60);

        phone.pauseToMenu();
        phone.frames(1);
        assertEquals(2, phone.page());
        assertEquals("RESUME", ((String[]) phone.get("MenuScreen", "menuItems"))[0]);
        phone.open(0);
        phone.frames(1);
        assertEquals(3, phone.mode());

        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        phone.untilMode(0, 60);
        phone.untilMode(1, 60);
    }

    @Test
    public void anInterruptionOpensTheResumeOverlay() throws Exception {
        phone.startGame();
        phone.press(Phone.FIRE);
        // hideNotify is called on the MIDlet's canvas; openResumeOverlay acts only in mode 3, so
        // mode 21 here shows that play was running.
        phone.call(phone.get(phone.midlet, "canvas"), "hideNotify");
        assertEquals(21, phone.mode());
        phone.press(Phone.FIRE);
        assertEquals(3, phone.mode());
        // pauseApp also goes through openResumeOverlay, and it clears loop as well, which ends
        // GameMain's own frame thread.
        MIDletBridge.getMIDletAccess().pauseApp();
        phone.frames(1);
        assertEquals(21, phone.mode());
        assertEquals("the overlay's box", 0x000000, phone.pixel(20, 100));
        phone.press(Phone.FIRE);
        assertEquals(3, phone.mode());
        assertEquals(false, phone.get("GameScreen", "resumeMenuOpen"));
    }

    @Test
    public void losingTheLastLifeEndsTheGameAndTheMenuOffersPlayAgain() {
        phone.startGame();
        phone.press(Phone.FIRE);
        phone.crash(1);
        phone.untilMode(7, 60);
        phone.press(Phone.FIRE);
        assertEquals("the game-over picture", 6, phone.mode());
        assertEquals(0x5A1010, phone.pixel(20, 20));
        phone.press(Phone.FIRE);
        assertEquals("no place in the table: the menu", 2, phone.page());
        phone.frames(1);
        assertEquals("PLAY AGAIN", ((String[]) phone.get("MenuScreen", "menuItems"))[0]);
        phone.open(0);
        phone.untilMode(1, 60);
    }

    @Test
    public void theBonusLevelHasOneLifeAndEndsOnTheFinalPage() {
        phone.set("MenuScreen", "savedLevel", 15);
        phone.startGame();
        phone.press(Phone.FIRE);
        assertEquals(15, phone.getInt(phone.game(), "level"));
        phone.press(Phone.FIRE);
        assertEquals(1, phone.getInt(phone.game(), "lives"));
        // Unlike the ordinary game above, whose last crash leads to mode 7, the crash here leads
        // to mode 8.
        phone.crash(1);
        phone.untilMode(8, 60);
    }
}
