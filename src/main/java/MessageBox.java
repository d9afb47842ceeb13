/*
 * Picks a message's title and wraps its text into lines; draw writes those lines with the shared
 * TextRenderer in the small font. setMessage measures widths with TextMeasure and fills words
 * greedily into each line. The lines stay until the next setMessage call, so a change to texts
 * shows only after setMessage runs again.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The text of the message screens: 0 before the hero grid, 1 the answer to a submitted record,
 * 2 the network notice, 3 the question whether to submit the record.
 */
final class MessageBox {

    /**
     * Widest line, in px of the small font.
     */
    private static final int LINE_WIDTH = 216;
    private static final String[] TITLES = { "NEW GAME", "RECORD", "NETWORK", "SUBMIT RECORD" };

    /**
     * Text of each message; BoutRecord puts the server's answer in texts[1].
     */
    final String[] texts = { "Choose your boxer with the arrows and press fire.", "", "Your record is sent over the network, which your operator may charge for.", "Do you want to submit your record?" };
    private final TextRenderer textRenderer;
    Image font;
    String title;
    /**
     * Empty until the first setMessage, so draw writes nothing before then.
     */
    private String[] lines = new String[0];

    MessageBox(final TextRenderer textRenderer) {
        this.textRenderer = textRenderer;
    }

    /**
     * Sets the title and breaks the text into lines, at spaces, that fit the screen.
     */
    final void setMessage(final int id) {
        this.title = TITLES[id];
        final Vector lines = new Vector();
        String line = "";
        String rest = this.texts[id];
        while (rest.length() > 0) {
            final int space = rest.indexOf(' ');
            final String word = (space < 0) ? rest : rest.substring(0, space);
            rest = (space < 0) ? "" : rest.substring(space + 1);
            final String longer = (line.length() == 0) ? word : new StringBuffer().append(line).append(' ').append(word).toString();
            // A word wider than a line still gets a line of its own, because the test needs a
            // non-empty line. For example, message 0 breaks after "Choose your boxer with the
            // arrows" (33 chars, 198 px), since adding "and" makes 37 chars (222 px).
            if (TextMeasure.width(longer) > LINE_WIDTH && line.length() > 0) {
                lines.addElement(line);
                line = word;
            }
            else {
                line = longer;
            }
        }
        if (line.length() > 0) {
            lines.addElement(line);
        }
        this.lines = new String[lines.size()];
        lines.copyInto(this.lines);
    }

    /**
     * Writes the lines centred on the screen, the first with its top at y.
     */
    final void draw(final Graphics g, final int y, final int lineHeight) {
        // Kind 2 is the small font, matching the widths TextMeasure assumes.
        this.textRenderer.setFont(this.font, 2);
        for (int i = 0; i < this.lines.length; ++i) {
            // Each line is centred on x 120.
            this.textRenderer.drawString(g, this.lines[i], 120, y + i * lineHeight);
        }
    }
}
