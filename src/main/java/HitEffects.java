/*
 * Keeps four crowd lights. step runs in the fight and knockdown states, once per tick. A dark
 * light (state 3) restarts at state 0 at a random spot with a 1 in 15 chance each tick, then moves
 * one state per tick back to dark.
 */
import java.util.Random;

/**
 * The crowd's flash lights. A dark light flashes now and then at a new place in the crowd,
 * through states 0 to 2, which the canvas draws; state 3 is dark.
 */
final class HitEffects {

    /**
     * One light: its centre and its state.
     */
    static final class Light {
        int x;
        int y;
        /**
         * Every light starts dark until step picks it.
         */
        int state = 3;
    }

    final Light[] lights = new Light[4];
    private final Random random = new Random();

    HitEffects() {
        for (int i = 0; i < this.lights.length; ++i) {
            this.lights[i] = new Light();
        }
    }

    /**
     * One tick of the loop.
     */
    final void step() {
        for (int i = 0; i < this.lights.length; ++i) {
            final Light light = this.lights[i];
            if (light.state < 3) {
                ++light.state;
            }
            else if (this.random.nextInt(15) == 0) {
                light.state = 0;
                // Centres fall in x 20 to 219 and y 20 to 139.
                light.x = 20 + this.random.nextInt(200);
                light.y = 20 + this.random.nextInt(120);
            }
        }
    }
}
