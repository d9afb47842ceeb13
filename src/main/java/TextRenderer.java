/*
 * Draws text by cutting one cell per character out of a single-row font image. setFont stores the
 * image and cell size, and drawString uses them until the next setFont. This is why MessageBox
 * sets the font on every draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text from a font image that holds the glyphs of ASCII 32 to 126 in one row, every glyph in
 * a cell of one fixed size per kind of font.
 */
final class TextRenderer {

    /**
     * Cell sizes by kind: 1 is the menu font, 2 the small font.
     */
    static final int MENU_WIDTH = 9;
    static final int MENU_HEIGHT = 10;
    static final int SMALL_WIDTH = 6;
    static final int SMALL_HEIGHT = 8;

    private Image font;
    private int cellWidth;
    private int cellHeight;

    final void setFont(final Image image, final int kind) {
        this.font = image;
        this.cellWidth = (kind == 1) ? MENU_WIDTH : SMALL_WIDTH;
        this.cellHeight = (kind == 1) ? MENU_HEIGHT : SMALL_HEIGHT;
    }

    /**
     * Draws s centred on x with its top at y. A character outside ASCII 32 to 126 (such as the
     * typographic apostrophe) draws as '; a space draws nothing.
     */
    final void drawString(final Graphics g, final String s, final int x, final int y) {
        // For example, 10 characters of the menu font centred on 120 start at 120 - 45 = 75.
        final int left = x - s.length() * this.cellWidth / 2;
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (c == ' ') {
                // A space still takes up its cell, because i keeps counting.
                continue;
            }
            if (c < ' ' || c > '~') {
                c = '\'';
            }
            // The glyph's source x is (c - 32) times the cell width; anchor 20 is Graphics.TOP |
            // LEFT.
            g.drawRegion(this.font, (c - ' ') * this.cellWidth, 0, this.cellWidth, this.cellHeight, Sprite.TRANS_NONE, left + i * this.cellWidth, y, 20);
        }
    }
}
