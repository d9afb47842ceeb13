/*
 * Draws a boxer from a legs image plus a body image, both anchored at their bottom centre. boxer,
 * bodies, legs, layer and facing supply the data; OpponentRenderer overrides them, so every draw
 * method serves both sides. facing multiplies every horizontal offset, so the right boxer's
 * punches reach left. Each named draw method uses a fixed body frame, while draw takes the frame
 * from the boxer's action.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the left boxer, facing right: the leg frame on the ground and a body frame (1 to 14) on
 * top of it. OpponentRenderer draws the right one the same way.
 */
class BoxerRenderer {

    /**
     * Forward shift of each body frame: the punches reach out, the staggers lean back.
     */
    private static final int[] FRAME_SHIFT = { 0, 0, 2, 14, 16, 0, 12, 0, 14, -8, -6, 0, 0, 0, 0 };

    final BoxingCanvas canvas;

    BoxerRenderer(final BoxingCanvas canvas) {
        this.canvas = canvas;
    }

    Boxer boxer() {
        return this.canvas.player;
    }

    Image[] bodies() {
        return this.canvas.myBodies;
    }

    Image[] legs() {
        return this.canvas.myLegs;
    }

    int layer() {
        return this.canvas.leftLayer;
    }

    /**
     * 1 when the boxer faces right, -1 when it faces left.
     */
    int facing() {
        return 1;
    }

    private void drawPose(final Graphics g, final int frame, final int x, final int ground) {
        // layer() advances only while the boxer walks, so the legs animate only then.
        final Image leg = this.legs()[this.layer()];
        // Anchor 33 is Graphics.HCENTER | BOTTOM, so x is the centre and ground is the bottom
        // edge.
        g.drawImage(leg, x, ground, 33);
        // The body's bottom sits 4 px below the top of the legs, so the two images overlap and
        // leave no gap.
        g.drawImage(this.bodies()[frame], x + this.facing() * FRAME_SHIFT[frame], ground - leg.getHeight() + 4, 33);
    }

    /**
     * The pose of the boxer's current action.
     */
    final void draw(final Graphics g) {
        // For example, GUARD_LOW (5) draws body frame 7.
        this.drawPose(g, Boxer.BODY_FRAME[this.boxer().action], this.boxer().x, 320);
    }

    final void drawStance(final Graphics g) {
        this.drawPose(g, 1, this.boxer().x, 320);
    }

    final void drawReplayStart(final Graphics g) {
        this.drawPose(g, 14, this.boxer().x, 320);
    }

    final void drawPunchStep3(final Graphics g) {
        this.drawPose(g, 3, this.boxer().x, 320);
    }

    final void drawPunchStep4(final Graphics g) {
        this.drawPose(g, 4, this.boxer().x, 320);
    }

    final void drawPunchStep6(final Graphics g) {
        this.drawPose(g, 6, this.boxer().x, 320);
    }

    final void drawPunchStep8(final Graphics g) {
        this.drawPose(g, 8, this.boxer().x, 320);
    }

    final void drawStaggerHigh(final Graphics g) {
        this.drawPose(g, 9, this.boxer().x, 320);
    }

    final void drawStaggerLow(final Graphics g) {
        this.drawPose(g, 10, this.boxer().x, 320);
    }

    /**
     * Falling backwards: the legs stand at (x, y), the body (frame 11) tips back behind them.
     */
    final void drawFalling(final Graphics g, final int x, final int y) {
        final Image leg = this.legs()[this.layer()];
        g.drawImage(leg, x, y, 33);
        // The body sits at half the legs' height, 20 px behind them.
        g.drawImage(this.bodies()[11], x - this.facing() * 20, y - leg.getHeight() / 2, 33);
    }

    /**
     * Lying on the canvas: the body (frame 13) behind the boxer's place, the legs (frame 12) on it.
     */
    final void drawDown(final Graphics g) {
        // Both images rest on the ground line at 320, the body behind the boxer's place and the
        // legs in front.
        g.drawImage(this.bodies()[13], this.boxer().x - this.facing() * 24, 320, 33);
        g.drawImage(this.bodies()[12], this.boxer().x + this.facing() * 20, 320, 33);
    }
}
