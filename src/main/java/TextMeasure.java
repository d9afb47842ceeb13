/**
 * Width of text in the small font.
 */
final class TextMeasure {

    static int width(final String s) {
        // Every character, spaces included, counts as one 6 px cell, as TextRenderer draws it; for
        // example, 10 characters are 60 px.
        return s.length() * TextRenderer.SMALL_WIDTH;
    }
}
