/*
 * Holds the country screen's letter list, country lists, fonts, arrow images and the two selection
 * indices.
 */
import javax.microedition.lcdui.Image;

/**
 * The country screen (state 5). BoxingCanvas.openCountrySelect fills the lists, fonts and arrows,
 * and the canvas's keys move the two indices.
 */
final class CountrySelect {

    GameController controller;
    Image normalFont;
    Image selectedFont;
    Image[] arrowImages;
    String[] letters;
    String[][] countries;
    int letterIndex;
    int countryIndex;
}
