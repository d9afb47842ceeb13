/*
 * Checks what follows when a boxer's health reaches 0: a knockdown the boxer gets up from, a
 * knockout on the third one, and a bout that runs out of rounds and is decided on health, with
 * each finished bout counted in canvas.boutRecord. knockDownTheProgramsBoxer is the shared opening
 * that puts the held cpu boxer one punch from 0 and waits through states 15 and 16.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KnockoutTest {

    private Emulator emulator;
    private BoxingCanvas canvas;

    @Before
    public void start() throws Exception {
        this.emulator = new Emulator();
        this.canvas = this.emulator.canvas;
    }

    @After
    public void stop() {
        this.emulator.stop();
    }

    /**
     * Places the held cpu 50 px from the user with health 10, so one punch from the given key
     * leaves its health at 0. knockdownsBefore lets a caller make this the first knockdown or the
     * third.
     */
    private Boxer knockDownTheProgramsBoxer(final int knockdownsBefore, final char key) throws InterruptedException {
        this.emulator.toFight(0);
        final Boxer cpu = this.emulator.heldCpu();
        cpu.x = this.canvas.player.x + 50;
        cpu.knockdowns = knockdownsBefore;
        cpu.health = 10;
        this.emulator.press(key);
        assertEquals(0, cpu.health);
        this.emulator.waitFor(15, 1);
        this.emulator.waitFor(16, 3);
        return cpu;
    }

    @Test
    public void aKnockedDownBoxerGetsUpWithSomeHealth() throws Exception {
        // With no earlier knockdowns the boxer gets up: after states 17 and 18 the fight is back
        // at state 4 with health above 0, knockdowns at 1 and no bout counted yet.
        final Boxer cpu = this.knockDownTheProgramsBoxer(0, '1');
        this.emulator.waitFor(17, 9);
        assertTrue(this.canvas.frame < 9000);
        this.emulator.waitFor(18, 4);
        this.emulator.waitFor(4, 4);
        assertTrue(cpu.health > 0);
        assertEquals(1, cpu.knockdowns);
        assertEquals(0, this.canvas.boutRecord.boutsPlayed);
    }

    @Test
    public void theThirdKnockdownIsAKnockoutCountedOnTheResults() throws Exception {
        // Two earlier knockdowns make this the third, which leads to state 24 with animStep 8
        // instead of getting up.
        this.knockDownTheProgramsBoxer(2, '9');
        this.emulator.waitFor(24, 11);
        assertEquals(8, this.canvas.animStep);
        while (this.canvas.state == 24) {
            this.emulator.paint();
        }
        this.emulator.waitFor(25, 1);
        this.emulator.waitFor(11, 4);
        // The knockout is counted as one bout played and won, and wonOnly is set.
        assertEquals(1, this.canvas.boutRecord.boutsPlayed);
        assertEquals(1, this.canvas.boutRecord.boutsWon);
        assertTrue(this.canvas.wonOnly);
        // FIRE at state 11 does nothing at first; only once frame has reached 480 does FIRE move
        // on to state 26.
        this.emulator.press(Emulator.FIRE);
        assertEquals(11, this.canvas.state);
        while (this.canvas.frame < 480) {
            Thread.sleep(20);
        }
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitFor(26, 1);
        this.emulator.paint();
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitFor(19, 1);
        // From state 19, HASH goes back to state 3, and a new fight from there starts with 400
        // health each and round 0, so nothing of the knocked-out bout carries over.
        this.emulator.press(Emulator.HASH);
        this.emulator.waitFor(3, 1);
        this.emulator.toFight(0);
        assertEquals(400, this.canvas.player.health);
        assertEquals(400, this.canvas.opponent.health);
        assertEquals(0, this.emulator.controller.clock.round);
    }

    @Test
    public void afterTheLastRoundTheDecisionGoesToHealthAndIsCounted() throws Exception {
        // The user has 100 health against the opponent's 400, and the clock is at round 8 with 300
        // left. This time the round end goes from state 9 straight to 11 rather than 10, and the
        // bout is counted as played but lost, with wonOnly false.
        this.emulator.toFight(0);
        this.canvas.player.health = 100;
        this.emulator.controller.clock.round = 8;
        this.emulator.controller.clock.time = 300;
        this.emulator.waitFor(9, 1);
        this.emulator.waitFor(11, 4);
        assertEquals(1, this.canvas.boutRecord.boutsPlayed);
        assertEquals(0, this.canvas.boutRecord.boutsWon);
        assertFalse(this.canvas.wonOnly);
    }
}
