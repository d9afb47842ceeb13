/*
 * Test helper that boots the game in MicroEmulator and steers it. The constructor starts Headless
 * with the large device and the system class loader. If JAD lines are given, it first writes them
 * to a temporary file. It then polls for up to 10 s for a new GameController with a canvas. press
 * and waitFor drive and watch canvas.state. toMenu and toFight build on them to walk through the
 * screens. heldCpu freezes the program's boxer, and paint with rgb lets a test read pixels of a
 * rendered frame.
 */
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameController in MicroEmulator, headless and in this JVM, as the phone starts it, and
 * drives its canvas with the phone's key codes.
 */
final class Emulator {

    /**
     * Negative values are the device's game key codes; STAR and HASH are character codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, STAR = 42, HASH = 35;

    final GameController controller;
    final BoxingCanvas canvas;

    Emulator(final String... jadProperties) throws Exception {
        // Remembering the MIDlet that was current before lets a second Emulator in the same JVM
        // wait for a new instance instead of taking the old one.
        final Object before = MIDletBridge.getCurrentMIDlet();
        if (jadProperties.length > 0) {
            final java.io.File jad = java.io.File.createTempFile("boxing", ".jad");
            jad.deleteOnExit();
            // One property per line, with a closing newline.
            java.nio.file.Files.write(jad.toPath(), (String.join("\n", jadProperties) + "\n").getBytes("UTF-8"));
            Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--appclassloader", "system", "--propertiesjad", jad.getPath(), "GameController" });
        }
        else {
            Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--appclassloader", "system", "GameController" });
        }
        final long end = System.currentTimeMillis() + 10000;
        // The loop waits until the MIDlet is a new GameController and startApp has built its
        // canvas.
        while (!(MIDletBridge.getCurrentMIDlet() instanceof GameController) || MIDletBridge.getCurrentMIDlet() == before || ((GameController) MIDletBridge.getCurrentMIDlet()).canvas == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(20);
        }
        this.controller = (GameController) MIDletBridge.getCurrentMIDlet();
        this.canvas = this.controller.canvas;
    }

    void press(final int code) {
        // Both calls run on the test thread back to back, so a move or guard key leaves held at
        // STAND right away.
        this.canvas.keyPressed(code);
        this.canvas.keyReleased(code);
    }

    /**
     * Waits until the canvas shows the state, for at most the given seconds.
     */
    void waitFor(final int state, final int seconds) throws InterruptedException {
        final long end = System.currentTimeMillis() + seconds * 1000L;
        while (this.canvas.state != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + this.canvas.state + " instead of " + state);
            }
            Thread.sleep(10);
        }
    }

    /**
     * From the start to the menu.
     */
    void toMenu() throws InterruptedException {
        if (this.canvas.state == 3) {
            return;
        }
        // The opening screen moves to state 2 after about 1.6 s, inside the 5 s allowed.
        this.waitFor(2, 5);
        this.press(FIRE);
        this.waitFor(3, 2);
    }

    /**
     * From the start through New Game and the hero grid (slot) to the fight screen.
     */
    void toFight(final int slot) throws InterruptedException {
        this.toMenu();
        this.press(FIRE);
        this.waitFor(12, 1);
        this.press(FIRE);
        this.waitFor(6, 1);
        // The grid has rows of four; for example, slot 6 takes two RIGHT presses and one DOWN.
        for (int i = 0; i < slot % 4; ++i) {
            this.press(RIGHT);
        }
        if (slot >= 4) {
            this.press(DOWN);
        }
        this.press(FIRE);
        this.press(FIRE);
        this.waitFor(7, 1);
        this.press(FIRE);
        this.waitFor(4, 5);
    }

    Boxer user() {
        return BoutConfig.playerOnRight ? this.canvas.opponent : this.canvas.player;
    }

    /**
     * The program's boxer, held still (a long timed stand) so that a test alone moves the bout.
     */
    Boxer heldCpu() {
        final Boxer cpu = BoutConfig.playerOnRight ? this.canvas.player : this.canvas.opponent;
        cpu.action = Boxer.STAND;
        // 100000 ticks is over two hours, and think and punch run only at timer 0; a landed hit
        // resets timer to 4 and frees the boxer.
        cpu.timer = 100000;
        return cpu;
    }

    Image paint() {
        // 240 by 320 matches the coordinates the drawing code uses, such as the ground line at
        // 320.
        final Image image = Image.createImage(240, 320);
        this.canvas.paint(image.getGraphics());
        return image;
    }

    static int rgb(final Image image, final int x, final int y) {
        final int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so tests compare plain RGB.
        return pixel[0] & 0xffffff;
    }

    void stop() {
        // exit clears running, so a second stop does nothing.
        if (this.controller.running) {
            this.controller.exit();
        }
    }
}
