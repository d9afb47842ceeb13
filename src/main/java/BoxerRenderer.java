import javax.microedition.lcdui.Graphics;

/**
 * Draws the left boxer.
 */
class BoxerRenderer {

    final BoxingCanvas canvas;

    BoxerRenderer(final BoxingCanvas canvas) {
        this.canvas = canvas;
    }

    final void draw(final Graphics g) {}
    final void drawStance(final Graphics g) {}
    final void drawReplayStart(final Graphics g) {}
    final void drawPunchStep3(final Graphics g) {}
    final void drawPunchStep4(final Graphics g) {}
    final void drawPunchStep6(final Graphics g) {}
    final void drawPunchStep8(final Graphics g) {}
    final void drawStaggerHigh(final Graphics g) {}
    final void drawStaggerLow(final Graphics g) {}
    final void drawFalling(final Graphics g, final int x, final int y) {}
    final void drawDown(final Graphics g) {}
}
