/*
 * Drives the menus by key presses sent through the emulator and checks the screen's state, its
 * private menu fields and the static sound flag after each step. Each test starts at the sound
 * question the harness waits for, and toMainMenu answers it with sound on and leaves the intro.
 * The font test compares where ink lands on off-screen images.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenuTest extends MidletHarness {

    /**
     * Item 2 of the main menu is the sound switch that choose(2) picks, and its text follows
     * TennisSetupScreen.soundOn.
     */
    private String soundLabel() throws Exception {
        return ((String[]) field(screen, "mainMenuItems"))[2];
    }

    @Test
    public void startAsksForSoundThenShowsTheMenu() throws Exception {
        assertSame(screen, current());
        press(Canvas.KEY_STAR);
        assertEquals(GameScreen.INTRO, screen.state);
        assertTrue(TennisSetupScreen.soundOn);
        assertEquals("Ovoz BOR", soundLabel());
        action(Canvas.FIRE);
        assertEquals(GameScreen.MAIN_MENU, screen.state);
    }

    @Test
    public void poundAnswersSoundOff() throws Exception {
        press(Canvas.KEY_POUND);
        assertEquals(GameScreen.INTRO, screen.state);
        assertFalse(TennisSetupScreen.soundOn);
        assertEquals("Ovoz YO'Q", soundLabel());
    }

    @Test
    public void menuWrapsAndSwitchesSoundAndVolume() throws Exception {
        toMainMenu();
        // UP on item 0 wraps to 5, and DOWN on 5 wraps back to 0, so the menu runs from item 0 to
        // item 5.
        action(Canvas.UP);
        assertEquals(5, intField("mainMenuIndex"));
        action(Canvas.DOWN);
        assertEquals(0, intField("mainMenuIndex"));
        // toMainMenu switched sound on, so choosing item 2 here turns it off.
        choose(2);
        assertFalse(TennisSetupScreen.soundOn);
        assertEquals("Ovoz YO'Q", soundLabel());
        action(Canvas.LEFT);
        assertEquals(5, intField("volumeLevel"));
        action(Canvas.FIRE);
        assertTrue(TennisSetupScreen.soundOn);
        assertEquals("Ovoz BOR", soundLabel());
        // RIGHT leaves the volume at 5, so 5 is the top. From there five LEFT presses reach 0, the
        // sixth is held at 0, and RIGHT steps back up to 1.
        action(Canvas.RIGHT);
        assertEquals(5, intField("volumeLevel"));
        for (int i = 0; i < 6; i++) {
            action(Canvas.LEFT);
        }
        assertEquals(0, intField("volumeLevel"));
        action(Canvas.RIGHT);
        assertEquals(1, intField("volumeLevel"));
    }

    @Test
    public void helpTurnsThreePages() throws Exception {
        toMainMenu();
        choose(1);
        assertEquals(GameScreen.HELP_INFO, screen.state);
        // Unlike the main menu, help pages don't wrap: UP on page 0 stays there, and three DOWN
        // presses stop at page 2.
        action(Canvas.UP);
        assertEquals(0, intField("pageIndex"));
        for (int i = 0; i < 3; i++) {
            action(Canvas.DOWN);
        }
        assertEquals(2, intField("pageIndex"));
        action(Canvas.UP);
        assertEquals(1, intField("pageIndex"));
        action(Canvas.FIRE);
        assertEquals(GameScreen.MAIN_MENU, screen.state);
    }

    @Test
    public void aboutShowsAndReturns() throws Exception {
        toMainMenu();
        choose(4);
        assertEquals(GameScreen.ABOUT_INFO, screen.state);
        action(Canvas.FIRE);
        assertEquals(GameScreen.MAIN_MENU, screen.state);
    }

    /** Leftmost column and top row that a text colours on a white screen. */
    private static int[] inkedCorner(BitmapFont font, String text, int x, int y, int anchor) {
        Image image = Image.createImage(240, 320);
        font.drawString(image.getGraphics(), text, x, y, anchor);
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        int[] corner = {240, 320};
        // Pixels come back row by row, so index i is column i % 240 and row i / 240; for example,
        // index 24010 is column 10, row 100.
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) != 0xffffff) {
                corner[0] = Math.min(corner[0], i % 240);
                corner[1] = Math.min(corner[1], i / 240);
            }
        }
        return corner;
    }

    @Test
    public void fontsPlaceTextByItsAnchor() throws Exception {
        toMainMenu();
        BitmapFont font = BitmapFont.create("/text/16_Fugu.fnt", 12);
        int centred = Graphics.HCENTER | Graphics.TOP;
        // The strings differ only in the apostrophe. Equal corners when centred on x = 120 mean
        // the curly one is measured as wide as it is drawn.
        assertArrayEquals("a curly apostrophe is measured as it is drawn", inkedCorner(font, "Yo'q", 120, 50, centred),
                inkedCorner(font, "Yo\u2019q", 120, 50, centred));
        // Anchored at the bottom at y = 100, the top of the letter is expected at row 88, twelve
        // rows up.
        assertEquals("the line height is the font's own", 100 - 12,
                inkedCorner(font, "A", 10, 100, Graphics.LEFT | Graphics.BOTTOM)[1]);
        WrappedText.drawCenteredText(Image.createImage(240, 320).getGraphics(), "Yutdingiz!", 120, 125, screen.headerImage);
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        toMainMenu();
        choose(5);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
