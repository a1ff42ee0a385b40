/*
 * Runs the risk SDK under Robolectric as an app would. It initialises with an app id and key from
 * a set-up activity, prints the version and device id, and registers a listener that prints every
 * event. It then starts with a callback that prints whichever of onStart, onFailed or onSuccess
 * arrives. Nothing is asserted; the output is for reading.
 */
package cn.zenbedex.mobrisk;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** README's risk SDK example (mvn -q test -Dtest=MobRiskExample). */
@RunWith(RobolectricTestRunner.class)
public class MobRiskExample {
    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so it is a live context for
        // init and start.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobRiskSdk.init(activity, new MobRiskSdk.Builder().setAppId("risk-app").setAppKey("risk-key"));
        System.out.println("version: " + MobRiskSdk.getVersion());
        System.out.println("device id: " + MobRiskSdk.getDeviceId());
        MobRiskSdk.registerListener(event -> System.out.println("listener: " + event));
        MobRiskSdk.start(activity, new ResultCallback() {
            @Override
            public void onStart() {
                System.out.println("start: onStart");
            }

            @Override
            public void onFailed(int failedReason, String failedMsg) {
                System.out.println("start: onFailed(" + failedReason + ", " + failedMsg + ")");
            }

            @Override
            public void onSuccess(String token) {
                System.out.println("start: onSuccess(" + token + ")");
            }
        });
    }
}
