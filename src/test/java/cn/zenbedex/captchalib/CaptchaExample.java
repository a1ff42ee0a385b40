/*
 * Runs one silent, invisible captcha against a local server set up to answer 503 with busy. It
 * prints each listener call and the first request the server saw. The main looper is idled between
 * short sleeps, so callbacks that HttpClient posts there run on the test thread.
 */
package cn.zenbedex.captchalib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.zenbedex.captchalib.config.ConfigHolder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** README's captcha example (mvn -q test -Dtest=CaptchaExample), against a local server that is busy. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaExample {
    /**
     * Set by either outcome callback; the wait loop below stops once it is true.
     */
    private volatile boolean answered;

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try (LocalServer server = new LocalServer(503, "busy")) {
            CaptchaConfig config = new CaptchaConfig.Builder().appId("app-1").partnerKey("partner-1")
                    .silentMode(true).invisibleMode(true).build();
            DefaultCaptcha captcha = DefaultCaptcha.create(activity, config, new CaptchaListener() {
                @Override
                public void onReady() {
                    System.out.println("listener: onReady");
                }

                @Override
                public void onFailed(int code, String message) {
                    System.out.println("listener: onFailed(" + code + ", " + message + ")");
                    answered = true;
                }

                @Override
                public void onSuccess(String token) {
                    System.out.println("listener: onSuccess(" + token + ")");
                    answered = true;
                }
            });
            // The host comes from the local server, so every URL ConfigHolder builds points at it.
            ConfigHolder.setEndpoint(server.host(), "/page.html");
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // start() waits a second after boot
            captcha.start();
            // Waits at most 500 rounds of 10 ms, about five seconds. Going by CaptchaTest, the
            // expected output is onFailed(2600, Server busy, please try again later).
            for (int i = 0; i < 500 && !answered; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("server got: " + server.requests.get(0));
        }
    }
}
