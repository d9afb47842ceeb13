/*
 * Runs the MIDlet and the game's timed state machine. The first startApp builds the canvas, starts
 * its thread and starts run here; later calls only show the canvas again. run calls step every 80
 * ms. step switches on canvas.state, advances canvas.frame and calls changeScreen. A knockdown
 * runs 4, then 14 or 15 (fall), 16 (count), and then 17, 18 and back to 4, or 23 or 24 when the
 * bout ends. A round ends through 9 and 10 back to 4, or to 11 after the last round. All shared
 * state lives in canvas fields and clock.
 */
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
    /**
     * destroyApp clears this, and run stops after its current tick.
     */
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
        /**
         * Cut by 80 each fight tick, so a round is 750 ticks.
         */
        int time = ROUND_TIME;
        /**
         * Index 8 is the last of nine rounds.
         */
        int round;
    }

    protected final void startApp() {
        // The canvas is null only on the first call, so both loops start once; a resume only shows
        // the canvas again.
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
        // Only the fight pauses; other screens keep running.
        if (this.canvas.state == 4) {
            this.canvas.pauseFlag = true;
        }
    }

    protected final void destroyApp(final boolean unconditional) {
        this.running = false;
        // Stops the canvas loop as well.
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

    /**
     * The sleep follows each step, so a tick is at least 80 ms.
     */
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
     * One tick of the timed screens and of the bout. Wipes, curtains and the girl move 8 px a
     * tick, a couple of seconds each.
     */
    final void step() {
        final BoxingCanvas canvas = this.canvas;
        switch (canvas.state) {
            case 1: {
                // The opening screen lasts 20 ticks, about 1.6 s.
                if (++canvas.frame >= 20) {
                    canvas.frame = 0;
                    canvas.changeScreen(1, 2);
                }
                break;
            }
            case 4: {
                if (canvas.pauseFlag) {
                    break;
                }
                canvas.player.update();
                canvas.opponent.update();
                canvas.hitEffects.step();
                // Knockdown is checked before the clock, so a knockout on the last tick counts as
                // a knockdown.
                if (canvas.player.health <= 0 || canvas.opponent.health <= 0) {
                    final Boxer down = this.downBoxer();
                    ++down.knockdowns;
                    // the first two times the boxer gets up at a random count; the third time
                    // it is counted out
                    this.countLimit = (down.knockdowns < 3) ? 2000 + this.random.nextInt(5000) : 9000;
                    canvas.frame = 0;
                    canvas.state = (down == canvas.player) ? 14 : 15;
                }
                else if ((this.clock.time -= 80) <= 0) {
                    this.clock.time = 0;
                    canvas.frame = 0;
                    canvas.state = 9;
                }
                break;
            }
            case 8: {
                // frame is 0 only on the first tick of state 8, so newBout runs once; the wipe
                // then takes 30 ticks.
                if (canvas.frame == 0) {
                    this.newBout();
                    canvas.playSound(3);
                }
                if ((canvas.frame += 8) >= 240) {
                    canvas.frame = 0;
                    canvas.changeScreen(8, 4);
                }
                break;
            }
            case 9: {
                if ((canvas.frame += 8) >= 240) {
                    canvas.hitRegion = -1;
                    canvas.counterRegion = -1;
                    if (this.clock.round == 8) {
                        canvas.frame = 0;
                        this.endBout();
                        canvas.changeScreen(9, 11);
                    }
                    else {
                        ++this.clock.round;
                        this.clock.time = ROUND_TIME;
                        canvas.player.backToCorner();
                        canvas.opponent.backToCorner();
                        // Starting at -120 gives 15 ticks before the bell in state 10, then 30
                        // ticks to 240.
                        canvas.frame = -120;
                        canvas.changeScreen(9, 10);
                    }
                }
                break;
            }
            case 10: {
                // The test for equality works because -120 is a multiple of 8.
                if ((canvas.frame += 8) == 0) {
                    canvas.playSound(3);
                }
                if (canvas.frame >= 240) {
                    canvas.frame = 0;
                    canvas.changeScreen(10, 4);
                }
                break;
            }
            case 11: {
                // Stops at 480 after 60 ticks.
                if (canvas.frame < 480) {
                    canvas.frame += 8;
                }
                break;
            }
            case 14:
            case 15: {
                canvas.hitEffects.step();
                // The fall lasts 12 ticks while the lights keep flashing.
                if (++canvas.frame >= 12) {
                    canvas.frame = 0;
                    canvas.changeScreen(canvas.state, 16);
                }
                break;
            }
            case 16: {
                final Boxer down = this.downBoxer();
                // In state 16, frame holds the count in ms.
                final int next = canvas.frame + 80;
                if (next < this.countLimit) {
                    canvas.frame = next;
                    break;
                }
                canvas.frame = 0;
                if (down.knockdowns < 3) {
                    // The boxer gets up with 100 to 199 health, well under FULL_HEALTH.
                    down.health = 100 + this.random.nextInt(100);
                    canvas.player.backToCorner();
                    canvas.opponent.backToCorner();
                    canvas.changeScreen(16, 17);
                }
                else {
                    // Hands the finishing punch's body frame to the canvas for the end screen.
                    canvas.animStep = down.finishingStep;
                    this.endBout();
                    canvas.changeScreen(16, (down == canvas.player) ? 23 : 24);
                }
                break;
            }
            case 17:
            case 18:
            case 25: {
                if ((canvas.frame += 8) >= 240) {
                    final int from = canvas.state;
                    canvas.frame = 0;
                    // 17 leads to 18, 18 returns to the fight, and 25 leads to 11.
                    canvas.changeScreen(from, (from == 17) ? 18 : ((from == 18) ? 4 : 11));
                }
                break;
            }
            case 22: {
                canvas.changeScreen(22, 26);
                break;
            }
            default: {
                break;
            }
        }
    }

    private Boxer downBoxer() {
        // If both boxers are at 0, the left one counts as down.
        return (this.canvas.player.health <= 0) ? this.canvas.player : this.canvas.opponent;
    }

    /**
     * A fresh bout: full health, both in their corners, round 1 at the full round time, no marks.
     */
    private void newBout() {
        this.canvas.player.newBout();
        this.canvas.opponent.newBout();
        this.clock.round = 0;
        this.clock.time = ROUND_TIME;
        this.canvas.hitRegion = -1;
        this.canvas.counterRegion = -1;
        this.canvas.pauseFlag = false;
    }

    /**
     * Counts the bout that has ended: the boxer with more health won (the one that is out has
     * none).
     */
    private void endBout() {
        // If health is equal when time runs out, leftWon is false, so the right boxer is counted
        // as the winner.
        final boolean leftWon = this.canvas.player.health > this.canvas.opponent.health;
        // True when the user's side won. For example, with playerOnRight true and leftWon false,
        // this gives true.
        this.canvas.wonOnly = leftWon != BoutConfig.playerOnRight;
        ++this.canvas.boutRecord.boutsPlayed;
        if (this.canvas.wonOnly) {
            ++this.canvas.boutRecord.boutsWon;
        }
        this.canvas.hitRegion = -1;
        this.canvas.counterRegion = -1;
    }
}
