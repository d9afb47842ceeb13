/*
 * Reuses BoxerRenderer with the right boxer's data, images and leg layer. facing -1 mirrors every
 * horizontal offset, so this boxer faces and punches left.
 */
import javax.microedition.lcdui.Image;

/**
 * Draws the right boxer (canvas.opponent), facing left.
 */
final class OpponentRenderer extends BoxerRenderer {

    OpponentRenderer(final BoxingCanvas canvas) {
        super(canvas);
    }

    Boxer boxer() {
        return this.canvas.opponent;
    }

    Image[] bodies() {
        return this.canvas.oppBodies;
    }

    Image[] legs() {
        return this.canvas.oppLegs;
    }

    int layer() {
        return this.canvas.rightLayer;
    }

    int facing() {
        return -1;
    }
}
