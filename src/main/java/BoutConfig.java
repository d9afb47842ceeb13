/**
 * Settings of the bout that is chosen on the versus screen.
 */
final class BoutConfig {

    /**
     * Set when the user's hero fights from the right, so the keys drive the right-hand boxer.
     */
    static boolean playerOnRight;
}
