import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

public class RecordTest {

    private Emulator emulator;
    private Process server;

    @After
    public void stop() {
        this.emulator.stop();
        if (this.server != null) {
            this.server.destroy();
        }
    }

    /**
     * Binding port 0 makes the system pick an unused port; the socket is closed on return, so the
     * number is free for the server or, with no server, has nothing listening on it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * From the results through the question, the notice and the country screen (b, third entry)
     * to the answer on message 1.
     */
    private String submit(final int port) throws Exception {
        this.emulator = new Emulator("Record-URL: http://127.0.0.1:" + port + "/record");
        final BoxingCanvas canvas = this.emulator.canvas;
        this.emulator.toMenu();
        canvas.boutRecord.boutsPlayed = 3;
        canvas.boutRecord.boutsWon = 2;
        canvas.changeScreen(22, 26);
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitFor(19, 1);
        this.emulator.press(Emulator.STAR);
        this.emulator.waitFor(21, 1);
        this.emulator.press(Emulator.STAR);
        this.emulator.waitFor(5, 1);
        this.emulator.paint();
        // LEFT gives letterIndex 25, and two RIGHT presses, wrapping after 25, reach 1; UP gives
        // countryIndex 9, and three DOWN presses, wrapping after 9, reach 2, the third entry.
        this.emulator.press(Emulator.LEFT);
        assertEquals(25, canvas.countrySelect.letterIndex);
        this.emulator.press(Emulator.RIGHT);
        this.emulator.press(Emulator.RIGHT);
        this.emulator.press(Emulator.UP);
        assertEquals(9, canvas.countrySelect.countryIndex);
        this.emulator.press(Emulator.DOWN);
        this.emulator.press(Emulator.DOWN);
        this.emulator.press(Emulator.DOWN);
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitFor(20, 1);
        assertEquals("Belgium", canvas.boutRecord.country);
        // The answer is awaited by polling the message text every 20 ms for up to 10 s.
        final long end = System.currentTimeMillis() + 10000;
        while (canvas.messageBox.texts[1].startsWith("Sending")) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        this.emulator.paint();
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitFor(3, 1);
        return canvas.messageBox.texts[1];
    }

    @Test
    public void theRecordGoesToTheServerAndItsAnswerIsShown() throws Exception {
        final int port = freePort();
        // The server runs in its own JVM straight from its source file; reading its first output
        // line before submitting makes sure it is listening, and redirectErrorStream brings any
        // error onto the same stream.
        this.server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RecordServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        final BufferedReader output = new BufferedReader(new InputStreamReader(this.server.getInputStream(), "UTF-8"));
        assertTrue(output.readLine().startsWith("record server listening"));
        // The new server holds no earlier records, so this one is number 1 of 1, and its second
        // output line logs the same record.
        assertEquals("Thank you, Belgium! Your record of 2 won in 3 is number 1 of 1.", this.submit(port));
        assertEquals("record: Belgium, played 3, won 2, place 1 of 1", output.readLine());
    }

    @Test
    public void withNoServerTheMessageSaysTheRecordWasNotSent() throws Exception {
        // Nothing listens on the free port, so sending fails and the game shows its could-not-send
        // message.
        assertEquals("Your record could not be sent.", this.submit(freePort()));
    }
}
