/**
 * Draws the right boxer.
 */
final class OpponentRenderer extends BoxerRenderer {

    OpponentRenderer(final BoxingCanvas canvas) {
        super(canvas);
    }
}
