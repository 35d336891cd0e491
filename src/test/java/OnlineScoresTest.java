/*
 * Tests fetching the online hall of fame and submitting a score, driving the game through Phone
 * from the main menu. The first test runs the score server from stubs/ScoreServer.java in its own
 * JVM, waits until its port accepts connections, sends a score through the submit prompt and then
 * reads it back as the top entry. The second test first fetches with nothing listening, then
 * answers the request from a raw ServerSocket only after the page has been left, and expects that
 * answer to be dropped. Both tests find the port through port(), which reads the JAD named by the
 * game.jad property.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The hall of fame and the score submission, against the score server at the JAD's Score-URL.
 */
public class OnlineScoresTest {

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh game with an empty
     * record store, already on the main menu.
     */
    private final Phone phone = new Phone().toMenu();

    private static int port() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("game.jad")))) {
            if (line.startsWith("Score-URL:")) {
                // The substring(10) call skips the 10 characters of "Score-URL:", and only the
                // port of that URL is used.
                return URI.create(line.substring(10).trim()).getPort();
            }
        }
        throw new IllegalStateException("no Score-URL");
    }

    /**
     * OK on the hall of fame; the loader starts after the wait message's fifth frame.
     */
    private Thread fetch() {
        phone.open(5);
        assertEquals(7, phone.page());
        phone.press(Phone.LEFT_SOFT);
        phone.frames(7);
        // The thread is read after the frames, so the caller gets the loader that this fetch
        // started and can join it.
        return (Thread) phone.get("MenuScreen", "scoreThread");
    }

    private String[] names() {
        return (String[]) phone.get("MenuScreen", "highScoreNames");
    }

    @Test
    public void aSubmittedScoreAppearsInTheHallOfFame() throws Exception {
        // The server runs from source in a separate process started with this JVM's own java
        // binary, and its output goes to the test's output.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/ScoreServer.java", System.getProperty("game.jad")).inheritIO().start();
        try {
            for (int i = 0; ; i++) {
                try {
                    // Connecting and closing at once only checks that the server is ready. There
                    // are up to 100 tries 100 ms apart, about ten seconds in all.
                    new Socket(InetAddress.getLoopbackAddress(), port()).close();
                    break;
                } catch (java.io.IOException e) {
                    assertTrue("the score server starts", i < 100);
                    Thread.sleep(100);
                }
            }
            // These fields are set directly, so no game is played. The value 4200 is the one later
            // expected as the top score.
            phone.set("MenuScreen", "playerName", "zed");
            phone.set("MenuScreen", "playerSlot", 4200);
            phone.open(4);
            // From the top scores page (page 6), the first OK opens the submit prompt and the
            // second one sends.
            phone.press(Phone.LEFT_SOFT);
            phone.press(Phone.LEFT_SOFT);
            assertEquals("the menu after sending", 2, phone.page());
            ((Thread) phone.get("MenuScreen", "scoreThread")).join(5000);

            fetch().join(5000);
            // The extra frame paints the page after the loader ends, and the pixel count below
            // needs that painting.
            phone.frames(1);
            assertEquals(true, phone.get("MenuScreen", "scoresLoaded"));
            // The server was just started and holds no other entry, so the submitted one is first.
            assertEquals("zed", names()[0]);
            assertEquals("4200", ((String[]) phone.get("MenuScreen", "highScoreValues"))[0]);
            // More than 30 white pixels in this 150 by 14 strip means the first row of the table
            // was drawn.
            assertTrue("the table", phone.count(15, 40, 150, 14, 0xFFFFFF) > 30);
        } finally {
            server.destroy();
        }
    }

    @Test
    public void withoutAnAnswerThePageWaitsAndALateAnswerIsDropped() throws Exception {
        fetch().join(5000);
        phone.frames(3);
        // Nothing listens on the port, so after three frames the page is still waiting.
        assertEquals("no server: still getting scores", true, phone.get("MenuScreen", "fetchingScores"));
        assertEquals(false, phone.get("MenuScreen", "scoresLoaded"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, phone.page());

        // The game's next request will connect here, so the test decides when the answer arrives.
        ServerSocket server = new ServerSocket(port(), 1, InetAddress.getLoopbackAddress());
        try {
            // With this timeout, accept fails after five seconds instead of hanging the test.
            server.setSoTimeout(5000);
            Thread loader = fetch();
            Socket answer = server.accept();
            // The page is left after the request has arrived but before any answer is sent.
            phone.press(Phone.RIGHT_SOFT);
            assertEquals(2, phone.page());
            java.io.InputStream request = answer.getInputStream();
            for (int last = 0; last != 0x0D0A0D0A; ) {
                // Shifting each byte into an int keeps the last four bytes read. The loop stops at
                // CR LF CR LF, the blank line that ends the HTTP request headers.
                last = last << 8 | request.read();
            }
            OutputStream out = answer.getOutputStream();
            // The body is a well-formed one-entry table, and the HTTP/1.0 answer has no
            // Content-Length, so closing the socket ends it.
            out.write("HTTP/1.0 200 OK\r\n\r\nlate~|1~|".getBytes());
            answer.close();
            loader.join(5000);
            // The table still holds "empty" at the top, so the late entry was not stored.
            assertEquals("empty", names()[0]);
            assertEquals(false, phone.get("MenuScreen", "scoresLoaded"));
        } finally {
            // Closing the socket frees the port even when an assertion fails.
            server.close();
        }
    }
}
