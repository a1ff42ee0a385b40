/*
 * Offers two places to run work: a cached pool of daemon threads for blocking network calls, and
 * the main looper for callbacks. The handler is made on first use under a lock, because HttpClient
 * posts to it from pool threads.
 */
package cn.zenbedex.captchalib.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "captcha-http");
        thread.setDaemon(true);
        return thread;
    });
    private static Handler mainHandler;

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void post(Runnable task) {
        main().post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        main().postDelayed(task, delayMillis);
    }

    public static void remove(Runnable task) {
        // Removes only a task posted earlier as this same Runnable instance.
        main().removeCallbacks(task);
    }

    public static void execute(Runnable task) {
        BACKGROUND.execute(task);
    }
}
