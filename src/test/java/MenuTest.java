/*
 * Checks the screens before a fight and the drawing of text: start-up with its intro music, moving
 * through the menu and its sound and volume settings, the screen each item opens, exit, and where
 * TextRenderer and MessageBox place characters. The first five tests drive a fresh Emulator from
 * start-up or from toMenu. The last builds its own font image and TextRenderer and draws onto
 * plain images without the canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    private Emulator emulator;

    @Before
    public void start() throws Exception {
        this.emulator = new Emulator();
    }

    @After
    public void stop() {
        this.emulator.stop();
    }

    @Test
    public void loadingFillsThenIntroWithMusicThenMenu() throws Exception {
        // The canvas starts at state 1 and gets to 2 by itself; introPlayer is private, so
        // reflection reads it to check that its Player is in the STARTED state by then.
        final BoxingCanvas canvas = this.emulator.canvas;
        assertEquals(1, canvas.state);
        this.emulator.waitFor(2, 5);
        final java.lang.reflect.Field intro = BoxingCanvas.class.getDeclaredField("introPlayer");
        intro.setAccessible(true);
        assertEquals(Player.STARTED, ((Player) intro.get(canvas)).getState());
        // FIRE then moves on to state 3.
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitFor(3, 2);
    }

    @Test
    public void menuWrapsTogglesSoundAndSetsVolume() throws Exception {
        this.emulator.toMenu();
        final OptionsMenu menu = this.emulator.canvas.menu;
        // UP gives index 4, and from 4 three DOWN presses give 2, wrapping after 4 through 0 and
        // 1.
        this.emulator.press(Emulator.UP);
        assertEquals(4, menu.selectedIndex);
        this.emulator.press(Emulator.DOWN);
        this.emulator.press(Emulator.DOWN);
        this.emulator.press(Emulator.DOWN);
        assertEquals(2, menu.selectedIndex);
        // Volume is capped at 5 (4 plus two RIGHT presses gives 5) and stops at 0 (seven LEFT
        // presses from 5 give 0).
        OptionsMenu.volume = 4;
        this.emulator.press(Emulator.RIGHT);
        this.emulator.press(Emulator.RIGHT);
        assertEquals(5, OptionsMenu.volume);
        for (int i = 0; i < 7; ++i) {
            this.emulator.press(Emulator.LEFT);
        }
        assertEquals(0, OptionsMenu.volume);
        // FIRE on item 2 turns sound off and relabels the item; while sound is off, RIGHT leaves
        // volume at 0.
        this.emulator.press(Emulator.FIRE);
        assertFalse(OptionsMenu.soundOn);
        assertEquals("Sound Off", menu.items[2]);
        this.emulator.press(Emulator.RIGHT);
        assertEquals(0, OptionsMenu.volume);
        this.emulator.press(Emulator.FIRE);
        assertTrue(OptionsMenu.soundOn);
        assertEquals("Sound On", menu.items[2]);
        // volume is static and outlives this emulator, so it is set back to 3 for the tests that
        // follow.
        OptionsMenu.volume = 3;
    }

    @Test
    public void menuItemsOpenTheirScreensAndFireComesBack() throws Exception {
        this.emulator.toMenu();
        // Each pair is a menu index and the state FIRE on it must reach: item 1 gives 13 and item
        // 3 gives 27, and FIRE there goes back to state 3; the paint in between draws each screen
        // once.
        final int[][] itemScreen = { { 1, 13 }, { 3, 27 } };
        for (int i = 0; i < itemScreen.length; ++i) {
            this.emulator.canvas.menu.selectedIndex = itemScreen[i][0];
            this.emulator.press(Emulator.FIRE);
            this.emulator.waitFor(itemScreen[i][1], 1);
            this.emulator.paint();
            this.emulator.press(Emulator.FIRE);
            this.emulator.waitFor(3, 1);
        }
        // Item 0 leads to state 12 and then, on FIRE, to state 6, the state FightTest sets for
        // choosing a hero.
        this.emulator.canvas.menu.selectedIndex = 0;
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitFor(12, 1);
        this.emulator.paint();
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitFor(6, 1);
        this.emulator.paint();
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        this.emulator.toMenu();
        // Item 4 ends the program: the controller and the canvas both stop running, and
        // MicroEmulator's MIDletBridge no longer reports the controller as the current MIDlet.
        this.emulator.canvas.menu.selectedIndex = 4;
        this.emulator.press(Emulator.FIRE);
        assertFalse(this.emulator.controller.running);
        assertFalse(this.emulator.canvas.running);
        assertNotSame(this.emulator.controller, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void menuTextIsCentredInTheMenuFont() throws Exception {
        this.emulator.toMenu();
        // "New Game": 8 cells of 9 px centred on 120 span x 84 to 155, top at y 99; the space
        // (cell 3, x 111 to 119) shows the highlight button behind.
        final javax.microedition.lcdui.Image screen = this.emulator.paint();
        // (84, 99) and (155, 108) are the first and last white pixels, since 84 + 8 * 9 - 1 = 155;
        // just outside them, in the space cell and below at y 109 the button colour 0xc86e14
        // shows.
        assertEquals(0xffffff, Emulator.rgb(screen, 84, 99));
        assertEquals(0xffffff, Emulator.rgb(screen, 155, 108));
        assertEquals(0xc86e14, Emulator.rgb(screen, 83, 99));
        assertEquals(0xc86e14, Emulator.rgb(screen, 115, 99));
        assertEquals(0xc86e14, Emulator.rgb(screen, 156, 99));
        assertEquals(0xc86e14, Emulator.rgb(screen, 120, 109));
    }

    @Test
    public void otherCharactersDrawAsApostropheAndMessagesWrap() throws Exception {
        // a small font, black but for its red apostrophe cell
        final javax.microedition.lcdui.Image font = javax.microedition.lcdui.Image.createImage(95 * 6, 8);
        final javax.microedition.lcdui.Graphics g = font.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 95 * 6, 8);
        g.setColor(0xff0000);
        // The apostrophe's cell starts at ('\'' - 32) * 6 = 7 * 6 = 42, since cells run from the
        // space character, one per 6 px.
        g.fillRect(('\'' - 32) * 6, 0, 6, 8);
        final javax.microedition.lcdui.Image target = javax.microedition.lcdui.Image.createImage(40, 10);
        final TextRenderer text = new TextRenderer();
        text.setFont(font, 2);
        text.drawString(target.getGraphics(), "\u2019", 20, 0);
        assertEquals(0xff0000, Emulator.rgb(target, 17, 0));
        assertEquals(0xff0000, Emulator.rgb(target, 22, 7));
        assertEquals(0xffffff, Emulator.rgb(target, 16, 0));
        assertEquals(0xffffff, Emulator.rgb(target, 23, 0));
        final MessageBox box = new MessageBox(text);
        box.font = font;
        // Four 10-letter words and three spaces make 43 characters.
        box.texts[1] = "aaaaaaaaaa bbbbbbbbbb cccccccccc dddddddddd";
        box.setMessage(1);
        final javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(240, 320);
        // Lines are centred on x 120: the first, 32 characters of 6 px = 192 px, starts at 120 -
        // 96 = 24, and the second, 10 characters, at 120 - 30 = 90 on the next line at y 10, with
        // white just left of it; nothing reaches a third line at y 20.
        box.draw(screen.getGraphics(), 0, 10);
        // 32 characters fit a line of 216 px, so the last word goes to a second line
        assertEquals(0x000000, Emulator.rgb(screen, 120 - 16 * 6, 0));
        assertEquals(0x000000, Emulator.rgb(screen, 120 - 5 * 6, 10));
        assertEquals(0xffffff, Emulator.rgb(screen, 120 - 5 * 6 - 1, 10));
        assertEquals(0xffffff, Emulator.rgb(screen, 120, 20));
    }
}
