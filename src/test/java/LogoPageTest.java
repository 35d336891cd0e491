/*
 * Watches the opening logo page frame by frame and checks the snow that Backdrop draws over later
 * pages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The logo page at the start, and the snow over the pages after it.
 */
public class LogoPageTest {

    private final Phone phone = new Phone();

    @Test
    public void theLogosFadeInWhileTheAnimationRunsThenTheSoundPromptOpens() {
        phone.frames(1);
        assertEquals(0, phone.page());
        // Only the red channel is compared, because the game's logo at this point is the red
        // 0xD03030 once the fade ends.
        assertTrue("dark over the logo at first", (phone.pixel(88, 94) >> 16) < 0x30);
        assertTrue("the animation's bar is short at first", phone.pixel(150, 63) != 0xD03030);
        phone.until("the fade's end", new Phone.Condition() {
            public boolean holds() {
                // fadingIn is read by reflection from the MenuScreen held in GameMain.menuScreen.
                return !(Boolean) phone.get(phone.get("GameMain", "menuScreen"), "fadingIn");
            }
        }, 30);
        phone.frames(1);
        assertEquals("the game's logo", 0xD03030, phone.pixel(88, 94));
        assertEquals("the publisher's logo", 0x3060D0, phone.pixel(86, 140));
        assertEquals("the animation's bar has grown", 0xD03030, phone.pixel(150, 63));
        phone.untilPage(13, 30);
        assertTrue(phone.getInt("MenuScreen", "introTicks") > 50);
    }

    @Test
    public void snowFallsOverThePage() {
        phone.toMenu().open(2);
        // Column 55 holds flake 11, since 11 * 53 = 583 and 583 mod 176 = 55; it falls 1 + 11 % 3
        // = 3 px on each Backdrop draw, so a single draw moves it.
        int[] column = new int[208];
        for (int y = 0; y < 208; y++) {
            column[y] = phone.pixel(55, y);
        }
        phone.frames(1);
        boolean moved = false;
        int flakes = 0;
        for (int y = 20; y < 190; y++) {
            flakes += phone.pixel(55, y) == 0xFFFFFF ? 1 : 0;
            moved |= phone.pixel(55, y) != column[y];
        }
        assertTrue("flakes over the background", flakes > 0);
        assertTrue("falling", moved);
    }
}
