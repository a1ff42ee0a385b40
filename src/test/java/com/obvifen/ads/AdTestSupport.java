package com.obvifen.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.anythink.core.api.ATSDK;
import com.cocos.game.AppActivity;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** AdManager keeps its state in statics: each test starts from the state a fresh process has. */
public final class AdTestSupport {
    /**
     * These booleans start true; every other boolean static starts false.
     */
    private static final List<String> TRUE_AT_START = Arrays.asList("canShowAd", "nativeAdIdle", "cpAdIdle");

    private AdTestSupport() {
    }

    public static void resetAds() throws IllegalAccessException {
        for (Field field : AdManager.class.getDeclaredFields()) {
            // Limits and windows (max*, min*, *Threshold, *WindowMillis) are left as they are;
            // zeroing them would change the rules the tests check.
            if (!Modifier.isStatic(field.getModifiers()) || field.getName().startsWith("max")
                    || field.getName().startsWith("min") || field.getName().endsWith("Threshold")
                    || field.getName().endsWith("WindowMillis")) {
                continue;
            }
            field.setAccessible(true);
            Class<?> type = field.getType();
            if (type == boolean.class) {
                field.setBoolean(null, TRUE_AT_START.contains(field.getName()));
            } else if (type == int.class || type == long.class || type == double.class) {
                // Each zero is boxed as the field's own type.
                field.set(null, type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : (Object) 0.0);
            } else if (type.getName().startsWith("com.anythink")) {
                // SDK objects are dropped so the next test loads anew; statics of other types keep
                // their values.
                field.set(null, null);
            }
        }
        // The ATSDK test settings are shared statics and would carry into the next test.
        ATSDK.noFillPlacements.clear();
        ATSDK.placementEcpm.clear();
        ATSDK.placementLoadDelay.clear();
        ATSDK.playFailPlacements.clear();
        AppActivity.OAID = "";
        AppActivity.TID = "";
        AppActivity.PRETID = "";
        // Clearing the log makes gameCalls and log checks see only this test.
        ShadowLog.clear();
    }

    public static Object field(String name) throws ReflectiveOperationException {
        Field field = AdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Starts the app as Android does and lets its first callbacks run. */
    public static AppActivity launch() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs the callbacks the start posted to the main looper.
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the SplashActivity that AppActivity asked for, as Android would. */
    public static SplashActivity openSplash(AppActivity app) {
        // Takes the started intent off the queue, so later checks of getNextStartedActivity do not
        // see it.
        shadowOf(app).getNextStartedActivity();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        return splash;
    }

    /** The close buttons of the ads shown under this view, in drawing order. */
    public static List<Button> closeButtons(View view) {
        List<Button> found = new ArrayList<>();
        // Close buttons are found by their text "Close".
        if (view instanceof Button && "Close".contentEquals(((Button) view).getText())) {
            found.add((Button) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(closeButtons(group.getChildAt(i)));
            }
        }
        return found;
    }

    /** The close button of the ad shown last in the activity, or null. */
    public static Button closeButton(Activity activity) {
        List<Button> buttons = closeButtons(activity.getWindow().getDecorView());
        // The last button in drawing order belongs to the ad on top.
        return buttons.isEmpty() ? null : buttons.get(buttons.size() - 1);
    }

    /** Taps the creative (a click) of the ad shown last in the activity. */
    public static void tapAd(Activity activity) {
        ((View) closeButton(activity).getParent()).performClick();
        idle();
    }

    public static void tapClose(Activity activity) {
        closeButton(activity).performClick();
        idle();
    }

    /** What the game (JavaScript in the engine) received, in order. */
    public static List<String> gameCalls() {
        List<String> calls = new ArrayList<>();
        // The bridge logs every call it passes to JavaScript under its tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CocosJavascriptJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }
}
