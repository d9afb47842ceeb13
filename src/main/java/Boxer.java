/*
 * Holds one boxer's position, health and current action, and runs its part of the fight.
 * GameController.step calls update on both boxers every 80 ms tick. The canvas passes key events
 * to onKeyPressed and onKeyReleased. punch reaches the other boxer through takeHit, which writes
 * the blood-mark fields on the shared canvas. A boxer either runs a timed action while timer is
 * above 0, or shows held once the timer is 0. cpu decides which of the two boxers think steers.
 */
import java.util.Random;

/**
 * One boxer of the bout: side 1 is the left boxer (canvas.player), side 2 the right one
 * (canvas.opponent). The user drives one of them through the keys; the program drives the other.
 */
final class Boxer {

    /**
     * Hero id of each grid slot.
     */
    static final byte[] heroIds = { 0, 4, 1, 5, 6, 2, 7, 3 };
    /**
     * Sprite folders /pN of the left and right boxer.
     */
    static int leftSpriteId = 1;
    static int rightSpriteId = 2;

    /**
     * Actions besides the four punches 2, 3 (to the head) and 7, 8 (to the body).
     */
    static final int STAND = 0;
    static final int WALK = 1;
    static final int GUARD_HIGH = 4;
    static final int GUARD_LOW = 5;
    static final int STAGGER_HIGH = 6;
    static final int STAGGER_LOW = 9;
    /**
     * Body frame of each action; the punches 2, 3, 7, 8 are frames 3, 4, 6, 8, the replay's
     * animStep.
     */
    static final int[] BODY_FRAME = { 1, 2, 3, 4, 5, 7, 9, 6, 8, 10 };
    /**
     * think picks one of these four at random.
     */
    private static final int[] PUNCHES = { 2, 3, 7, 8 };
    /**
     * A head hit costs 30 and a body hit 20, so from full health the 14th head punch ends at 0
     * (400 - 13*30 = 10, then clamped).
     */
    static final int FULL_HEALTH = 400;
    /**
     * Largest distance between the two at which a punch lands.
     */
    static final int REACH = 64;
    /**
     * Walking never brings the two closer than 40 px, which is inside REACH, so a walking boxer
     * can always get into range.
     */
    private static final int MIN_GAP = 40;
    /**
     * Pixels moved per tick while walking.
     */
    private static final int STEP = 4;
    private static final Random random = new Random();

    /**
     * 1 or 2. It fixes the starting corner, the walking limits and which canvas mark fields a hit
     * writes.
     */
    private final int side;
    private GameController controller;
    int x;
    /**
     * Where the canvas last drew this boxer; the program's boxer judges the distance by it.
     */
    int lastX;
    int health;
    int action;
    /**
     * Ticks left of a timed action (punch, stagger, or the program's guard or step back).
     */
    int timer;
    /**
     * What the boxer does once no timed action runs: the user's held key, or the program's choice.
     */
    private int held;
    /**
     * Walking direction on the screen: -1 left, 1 right.
     */
    private int dir;
    /**
     * GameController counts these; the third knockdown ends the bout.
     */
    int knockdowns;
    /**
     * Body frame of the punch that last landed on this boxer.
     */
    int finishingStep = 3;
    /**
     * Ticks until this boxer's blood mark is cleared; 25 ticks of 80 ms is 2 s.
     */
    private int markTimer;

    Boxer(final int side) {
        this.side = side;
        this.newBout();
    }

    final void setController(final GameController controller) {
        this.controller = controller;
    }

    final void newBout() {
        this.health = FULL_HEALTH;
        this.knockdowns = 0;
        this.markTimer = 0;
        this.backToCorner();
    }

    final void backToCorner() {
        // The corners are 100 px apart, beyond REACH, so no punch lands at the start of a round.
        this.x = (this.side == 1) ? 70 : 170;
        this.lastX = this.x;
        this.action = STAND;
        this.held = STAND;
        this.timer = 0;
        this.dir = 0;
    }

    /**
     * True when the program drives this boxer.
     */
    final boolean cpu() {
        // For example, with playerOnRight false, side 2 gives true != false, so the program drives
        // it; side 1 gives false.
        return (this.side == 2) != BoutConfig.playerOnRight;
    }

    private Boxer other() {
        return (this.side == 1) ? this.controller.canvas.opponent : this.controller.canvas.player;
    }

    final void onKeyPressed(final int key) {
        final BoxingCanvas canvas = this.controller.canvas;
        // Key 15 is checked before the pause test, so the same key also ends the pause.
        if (key == 15) {
            canvas.pauseFlag = !canvas.pauseFlag;
            return;
        }
        if (canvas.pauseFlag) {
            return;
        }
        switch (key) {
            case 4:
            case 13: {
                this.held = WALK;
                this.dir = -1;
                break;
            }
            case 6:
            case 14: {
                this.held = WALK;
                this.dir = 1;
                break;
            }
            case 2:
            case 11: {
                this.held = GUARD_HIGH;
                break;
            }
            case 8:
            case 12: {
                this.held = GUARD_LOW;
                break;
            }
            case 1:
            case 5:
            case 10: {
                this.punch(2);
                break;
            }
            case 3: {
                this.punch(3);
                break;
            }
            case 7: {
                this.punch(7);
                break;
            }
            case 9: {
                this.punch(8);
                break;
            }
            default: {
                break;
            }
        }
        // The visible action changes only when no timed action runs; otherwise the new held value
        // waits until update sees the timer reach 0.
        if (this.timer == 0) {
            this.action = this.held;
        }
    }

    final void onKeyReleased(final int key) {
        switch (key) {
            case 2:
            case 4:
            case 6:
            case 8:
            case 11:
            case 12:
            case 13:
            case 14: {
                // Releasing a move or guard key drops back to standing.
                this.held = STAND;
                this.dir = 0;
                if (this.timer == 0) {
                    this.action = STAND;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Throws a punch unless one is under way or the boxer staggers. It lands within reach when the
     * other does not guard that height: the other loses health, staggers and bleeds.
     */
    final void punch(final int punch) {
        // A timer above 0 covers punches (3 ticks), staggers (4 ticks) and the program's guard and
        // step back, so a staggering boxer cannot hit back.
        if (this.timer > 0) {
            return;
        }
        this.action = punch;
        this.timer = 3;
        final boolean head = punch == 2 || punch == 3;
        final Boxer other = this.other();
        // The hit test uses the current x values. For example, at 100 and 150 the gap is 50, which
        // is no more than 64, so the punch lands unless the other guards that height.
        if (Math.abs(other.x - this.x) <= REACH && other.action != (head ? GUARD_HIGH : GUARD_LOW)) {
            other.takeHit(punch, head);
        }
    }

    private void takeHit(final int punch, final boolean head) {
        final BoxingCanvas canvas = this.controller.canvas;
        // Clamped at 0; GameController treats health <= 0 as down.
        this.health = Math.max(0, this.health - (head ? 30 : 20));
        this.action = head ? STAGGER_HIGH : STAGGER_LOW;
        this.timer = 4;
        // Punch 2 gives frame 3, punch 3 gives 4, punch 7 gives 6 and punch 8 gives 8;
        // GameController copies this to canvas.animStep when the bout ends.
        this.finishingStep = BODY_FRAME[punch];
        // marks 0 to 3 follow the punches 2, 3, 7, 8
        final int region = head ? punch - 2 : punch - 5;
        // The mark sits 8 px from the boxer's centre toward the opponent, higher for head hits.
        if (this.side == 1) {
            canvas.hitRegion = region;
            canvas.hitX = this.x + 8;
            canvas.hitY = head ? 214 : 238;
        }
        else {
            canvas.counterRegion = region;
            canvas.counterX = this.x - 8;
            canvas.counterY = head ? 214 : 238;
        }
        // Each hit restarts the fade, so only the latest mark shows.
        this.markTimer = 25;
        canvas.playSound(2);
    }

    /**
     * One tick of the fight: the blood mark fades, a timed action runs out, the program's boxer
     * chooses its next move, and a walking boxer steps.
     */
    final void update() {
        final BoxingCanvas canvas = this.controller.canvas;
        // Only the tick that brings markTimer to 0 clears the canvas field.
        if (this.markTimer > 0 && --this.markTimer == 0) {
            if (this.side == 1) {
                canvas.hitRegion = -1;
            }
            else {
                canvas.counterRegion = -1;
            }
        }
        if (this.timer > 0) {
            --this.timer;
        }
        if (this.timer == 0) {
            if (this.cpu()) {
                this.think();
            }
            // think may have started a timed action (punch, guard, step back); this second check
            // keeps it from being overwritten by held.
            if (this.timer == 0) {
                this.action = this.held;
            }
        }
        // A program step back also moves here, because its action is WALK with dir reversed.
        if (this.action == WALK) {
            final Boxer other = this.other();
            this.x += this.dir * STEP;
            if (this.side == 1) {
                // For example, with the other at 100, the left boxer stays between 20 and 60.
                this.x = Math.max(20, Math.min(this.x, other.x - MIN_GAP));
                // The four leg frames cycle only while walking.
                canvas.leftLayer = (canvas.leftLayer + 1) % 4;
            }
            else {
                // The right boxer stays between other.x + 40 and 220.
                this.x = Math.min(220, Math.max(this.x, other.x + MIN_GAP));
                canvas.rightLayer = (canvas.rightLayer + 1) % 4;
            }
        }
    }

    /**
     * The program's boxer: out of reach it steps in; within reach it punches, guards or steps
     * back at random moments.
     */
    private void think() {
        final int toward = (this.side == 1) ? 1 : -1;
        // held is reset each time, so the boxer stops walking once it is in reach.
        this.held = STAND;
        this.dir = toward;
        // Distance is judged from where the other was last drawn, not from its current x.
        if (Math.abs(this.other().lastX - this.x) > REACH) {
            this.held = WALK;
            return;
        }
        // On each tick in reach: 6% punch, 4% guard for 8 ticks, 3% step back for 5 ticks,
        // otherwise stand.
        final int roll = random.nextInt(100);
        if (roll < 6) {
            this.punch(PUNCHES[random.nextInt(4)]);
        }
        else if (roll < 10) {
            this.action = (random.nextInt(2) == 0) ? GUARD_HIGH : GUARD_LOW;
            this.timer = 8;
        }
        else if (roll < 13) {
            this.action = WALK;
            this.dir = -toward;
            this.timer = 5;
        }
    }
}
