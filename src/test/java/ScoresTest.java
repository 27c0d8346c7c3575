/*
 * Runs an HTTP server of its own on a free local port and points the JVM's proxy settings at it,
 * so each request the game makes reaches the handler. The handler records the request and answers
 * a fixed three-entry list for the high-score path and an empty body otherwise. The latch in hold
 * lets a test keep an answer pending, check that the game still takes keys meanwhile, and then
 * release it. Stopping the server mid-test makes the next request fail.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** World scores and the score form, against a scores server of the test's own reached through the proxy setting. */
public class ScoresTest extends MidletHarness {
    private HttpServer server;
    /**
     * Vector's methods are synchronized, so the server's thread can add entries while the test
     * thread reads them.
     */
    private final List<String> requests = new Vector<String>();
    /** Holds each answer until the test lets it go, three seconds at most. */
    private volatile CountDownLatch hold = new CountDownLatch(0);

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String uri = exchange.getRequestURI().toString();
                requests.add(uri);
                try {
                    // The await result is ignored. With the count at 0 it returns at once, and a
                    // latch that is never counted down still lets the answer go after three
                    // seconds.
                    hold.await(3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                byte[] body = (uri.indexOf("globalhighscore1.asp") >= 0 ? "1 Ali 9~~2 Vali 5~~3 Bob 2" : "").getBytes();
                // An empty body is sent with length -1, which HttpExchange takes as no body; 0
                // would mean a chunked one.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // Through a proxy the request line carries the absolute URL, so the recorded URIs include
        // the host the game asked for.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private String[] onlineScores() throws Exception {
        return (String[]) field(screen, "onlineScores");
    }

    /** Paints the current screen off the display: an exception in paint fails the test. */
    private void paintOffscreen() {
        screen.paint(Image.createImage(240, 320).getGraphics());
    }

    private void command(String name) throws Exception {
        // The Command is read from the form's private field and handed to the emulator as if the
        // user had chosen it; the pause lets the game act on it.
        display().commandAction((Command) field(screen.subScreen, name), screen.subScreen);
        Thread.sleep(200);
    }

    /** The score prompt as a match leaves it, with two matches won. */
    private void toScorePrompt() throws Exception {
        toMainMenu();
        Tennis_N240_320.matchesWon = 2;
        screen.state = GameScreen.SUBMIT_SCORE_PROMPT;
    }

    @Test
    public void worldScoresAreFetchedAndPaged() throws Exception {
        toMainMenu();
        Tennis_N240_320.playerName = "Ali Vali";
        choose(3);
        assertEquals(GameScreen.GLOBAL_HIGH_SCORE_INFO, screen.state);
        // Pound leaves the info screen without a request; star, once FIRE has reopened it, asks
        // for the list.
        press(Canvas.KEY_POUND);
        assertEquals(GameScreen.MAIN_MENU, screen.state);
        action(Canvas.FIRE);
        hold = new CountDownLatch(1);
        press(Canvas.KEY_STAR);
        assertEquals(GameScreen.GLOBAL_SCORES_LIST, screen.state);
        // The list stays null while the answer is held, yet DOWN still moves the page, so waiting
        // for the server doesn't block the keys.
        assertNull("the list waits for the server", onlineScores());
        action(Canvas.DOWN);
        assertEquals("the keys don't", 1, intField("pageIndex"));
        hold.countDown();
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return onlineScores() != null;
            }
        });
        assertEquals("http://scores.example/backend/globalhighscore1.asp?game=Tennis&name=Ali%20Vali&email=", requests.get(0));
        String[] scores = onlineScores();
        assertEquals("1 Ali 9", scores[0]);
        assertEquals("2 Vali 5", scores[1]);
        assertEquals("3 Bob 2", scores[2]);
        assertNull(scores[3]);
        // From page 1, six DOWN presses stop at page 5, and painting there with only three entries
        // must not throw.
        for (int i = 0; i < 6; i++) {
            action(Canvas.DOWN);
        }
        assertEquals(5, intField("pageIndex"));
        paintOffscreen();
        action(Canvas.UP);
        assertEquals(4, intField("pageIndex"));
        action(Canvas.FIRE);
        assertEquals(GameScreen.MAIN_MENU, screen.state);
        assertEquals(0, intField("pageIndex"));

        // With the server gone the fetch fails. The list then becomes an array whose first entry
        // is null rather than staying null, and painting that must not throw either.
        server.stop(0);
        action(Canvas.FIRE);
        press(-6);
        assertEquals(GameScreen.GLOBAL_SCORES_LIST, screen.state);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return onlineScores()[0] == null;
            }
        });
        paintOffscreen();
    }

    @Test
    public void scoreFormChecksItsFieldsThenSubmits() throws Exception {
        toScorePrompt();
        press(Canvas.KEY_STAR);
        assertSame(screen.subScreen, current());
        command("okCommand");
        assertTrue(current() instanceof Alert);
        assertTrue(requests.isEmpty());

        ((TextField) screen.subScreen.get(0)).setString("Ali Vali");
        ((TextField) screen.subScreen.get(1)).setString("ali+tennis@mail.uz");
        hold = new CountDownLatch(1);
        command("okCommand");
        assertNotSame("the form waits for the server, the keys don't", screen, current());
        hold.countDown();
        // The record reads matches won, '%', name, '&', email, '$'; once it matches, the
        // submission request has been made.
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return "2%Ali Vali&ali+tennis@mail.uz$".equals(savedRecord());
            }
        });
        // Unlike the fetch, the submission turns the name's space into an underscore and
        // percent-encodes the email's '+' and '@'.
        assertEquals("http://scores.example/backend/scoresubmission.asp?game=Tennis&name=Ali_Vali&score=2"
                + "&series=N240_320&email=ali%2Btennis%40mail.uz", requests.get(0));
        assertSame(screen, current());
        assertEquals(GameScreen.MAIN_MENU, screen.state);
    }

    @Test
    public void scoreFormSaysWhenItCannotConnect() throws Exception {
        toScorePrompt();
        // Pound declines the prompt. After the state is put back, key code -6 opens the form just
        // as star did.
        press(Canvas.KEY_POUND);
        assertEquals(GameScreen.MAIN_MENU, screen.state);
        screen.state = GameScreen.SUBMIT_SCORE_PROMPT;
        press(-6);
        assertSame(screen.subScreen, current());
        server.stop(0);
        ((TextField) screen.subScreen.get(0)).setString("Ali");
        ((TextField) screen.subScreen.get(1)).setString("ali@mail.uz");
        command("okCommand");
        assertSame(screen.subScreen, current());
        // On a failed connection the form stays current and is cut down to one StringItem holding
        // the failure text; cancel then returns to the menu.
        waitFor(new Condition() {
            public boolean holds() {
                return screen.subScreen.size() == 1;
            }
        });
        assertEquals("Connection Failed\n", ((StringItem) screen.subScreen.get(0)).getText());
        command("cancelCommand");
        assertSame(screen, current());
        assertEquals(GameScreen.MAIN_MENU, screen.state);
    }
}
