/*
 * Checks MobRiskSdk's static entry points under Robolectric. It reads the privately kept Config by
 * reflection and looks for messages under SdkLog's tag through ShadowLog. These checks cover what
 * init keeps, what it refuses, and the fixed results of the device id, the listeners and the
 * version.
 */
package cn.zenbedex.mobrisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;

import cn.zenbedex.mobrisk.util.ContextHolder;
import cn.zenbedex.mobrisk.util.SdkLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MobRiskSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * config is a private static, so the field is read with a null receiver.
     */
    private static Config keptConfig() throws ReflectiveOperationException {
        Field field = MobRiskSdk.class.getDeclaredField("config");
        field.setAccessible(true);
        return (Config) field.get(null);
    }

    private static boolean logged(String text) {
        // ShadowLog collects android.util.Log calls, so this matches any message under SdkLog.TAG
        // that contains the text.
        return ShadowLog.getLogsForTag(SdkLog.TAG).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void initKeepsTheApplicationAndTheConfigAndRunsItsSteps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobRiskSdk.Builder builder = new MobRiskSdk.Builder().setAppId("risk-app").setPartnerCode("partner-x");
        MobRiskSdk.init(activity, builder);

        // An Activity is passed, but the application context is what gets kept, both here and in
        // the kept config.
        assertSame(app, ContextHolder.getContext());
        assertSame(builder.getConfig(), keptConfig());
        assertSame(app, keptConfig().getContext());
        assertTrue(logged("partner-x"));
        assertTrue(logged(MobRiskSdk.getVersion()));

        // A second init replaces the kept config instead of being ignored.
        MobRiskSdk.init(app, new MobRiskSdk.Builder().setAppId("second"));
        assertEquals("second", keptConfig().getAppId());
    }

    @Test
    public void initRefusesANullBuilderOrAContextThatIsNeitherAppNorActivity() {
        assertThrows(IllegalArgumentException.class, () -> MobRiskSdk.init(app, null));
        // A ContextWrapper around the application is neither an Application nor an Activity, so it
        // is refused.
        assertThrows(IllegalArgumentException.class,
                () -> MobRiskSdk.init(new ContextWrapper(app), new MobRiskSdk.Builder()));
        assertThrows(IllegalArgumentException.class, () -> MobRiskSdk.initWithConfig(null, new Config()));
        assertThrows(IllegalArgumentException.class, () -> MobRiskSdk.initWithConfig(app, null));
    }

    @Test
    public void theDeviceIdIsTheErrorJsonOfTheCollectingStep() {
        MobRiskSdk.init(app, new MobRiskSdk.Builder());
        // With an empty builder, the device id comes back as the JSON text "{}".
        assertEquals("{}", MobRiskSdk.getDeviceId());
    }

    @Test
    public void registeredListenersReceiveTheJsonOfTheFailedRegistration() {
        List<String> events = new ArrayList<>();
        MobRiskSdk.registerListener(events::add);
        MobRiskSdk.addListener(events::add);
        // Each registration delivers one "{}" at once, through either method name.
        assertEquals(List.of("{}", "{}"), events);
    }

    @Test
    public void getVersionIsTheSdkVersion() {
        assertEquals("1.0.0", MobRiskSdk.getVersion());
    }

    @Test
    public void startAfterInitRunsItsLauncherWithoutThrowing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobRiskSdk.init(activity, new MobRiskSdk.Builder().setAppId("risk-app").setAppKey("key"));
        // A null callback after init must not throw.
        MobRiskSdk.start(activity, null);
    }

    @Test
    public void theDeprecatedSetEventListenerThrows() {
        assertThrows(IllegalArgumentException.class, () -> new MobRiskSdk.Builder().setEventListener(event -> { }));
    }
}
