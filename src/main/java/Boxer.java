/**
 * One boxer of the bout: side 1 is the left boxer (canvas.player), side 2 the right one
 * (canvas.opponent).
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

    private final int side;
    private GameController controller;
    int x;
    int lastX;
    int health = 400;
    int action;

    Boxer(final int side) {
        this.side = side;
    }

    final void setController(final GameController controller) {
        this.controller = controller;
    }

    final void onKeyPressed(final int key) {
    }

    final void onKeyReleased(final int key) {
    }
}
