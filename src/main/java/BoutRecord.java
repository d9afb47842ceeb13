/*
 * Sends the user's bout record to a server and shows the reply on message screen 1. submitCountry
 * runs on the caller's thread: it puts a waiting text into message 1, switches the canvas from
 * screen 5 to 20 and starts run on a new thread. run builds a GET URL from the record fields and
 * reads the reply. It then writes the reply, or a failure text, into the same messageBox.texts[1]
 * slot. Both steps use the canvas's shared messageBox, so the second show replaces what the first
 * one set.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The user's record: bouts played and won, and the country it is submitted for. submitCountry
 * sends it by HTTP to the URL in the JAD attribute Record-URL and shows the answer as message 1.
 */
final class BoutRecord implements Runnable {

    GameController controller;
    int boutsPlayed;
    int boutsWon;
    String country;

    /**
     * Leaves the country screen for message 1, which says the record is on its way, and sends it
     * on a thread of its own.
     */
    final void submitCountry() {
        this.show("Sending your record...");
        this.controller.canvas.changeScreen(5, 20);
        new Thread(this).start();
    }

    public final void run() {
        String answer;
        HttpConnection connection = null;
        try {
            // Only spaces in the country are escaped; every other character goes into the URL
            // unchanged. For example, played 5, won 3 and "New Zealand" give
            // ?played=5&won=3&country=New%20Zealand.
            final StringBuffer url = new StringBuffer().append(this.controller.getAppProperty("Record-URL")).append("?played=").append(this.boutsPlayed).append("&won=").append(this.boutsWon).append("&country=");
            for (int i = 0; i < this.country.length(); ++i) {
                final char c = this.country.charAt(i);
                url.append((c == ' ') ? "%20" : String.valueOf(c));
            }
            connection = (HttpConnection) Connector.open(url.toString());
            // Any status other than 200 is thrown so that the catch below turns it into the
            // failure text.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException(connection.getResponseMessage());
            }
            final InputStream in = connection.openInputStream();
            final StringBuffer text = new StringBuffer();
            // Each byte becomes one char, so only single-byte text reaches the screen as the
            // server wrote it.
            for (int c = in.read(); c != -1; c = in.read()) {
                text.append((char) c);
            }
            in.close();
            answer = text.toString().trim();
        }
        catch (Exception ex) {
            // no Record-URL, no server, or a refusal
            answer = "Your record could not be sent.";
        }
        finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            }
            catch (IOException ex) {}
        }
        // This runs on the network thread after the connection is closed, and it replaces the
        // waiting text shown by submitCountry.
        this.show(answer);
    }

    private void show(final String text) {
        final MessageBox messageBox = this.controller.canvas.messageBox;
        // setMessage wraps texts[1] only when it is called, so the text must be stored before the
        // call.
        messageBox.texts[1] = text;
        messageBox.setMessage(1);
    }
}
