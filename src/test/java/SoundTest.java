/*
 * Tests the sound prompt (page 13) and the sound page (menu item 3, page 5), reading the sound
 * player by reflection. Phone is built without toMenu, so each test chooses its own answer to the
 * prompt. Index 0 of the players array is the intro music.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The sound prompt and the sound page.
 */
public class SoundTest {

    private final Phone phone = new Phone();

    private Object sound() {
        return phone.get("MenuScreen", "soundPlayer");
    }

    private Player intro() {
        return ((Player[]) phone.get(sound(), "players"))[0];
    }

    @Test
    public void yesTurnsSoundOnWithTheIntroMusic() {
        phone.untilPage(13, 60);
        phone.press(Phone.LEFT_SOFT);
        assertEquals("the intro page", 1, phone.page());
        assertEquals(true, phone.get(sound(), "enabled"));
        // After yes, the intro page comes up with the intro player already started.
        assertEquals(Player.STARTED, intro().getState());
    }

    @Test
    public void noLeavesSoundOffAndNothingPlays() {
        phone.untilPage(13, 60);
        phone.press(Phone.RIGHT_SOFT);
        phone.frames(5);
        assertEquals(1, phone.page());
        assertEquals(false, phone.get(sound(), "enabled"));
        // After no, the intro player was never created.
        assertEquals(null, intro());
    }

    @Test
    public void theSoundPageStepsTheVolumeAndMutes() {
        phone.toMenu().open(3);
        assertEquals(5, phone.page());
        phone.press(Phone.RIGHT);
        // RIGHT raises the volume to 60 and turns sound on. The bar check below expects the sixth
        // bar filled.
        assertEquals(60, phone.getInt(sound(), "volume"));
        assertEquals(true, phone.get(sound(), "enabled"));
        assertEquals(Player.STARTED, intro().getState());
        assertTrue("bar 6 filled", phone.count(88, 72, 9, 28, 0xFFFFFF) > 200);
        for (int i = 0; i < 7; i++) {
            // Seven presses take the volume from 60 down to 0, and it stays at 0.
            phone.press('4');
        }
        assertEquals(0, phone.getInt(sound(), "volume"));
        assertEquals("0 stops the sound", false, phone.get(sound(), "enabled"));
        assertTrue(intro().getState() != Player.STARTED);
        assertTrue("bar 1 empty", phone.count(28, 96, 9, 4, 0xFFFFFF) < 8);

        phone.press(Phone.FIRE);
        // FIRE on the volume row does not leave mute.
        assertEquals("FIRE on the volume row leaves mute", false, phone.get(sound(), "enabled"));
        phone.press(Phone.DOWN);
        assertEquals(1, phone.getInt("GameMain", "soundOption"));
        // On the second row, each FIRE toggles sound, first on with the intro restarting, then off
        // again.
        phone.press(Phone.FIRE);
        assertEquals(true, phone.get(sound(), "enabled"));
        assertEquals(Player.STARTED, intro().getState());
        phone.press(Phone.FIRE);
        assertEquals(false, phone.get(sound(), "enabled"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, phone.page());
    }
}
