/*
 * Drives the boxing game through Emulator and checks the fight: how a bout starts, how the
 * opponent and the side follow the chosen hero, punches against guard and distance, the marks
 * drawn for hits, the program's own boxer coming in, which boxer the keys move, the end of a round
 * and pausing. Each test gets a fresh Emulator in start and stops it in stop. BoxingCanvas fields
 * and static fields such as BoutConfig.playerOnRight, BoxingCanvas.phase and selectedHero are set
 * directly to reach a point without playing up to it. Keys go through Emulator.press or straight
 * to keyPressed and keyReleased, and waitFor is given the canvas state expected next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FightTest {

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

    @Test
    public void newGameReachesTheFightWithBothBoxersStanding() throws Exception {
        this.emulator.toFight(5);
        assertFalse(BoutConfig.playerOnRight);
        assertEquals(3, Boxer.leftSpriteId);
        // Setting pauseFlag freezes the fight, as pauseFreezesTheFightUntilTheSoftKeyAgain shows,
        // so the starting values below are read before the clock or the boxers move on; it is
        // cleared again before painting.
        this.canvas.pauseFlag = true;
        assertEquals(400, this.canvas.player.health);
        assertEquals(400, this.canvas.opponent.health);
        assertEquals(0, this.emulator.controller.clock.round);
        // The clock counts down from ROUND_TIME, so a value above ROUND_TIME - 1000 shows the
        // round has only just begun.
        assertTrue(this.emulator.controller.clock.time > GameController.ROUND_TIME - 1000);
        // hitRegion is -1 until a punch lands on the user; later tests wait for it to leave -1.
        assertEquals(-1, this.canvas.hitRegion);
        this.canvas.pauseFlag = false;
        this.emulator.heldCpu();
        final Image screen = this.emulator.paint();
        // Pixel (5, 300) is taken as the bare floor; a different colour at each boxer's x on the
        // same row, and at the opponent's x higher up at y 230, shows both boxers are drawn there
        // standing.
        final int floor = Emulator.rgb(screen, 5, 300);
        assertNotEquals(floor, Emulator.rgb(screen, this.canvas.player.x, 300));
        assertNotEquals(floor, Emulator.rgb(screen, this.canvas.opponent.x, 300));
        assertNotEquals(floor, Emulator.rgb(screen, this.canvas.opponent.x, 230));
    }

    @Test
    public void theOpponentComesFromTheOtherGroupAndTheSideFollowsTheHero() throws Exception {
        this.emulator.toMenu();
        // All eight slots are gone through three times, and each pass must give the same grouping.
        for (int round = 0; round < 3; ++round) {
            for (int slot = 0; slot < 8; ++slot) {
                // phase 0 and state 6 are the point where FIRE takes the chosen hero; selectedHero
                // and playerHero are set together because the grouping checks read playerHero.
                BoxingCanvas.phase = 0;
                this.canvas.state = 6;
                BoxingCanvas.selectedHero = (byte) slot;
                BoxingCanvas.playerHero = Boxer.heroIds[slot];
                this.emulator.press(Emulator.FIRE);
                // Slots 0, 2, 5 and 7 must hold heroes with ids below 4 and get an opponent with
                // an id of 4 or more, and the other slots the reverse; for slot 2 both playerHero
                // < 4 and oppHero >= 4 are expected.
                final boolean leftGroup = slot == 0 || slot == 2 || slot == 5 || slot == 7;
                assertEquals(leftGroup, BoxingCanvas.playerHero < 4);
                assertEquals(leftGroup, BoxingCanvas.oppHero >= 4);
                this.emulator.press(Emulator.FIRE);
                this.emulator.waitFor(7, 1);
                // The side follows the group: a hero from slots 0, 2, 5 or 7 fights from the left,
                // the others from the right.
                assertEquals(!leftGroup, BoutConfig.playerOnRight);
            }
        }
    }

    @Test
    public void aLandedPunchHurtsAndMarksAGuardedOneDoesNot() throws Exception {
        this.emulator.toFight(0);
        final Boxer user = this.canvas.player;
        final Boxer cpu = this.emulator.heldCpu();
        // At 60 px the cpu is within reach of the user's punches; the last step moves it to REACH
        // + 4 to put it just out of reach.
        cpu.x = user.x + 60;
        // Against a high guard the punch from key 1 does nothing: health stays 400 and
        // counterRegion stays -1.
        cpu.action = Boxer.GUARD_HIGH;
        this.emulator.press('1');
        assertEquals(400, cpu.health);
        assertEquals(-1, this.canvas.counterRegion);
        // user.timer is zeroed before each later press so the previous punch does not hold back
        // the next one.
        user.timer = 0;
        // Key 7 gets past the high guard: 400 - 20 = 380, counterRegion becomes 2 and the cpu goes
        // to STAGGER_LOW.
        this.emulator.press('7');
        assertEquals(380, cpu.health);
        assertEquals(2, this.canvas.counterRegion);
        assertEquals(Boxer.STAGGER_LOW, cpu.action);
        // cpu.timer is set high and the action put back to STAND, so the last punch meets a boxer
        // standing free just out of reach.
        cpu.timer = 100000;
        cpu.x = user.x + Boxer.REACH + 4;
        cpu.action = Boxer.STAND;
        user.timer = 0;
        this.emulator.press(Emulator.FIRE);
        // Out of reach, the FIRE punch leaves health at 380.
        assertEquals(380, cpu.health);
    }

    @Test
    public void eachBoxersMarkIsDrawnThroughItsBlinkingFrame() throws Exception {
        this.emulator.toFight(0);
        final Boxer user = this.canvas.player;
        final Boxer cpu = this.emulator.heldCpu();
        // The user's punch with key 7 marks region 2 in counterRegion while hitRegion stays -1;
        // the cpu's punch(8) then marks region 3 in hitRegion, so each boxer's mark lives in its
        // own field.
        cpu.x = user.x + 60;
        this.emulator.press('7');
        assertEquals(2, this.canvas.counterRegion);
        assertEquals(-1, this.canvas.hitRegion);
        // 21 paints step through the mark's blinking frames; any exception while painting them
        // fails the test.
        for (int i = 0; i < 21; ++i) {
            this.emulator.paint();
        }
        // cpu.timer is cleared so punch(8) can start at once.
        cpu.timer = 0;
        cpu.punch(8);
        assertEquals(3, this.canvas.hitRegion);
        for (int i = 0; i < 21; ++i) {
            this.emulator.paint();
        }
    }

    @Test
    public void theProgramsBoxerComesInAndLandsOnAUserWhoDoesNothing() throws Exception {
        this.emulator.toFight(0);
        // Polls every 5 ms, for up to 20 s, until hitRegion leaves -1. The program's boxer is not
        // held here, so it must walk in and land a punch by itself.
        final long end = System.currentTimeMillis() + 20000;
        while (this.canvas.hitRegion < 0) {
            assertTrue("no punch landed", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // By then the user has lost health and the gap between the boxers is at most REACH.
        assertTrue(this.canvas.player.health < 400);
        assertTrue(this.canvas.opponent.x - this.canvas.player.x <= Boxer.REACH);
    }

    @Test
    public void keysReachOnlyTheUsersBoxerOnEitherSide() throws Exception {
        this.emulator.toFight(0);
        // The user starts on the left here, so the user's boxer is canvas.player.
        this.checkKeysMoveOnly(this.canvas.player);
        // Back at state 6 with phase 0, RIGHT moves the choice to a hero who fights from the
        // right, and the FIRE presses and waits reach the fight again; now the user's boxer is
        // canvas.opponent, so player and opponent name sides, not who controls them.
        BoxingCanvas.phase = 0;
        this.canvas.state = 6;
        this.emulator.press(Emulator.RIGHT);
        this.emulator.press(Emulator.FIRE);
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitFor(7, 1);
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitFor(4, 5);
        assertTrue(BoutConfig.playerOnRight);
        this.checkKeysMoveOnly(this.canvas.opponent);
    }

    /**
     * Holds LEFT for 400 ms and expects the given boxer to move left while the boxer from heldCpu
     * keeps its x; held UP must give GUARD_HIGH and key 3 action 3, with the cpu left at STAND.
     * LEFT lowers x from either side, so keys move by screen direction, not toward or away from
     * the opponent.
     */
    private void checkKeysMoveOnly(final Boxer user) throws InterruptedException {
        final Boxer cpu = this.emulator.heldCpu();
        // cpu() being false confirms the keys go to the boxer the user controls.
        assertFalse(user.cpu());
        final int userX = user.x;
        final int cpuX = cpu.x;
        this.canvas.keyPressed(Emulator.LEFT);
        Thread.sleep(400);
        this.canvas.keyReleased(Emulator.LEFT);
        assertTrue(user.x < userX);
        assertEquals(cpuX, cpu.x);
        this.canvas.keyPressed(Emulator.UP);
        assertEquals(Boxer.GUARD_HIGH, user.action);
        this.canvas.keyReleased(Emulator.UP);
        this.emulator.press('3');
        assertEquals(3, user.action);
        assertEquals(Boxer.STAND, cpu.action);
    }

    @Test
    public void theRoundEndsAtZeroAndTheNextOneStarts() throws Exception {
        this.emulator.toFight(0);
        // A clock of 300 runs the round out almost at once: states 9 and then 10 follow, round
        // goes from 0 to 1, and at state 4 the clock is back near ROUND_TIME.
        this.emulator.controller.clock.time = 300;
        this.emulator.waitFor(9, 1);
        this.emulator.waitFor(10, 4);
        assertEquals(1, this.emulator.controller.clock.round);
        this.emulator.waitFor(4, 5);
        assertTrue(this.emulator.controller.clock.time > GameController.ROUND_TIME - 1000);
    }

    @Test
    public void pauseFreezesTheFightUntilTheSoftKeyAgain() throws Exception {
        this.emulator.toFight(0);
        // LEFT_SOFT sets pauseFlag; while it is set, RIGHT and key 1 change nothing, and over 400
        // ms neither the clock nor the opponent, which is not held here, moves.
        this.emulator.press(Emulator.LEFT_SOFT);
        assertTrue(this.canvas.pauseFlag);
        final int time = this.emulator.controller.clock.time;
        final int cpuX = this.canvas.opponent.x;
        this.emulator.press(Emulator.RIGHT);
        this.emulator.press('1');
        Thread.sleep(400);
        assertEquals(time, this.emulator.controller.clock.time);
        assertEquals(cpuX, this.canvas.opponent.x);
        assertEquals(Boxer.STAND, this.canvas.player.action);
        // A second LEFT_SOFT resumes, and 300 ms later the clock has counted down below its paused
        // value.
        this.emulator.press(Emulator.LEFT_SOFT);
        assertFalse(this.canvas.pauseFlag);
        Thread.sleep(300);
        assertTrue(this.emulator.controller.clock.time < time);
        // pauseApp, the MIDlet's pause call from the platform, also sets pauseFlag.
        this.emulator.controller.pauseApp();
        assertTrue(this.canvas.pauseFlag);
    }
}
