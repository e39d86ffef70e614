/*
 * Checks the version request and HttpFetcher against HTTP servers bound to the Gateway address
 * from the application properties. The first test starts the separate server program and reads its
 * log lines; the others run an HttpServer in this JVM with a handler of their own. The Listener
 * subclass only counts callbacks, and fetch waits for the fetcher thread to end before the counts
 * are read. Tests run in name order because they share the MIDlet's screen and record.
 */
package app.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpInfoTest extends MidletTest {

    /**
     * Its host reaches the server only through the X-Online-Host header, as the log line of the
     * first test shows; the connection itself goes to the gateway.
     */
    static final String SP_INFO = "http://sp.example.com/spinfo";

    static class Listener extends ResponseListener {
        int successes;
        int failures;

        Listener() {
            // No menu is needed because both callbacks are overridden and never reach showMenu.
            super(null);
        }

        public void onSuccess() {
            successes++;
        }

        public void onFailure(byte reason) {
            failures++;
        }
    }

    /** A server of the test's own on the gateway's address. */
    static HttpServer serve(HttpHandler handler) throws IOException {
        String[] gateway = Game.instance.midlet.getAppProperty("Gateway").split(":");
        HttpServer server = HttpServer.create(new InetSocketAddress(gateway[0], Integer.parseInt(gateway[1])), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, int status, String body, boolean withLength) throws IOException {
        byte[] data = body.getBytes();
        // A length of 0 makes HttpServer send the body chunked, with no Content-Length header.
        exchange.sendResponseHeaders(status, withLength ? data.length : 0);
        exchange.getResponseBody().write(data);
        exchange.close();
    }

    /** One fetch of the url, expecting "]", with that many attempts; waits for its end. */
    static Listener fetch(HttpFetcher fetcher, String url, int attempts) throws InterruptedException {
        Listener listener = new Listener();
        fetcher.setExpectedText("]");
        fetcher.connect(url, 10000, attempts, listener);
        // join waits up to 10000 ms for the fetcher's thread, so the counts are read after its
        // last attempt.
        fetcher.join(10000);
        return listener;
    }

    /** Entry 0, then its first choice. */
    static MenuScreen playFirstChoiceOfEntryZero() {
        MenuScreen menu = pick(0);
        waitFor(() -> MenuScreen.phase == 2);
        press(Canvas.FIRE);
        return menu;
    }

    @Test(timeout = 60000)
    public void a_theStandInsUnpaidAnswerBringsTheMenuBackAtItsTop() throws Exception {
        Process sp = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SpServer.java", "run.jad")
                .redirectErrorStream(true).start();
        try {
            BufferedReader log = new BufferedReader(new InputStreamReader(sp.getInputStream()));
            assertEquals("SP server stand-in on 127.0.0.1:8172", log.readLine());
            MenuScreen menu = playFirstChoiceOfEntryZero();
            assertEquals("GET /spinfo X-Online-Host: sp.example.com -> [0]", log.readLine());
            // The answer "[0]" keeps the version at 0, so the same menu object comes back with
            // phase 0 and no pending choice, and the record keeps its seeded value.
            waitFor(() -> screen() == menu && MenuScreen.pendingAction == -1);
            assertEquals(0, MenuScreen.phase);
            assertEquals("[0][1]", record());
        } finally {
            sp.destroy();
            sp.waitFor();
        }
    }

    @Test
    public void b_aPaidAnswerWritesTheRecordAndOpensTheChosenMode() throws Exception {
        HttpServer server = serve(exchange -> answer(exchange, 200, "[1]", true));
        try {
            playFirstChoiceOfEntryZero();
            waitFor(() -> screen() instanceof TextScreen);
            assertEquals("Play state 13", field(screen(), "title"));
            // With version 1 the pending choice goes on: the record's level becomes 2 and the page
            // of state 13 opens.
            assertEquals("[0][2]", record());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void c_theFetcherRetriesUntilTheBodyHoldsTheExpectedText() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = serve(exchange -> {
            switch (requests.getAndIncrement()) {
                case 0: answer(exchange, 200, "busy", true); break;
                case 1: answer(exchange, 503, "down", true); break;
                // Neither of the first two bodies contains "]", so with five attempts allowed the
                // third request, answered without a length, ends the fetch in one success.
                default: answer(exchange, 200, "[7]", false);
            }
        });
        try {
            HttpFetcher fetcher = new HttpFetcher();
            Listener listener = fetch(fetcher, SP_INFO, 5);
            assertEquals(3, requests.get());
            assertEquals(1, listener.successes);
            assertEquals(0, listener.failures);
            assertEquals("[7]", fetcher.getText());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void d_theFetcherFailsOnceWhenItsAttemptsRunOut() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = serve(exchange -> {
            requests.incrementAndGet();
            answer(exchange, 200, "busy", true);
        });
        try {
            HttpFetcher fetcher = new HttpFetcher();
            Listener listener = fetch(fetcher, SP_INFO, 3);
            assertEquals(3, requests.get());
            assertEquals(0, listener.successes);
            assertEquals(1, listener.failures);
            // Three attempts give three requests and one failure, and getData still holds the last
            // body's bytes.
            assertArrayEquals("busy".getBytes(), fetcher.getData());
            // A url with no path fails after two attempts while the count stays at 3, so none of
            // its requests reached this handler.
            assertEquals(1, fetch(new HttpFetcher(), "http://sp.example.com", 2).failures);
            assertEquals(3, requests.get());
        } finally {
            server.stop(0);
        }
    }
}
