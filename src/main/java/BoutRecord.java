/**
 * The user's record: bouts played and won, and the country it is submitted for.
 */
final class BoutRecord {

    GameController controller;
    int boutsPlayed;
    int boutsWon;
    String country;

    final void submitCountry() {
    }
}
