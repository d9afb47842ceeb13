/**
 * The crowd's flash lights.
 */
final class HitEffects {

    /**
     * One light: its centre and its state; states 0 to 2 are drawn.
     */
    static final class Light {
        int x;
        int y;
        int state;
    }

    final Light[] lights = new Light[4];

    HitEffects() {
        for (int i = 0; i < this.lights.length; ++i) {
            this.lights[i] = new Light();
        }
    }
}
