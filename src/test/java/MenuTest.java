/*
 * Drives the intro page, the main menu and its text pages with key presses, and draws straight
 * through a menu font to check BitmapFont's anchoring.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The intro page, the main menu and its text pages.
 */
public class MenuTest {

    private final Phone phone = new Phone();

    @Test
    public void theIntroPromptBlinksAndFireOpensTheMenu() {
        phone.untilPage(13, 60);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, phone.page());
        int shown = 0;
        // Each of eleven consecutive frames is sampled at 88,200, where the prompt's colour
        // 0xF0E060 shows while the prompt is lit.
        for (int i = 0; i < 11; i++) {
            phone.frames(1);
            shown += phone.pixel(88, 200) == 0xF0E060 ? 1 : 0;
        }
        assertEquals("hidden 3 frames of 11", 8, shown);
        phone.press(Phone.FIRE);
        assertEquals(2, phone.page());
    }

    @Test
    public void theMenuWrapsAndFireSlidesTheTrainOutToTheItem() {
        phone.toMenu();
        phone.press(Phone.UP);
        assertEquals("up from START wraps to EXIT", 7, phone.getInt("MenuScreen", "menuIndex"));
        // The '8' key, bit 1 << 8 in GameMain's key scheme, moves the cursor from 7 back to 0.
        phone.press('8');
        assertEquals(0, phone.getInt("MenuScreen", "menuIndex"));
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        // Two DOWNs reach index 2; FIRE on it slides the menu out, with slideX below 0, for 20 to
        // 30 frames before page 4 opens.
        phone.press(Phone.FIRE);
        phone.frames(20);
        assertEquals("still sliding", 2, phone.page());
        assertTrue(phone.getInt("MenuScreen", "slideX") < 0);
        phone.frames(10);
        assertEquals("the controls", 4, phone.page());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, phone.page());
    }

    @Test
    public void theStoryIsWrappedIntoPagesAndBackReturns() {
        phone.toMenu().open(1);
        assertEquals(3, phone.page());
        assertTrue("the title's glyphs", phone.count(60, 7, 56, 8, 0xFFFFFF) > 20);
        assertTrue("the text's glyphs", phone.count(10, 37, 156, 140, 0xFFFFFF) > 400);
        phone.press(Phone.DOWN);
        assertEquals(1, phone.getInt("MenuScreen", "pageIndex"));
        phone.press(Phone.DOWN);
        // Unlike the menu cursor, the story's page index stops at its last page instead of
        // wrapping.
        assertEquals("the last page", 1, phone.getInt("MenuScreen", "pageIndex"));
        phone.press('2');
        assertEquals(0, phone.getInt("MenuScreen", "pageIndex"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, phone.page());
        phone.open(6);
        assertEquals("about", 8, phone.page());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, phone.page());
    }

    @Test
    public void textIsPlacedByItsAnchorAndLeavesTheClip() {
        phone.toMenu();
        Object font = ((Object[]) phone.get("MenuScreen", "fonts"))[0];
        // Each row holds an anchor and, at index 2, the expected top of the ink; 92 and 96 are 100
        // - 8 and 100 - 8 / 2, drawString's BOTTOM and VCENTER shifts for a line height of 8.
        int[][] anchors = { { Graphics.TOP | Graphics.HCENTER, 0, 100 }, { Graphics.TOP | Graphics.LEFT, 0, 100 },
                { Graphics.BOTTOM | Graphics.RIGHT, 0, 92 }, { Graphics.VCENTER | Graphics.HCENTER, 0, 96 } };
        for (int[] a : anchors) {
            Image image = Image.createImage(176, 208);
            Graphics g = image.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            // The clip is narrowed before drawing; drawString narrows it for each glyph and must
            // put back this 150-wide one.
            g.setClip(10, 10, 150, 180);
            phone.call(font, "drawString", g, "WIDE TEXT", 88, 100, a[0], true);
            assertEquals(150, g.getClipWidth());
            int[] rgb = new int[176 * 208];
            image.getRGB(rgb, 0, 176, 0, 0, 176, 208);
            int left = 176, right = 0, top = 208;
            for (int i = 0; i < rgb.length; i++) {
                if ((rgb[i] & 0xFFFFFF) != 0) {
                    left = Math.min(left, i % 176);
                    right = Math.max(right, i % 176);
                    top = Math.min(top, i / 176);
                }
            }
            assertTrue("glyphs for anchor " + a[0], right > left);
            assertTrue("top for anchor " + a[0], Math.abs(top - a[2]) <= 2);
            // LEFT is checked at the ink's left edge, RIGHT at its right edge and the others at
            // its middle, each within 3 px of 88; the measured width also counts letter spacing
            // after each glyph.
            int x = (a[0] & Graphics.LEFT) != 0 ? left : (a[0] & Graphics.RIGHT) != 0 ? right : (left + right) / 2;
            assertTrue("x for anchor " + a[0], Math.abs(x - 88) <= 3);
        }
    }
}
