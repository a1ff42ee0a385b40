/*
 * Starts an HTTP server on a loopback port picked by the system, records each request as its path
 * plus "?" plus its form body, and answers with the status and body given to the constructor.
 * After holdAnswers, each request whose path does not end in /report waits on the hold latch
 * before it is answered. close counts the latch down before stopping, so held handlers can answer
 * first. host gives the base URL, and count tallies the recorded requests under one subpath.
 */
package cn.zenbedex.captchalib;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** The captcha server of a test or run, on loopback: answers every POST with one status and body. */
public class LocalServer implements AutoCloseable {
    /**
     * Handler threads add entries while the test thread reads them, so the list is copy-on-write.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Counted down once, by a test or by close; after that, held and later requests go straight
     * through.
     */
    public final CountDownLatch hold = new CountDownLatch(1);
    private final HttpServer server;
    private volatile int status;
    private volatile String body;
    private volatile boolean holding;

    public LocalServer(int status, String body) throws IOException {
        this.status = status;
        this.body = body;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // With a cached pool, a held request does not stop later requests from being recorded and
        // answered.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Recorded before any holding, so a test can see a request arrive while its answer is
            // still held.
            requests.add(exchange.getRequestURI().getPath() + "?" + form);
            if (holding && !exchange.getRequestURI().getPath().endsWith("/report")) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] bytes = this.body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no response body, so an empty body gives -1 and "ok" gives 2.
            exchange.sendResponseHeaders(this.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Keeps every answer but the reports back until hold is counted down. */
    public void holdAnswers() {
        holding = true;
    }

    public String host() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/captcha";
    }

    public long count(String path) {
        // The trailing "?" keeps count("verify") from also counting "/captcha/verifyAll?...".
        return requests.stream().filter(r -> r.startsWith("/captcha/" + path + "?")).count();
    }

    @Override
    public void close() {
        hold.countDown();
        server.stop(0);
    }
}
