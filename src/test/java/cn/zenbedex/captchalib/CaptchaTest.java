/*
 * Robolectric tests that drive DefaultCaptcha, JsBridge and CaptchaWebView against a LocalServer
 * that has a fixed status and body. Each listener call is recorded as one string in heard, and the
 * tests compare whole lists, so an extra or repeated callback fails them. ConfigHolder keeps its
 * settings in static fields, so setUp resets the timeout and each captcha is pointed at its own
 * server's host. Waiting is done by idling the main looper in a loop, which runs the callbacks
 * HttpClient posts there.
 */
package cn.zenbedex.captchalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.zenbedex.captchalib.bridge.JsBridge;
import cn.zenbedex.captchalib.config.ConfigHolder;
import cn.zenbedex.captchalib.ui.CaptchaWebView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class CaptchaTest {
    /**
     * A failure is stored as code then message, such as 9001 No network connection, so one assert
     * checks both.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final CaptchaListener listener = new CaptchaListener() {
        @Override
        public void onReady() {
            heard.add("ready");
        }

        @Override
        public void onFailed(int code, String message) {
            heard.add(code + " " + message);
        }

        @Override
        public void onSuccess(String token) {
            heard.add("success " + token);
        }
    };
    private Activity activity;
    private LocalServer server;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Reset before each test because one test leaves the static timeout at 3000, and the 9004
        // test idles past this 5000.
        ConfigHolder.setTimeout(5000);
    }

    @After
    public void tearDown() {
        if (server != null) {
            // Closes the last server a test made; tests that built none leave the field null.
            server.close();
        }
    }

    private static CaptchaConfig.Builder builder() {
        return new CaptchaConfig.Builder().appId("app-1").partnerKey("partner-1");
    }

    /** A captcha pointed at a local server that answers with this status and body. */
    private DefaultCaptcha captcha(CaptchaConfig.Builder builder, int status, String body) throws Exception {
        server = new LocalServer(status, body);
        DefaultCaptcha captcha = DefaultCaptcha.create(activity, builder.build(), listener);
        // Set after create, as in the example, so the challenge, token and report URLs all go to
        // this server.
        ConfigHolder.setEndpoint(server.host(), "/page.html");
        // Moves the clock two seconds past boot, so the one-second wait that start keeps after
        // boot is over.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        return captcha;
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Eight seconds of real time leave room for the HTTP threads; the looper is idled before
        // each check so a just-posted callback counts.
        long deadline = System.nanoTime() + 8_000_000_000L;
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out; heard " + heard);
    }

    private void startAndAwaitFailure(DefaultCaptcha captcha) throws InterruptedException {
        captcha.start();
        // Waits for the report as well as the callback, so request counts read later include the
        // report.
        await(() -> !heard.isEmpty() && server.count("report") > 0);
    }

    @Test
    public void createChecksAppIdAndPartnerKeyAndKeepsOnlyATimeoutInRange() {
        assertThrows(IllegalArgumentException.class,
                () -> DefaultCaptcha.create(activity, builder().appId("").build(), listener));
        assertThrows(IllegalArgumentException.class,
                () -> DefaultCaptcha.create(activity, builder().partnerKey("").build(), listener));

        // 3000 is accepted. The next two create calls, with 8000 and 2999, succeed but leave the
        // stored timeout at 3000, so both values fall outside the range that is kept.
        DefaultCaptcha.create(activity, builder().timeout(3000).build(), listener);
        assertEquals(3000, ConfigHolder.getTimeout());
        DefaultCaptcha.create(activity, builder().timeout(8000).build(), listener);
        DefaultCaptcha.create(activity, builder().timeout(2999).build(), listener);
        assertEquals(3000, ConfigHolder.getTimeout());
    }

    @Test
    public void silentStartAsksTheChallengeUrlWithTheSessionAndReportsABusyServer() throws Exception {
        // A 503 answer with the body busy is expected to reach the listener as code 2600 with the
        // server-busy text.
        DefaultCaptcha captcha = captcha(builder().silentMode(true).invisibleMode(true), 503, "busy");
        startAndAwaitFailure(captcha);

        // The first request the server recorded is the challenge post, carrying this captcha's
        // session id and partner key.
        String request = server.requests.get(0);
        assertTrue(request, request.startsWith("/captcha/challenge?"));
        assertTrue(request, request.contains("sessionId=" + captcha.state.getSessionId()));
        assertTrue(request, request.contains("partnerKey=partner-1"));
        assertEquals(List.of("2600 Server busy, please try again later"), heard);
    }

    @Test
    public void aSecondStartWithinOneSecondDoesNothing() throws Exception {
        DefaultCaptcha captcha = captcha(builder().silentMode(true).invisibleMode(true), 503, "");
        startAndAwaitFailure(captcha);
        // 900 ms after the first start, which is under one second, so this start must be ignored.
        ShadowSystemClock.advanceBy(Duration.ofMillis(900));
        captcha.start();
        // Gives a request that must not happen real time to reach the server before the counts are
        // checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.count("challenge"));
        assertEquals(1, heard.size());
    }

    @Test
    public void noNetworkFailsWith9001WithoutARequest() throws Exception {
        DefaultCaptcha captcha = captcha(builder().silentMode(true).invisibleMode(true), 503, "");
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, start must fail without touching the server.
        shadowOf(manager).setActiveNetworkInfo(null);
        captcha.start();
        // No await here: the 9001 failure is expected to be heard by the time start returns.
        assertEquals(List.of("9001 No network connection"), heard);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void anHttpErrorAnEmptyAndAMalformedAnswerFailWith9003() throws Exception {
        // Three answers, HTTP 500, an empty 200 and a 200 that is not JSON, must each give 9003.
        int[] statuses = {500, 200, 200};
        String[] bodies = {"oops", "", "{not json"};
        for (int i = 0; i < statuses.length; i++) {
            heard.clear();
            startAndAwaitFailure(captcha(builder().silentMode(true).invisibleMode(true), statuses[i], bodies[i]));
            assertEquals(bodies[i], List.of("9003 Network or server answer error"), heard);
            // Each round builds a new server through captcha, so the previous one is closed here;
            // tearDown closes the last one again.
            server.close();
        }
    }

    @Test
    public void noAnswerTimesOutWith9004AndALateAnswerIsNotHeard() throws Exception {
        // Without silent mode, start takes the visible dialog path, and the server holds its 500
        // answer back.
        DefaultCaptcha captcha = captcha(builder(), 500, "late");
        server.holdAnswers();
        try {
            captcha.start();
        } catch (RuntimeException hiddenDialogNames) {
            // The dialog's resource names are hidden (README): the request is out, the timeout set.
        }
        await(() -> server.count("challenge") == 1);
        // Idles 6 s of looper time, more than the 5000 ms timeout set in setUp, while the server
        // still holds its answer, so only 9004 can be heard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(List.of("9004 Verification timed out"), heard);

        // Lets the held answer go; the test then waits for a second report and checks that the
        // listener heard nothing more.
        server.hold.countDown();
        await(() -> server.count("report") == 2);
        assertEquals(1, heard.size());
    }

    @Test
    public void startWithTokenAsksTheTokenUrl() throws Exception {
        DefaultCaptcha captcha = captcha(builder().silentMode(true).invisibleMode(true), 503, "");
        // startWithToken posts to the token URL instead of the challenge URL; the 503 answer only
        // serves to end the run.
        captcha.startWithToken("token-1");
        await(() -> !heard.isEmpty());
        assertTrue(server.requests.get(0).startsWith("/captcha/token?"));
    }

    @Test
    public void theBridgeRunsTheSessionAndReachesItsListener() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<>();
        CaptchaWebView webView = new CaptchaWebView(activity);
        JsBridge bridge = new JsBridge(webView, new JsBridge.BridgeListener() {
            @Override
            public void onClose(String jsonInfo) {
                calls.add("close " + jsonInfo);
            }

            @Override
            public void onValidate(String t) {
                calls.add("validate " + t);
            }

            @Override
            public void onShow() {
                calls.add("show");
            }

            @Override
            public String onGet(String info) {
                return "value of " + info;
            }
        });

        // The 300 and 200 given to start come back as width and height in end's result; 2 is the
        // value the test expects start to return.
        assertEquals(2, bridge.start(300, 200));
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The shadow clock drives SystemClock.elapsedRealtime, so the session's duration reads
        // exactly 1500.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        JSONObject result = new JSONObject(bridge.end("{}"));
        assertEquals(1500, result.getLong("duration"));
        assertEquals(300, result.getInt("width"));
        assertEquals(200, result.getInt("height"));
        assertEquals(1, result.getJSONArray("touches").length());

        bridge.close("{\"x\":1}");
        bridge.show("");
        bridge.onValidate("t-1");
        assertEquals("value of k", bridge.get("k"));
        // Calls reach the listener in the order they were made; get returns onGet's value directly
        // instead of recording it.
        assertEquals(List.of("close {\"x\":1}", "show", "validate t-1"), calls);
    }

    @Test
    public void theWebViewLogsTouchesRefusesAQuickSecondTapAndPassesPageEvents() {
        List<String> events = new CopyOnWriteArrayList<>();
        CaptchaWebView webView = new CaptchaWebView(activity);
        webView.setListener(new CaptchaWebView.WebViewListener() {
            @Override
            public void onError(int code, String msg) {
                events.add("error " + code);
            }

            @Override
            public void onTimestamp(long ts) {
                events.add("loaded");
            }
        });
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A second ACTION_DOWN 2 px away, right after the first, is refused, yet it is still
        // written to the touch log, which then holds both.
        assertFalse(webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 12, 0)));
        assertEquals(2, webView.getTouchLog().size());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://page");
        // Whatever the WebView error code, here -2, the client reports 9003 to the listener.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "down", "https://page");
        assertEquals(List.of("loaded", "error 9003"), events);
    }
}
