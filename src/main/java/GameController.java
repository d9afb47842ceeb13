import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. startApp builds the canvas and starts both 80 ms loops: the canvas's repaint loop
 * and this one, which moves the timed screens on and runs the bout.
 */
public final class GameController extends MIDlet implements Runnable {

    /**
     * Round length in ms. It stays under 100 s, the most the two timer digits can show.
     */
    static final int ROUND_TIME = 60000;

    BoxingCanvas canvas;
    final Clock clock = new Clock();
    boolean running;
    private final Random random = new Random();
    /**
     * Count in ms at which the boxer that is down gets up; 9000 or more means counted out.
     */
    private int countLimit;

    /**
     * The round clock: time left in ms and the round index, 0 to 8.
     */
    static final class Clock {
        int time = ROUND_TIME;
        int round;
    }

    protected final void startApp() {
        if (this.canvas == null) {
            this.canvas = new BoxingCanvas();
            this.canvas.setController(this);
            Display.getDisplay(this).setCurrent(this.canvas);
            this.canvas.startThread();
            this.running = true;
            new Thread(this).start();
            return;
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected final void pauseApp() {
        if (this.canvas.state == 4) {
            this.canvas.pauseFlag = true;
        }
    }

    protected final void destroyApp(final boolean unconditional) {
        this.running = false;
        this.canvas.running = false;
        this.canvas.stopMusic();
    }

    /**
     * Exit from the menu ends the MIDlet.
     */
    final void exit() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }

    /**
     * Answers of the record screens: 2 is yes to message 3, 3 is no, 0 is continue on message 2.
     */
    final void handleChoice(final int choice) {
        switch (choice) {
            case 0: {
                this.canvas.openCountrySelect();
                break;
            }
            case 2: {
                this.canvas.messageBox.setMessage(2);
                this.canvas.changeScreen(19, 21);
                break;
            }
            case 3: {
                this.canvas.changeScreen(19, 3);
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void run() {
        while (this.running) {
            this.step();
            try {
                Thread.sleep(80L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One tick of the timed screens.
     */
    final void step() {
        final BoxingCanvas canvas = this.canvas;
        switch (canvas.state) {
            case 1: {
                if (++canvas.frame >= 20) {
                    canvas.frame = 0;
                    canvas.changeScreen(1, 2);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
