/*
 * Checks that WXEntryActivity, when started from the intent WeChat's open SDK channel builds,
 * passes the login answer on as a broadcast limited to this app's package, and then finishes. The
 * @Before method collects every ACTION_RESP broadcast into received. loginAnswer has the SDK
 * channel build the launch intent, which Robolectric records instead of launching. start resolves
 * that intent through the manifest and creates the screen. deliver must run before received is
 * checked, because broadcasts wait on the main looper until it is idled.
 */
package teldelix.cn.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Robolectric plays Android and this test plays WeChat, which answers through the open SDK's channel. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time.
     */
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void listen() {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(AbsWXCallbackActivity.ACTION_RESP), Context.RECEIVER_NOT_EXPORTED);
    }

    /** The intent WeChat sends to the app after a login, as the SDK's channel makes it. */
    private Intent loginAnswer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "state-7";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The second test removes this token to build an intent that the handler drops.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "teldelix.cn.app";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Robolectric records the started activity instead of launching it, so the next line can
        // take the intent the channel built.
        assertTrue(MMessageActV2.send(app, args));
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the screen the manifest declares for the intent's component, as Android would. */
    private ActivityController<? extends Activity> start(Intent intent) throws Exception {
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        // WeChat starts this screen from another app, so the screen must be exported.
        assertTrue(info.exported);
        // The test later checks this class, so a manifest entry that names another screen fails
        // the test.
        Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
        // Only create() runs, because onCreate already handles the intent and finishes the screen.
        return Robolectric.buildActivity(screen, intent).create();
    }

    private void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginCodeReachesTheAppAndTheScreenCloses() throws Exception {
        Intent intent = loginAnswer("code-42");
        // The channel builds the component from targetPkgName: "teldelix.cn.app" becomes
        // "teldelix.cn.app/.wxapi.WXEntryActivity".
        assertEquals("teldelix.cn.app/.wxapi.WXEntryActivity", intent.getComponent().flattenToShortString());

        Activity screen = start(intent).get();
        deliver();

        assertTrue(screen instanceof WXEntryActivity);
        assertEquals(1, received.size());
        // This shows that the broadcast was restricted to this app's package and not sent to every
        // receiver.
        assertEquals("teldelix.cn.app", received.get(0).getPackage());
        SendAuth.Resp got = new SendAuth.Resp(received.get(0).getExtras());
        assertEquals("code-42", got.code);
        assertEquals("state-7", got.state);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void intentNotFromWeChatIsDroppedAndTheScreenStillCloses() throws Exception {
        Intent forged = loginAnswer("code-42");
        forged.removeExtra(ConstantsAPI.Token.WX_TOKEN_KEY);

        // The screen must close even when it drops the intent, or it would stay open.
        ActivityController<? extends Activity> screen = start(forged);
        deliver();
        assertTrue(received.isEmpty());
        assertTrue(screen.get().isFinishing());

        // An answer that arrives while the screen is still there comes as a new intent.
        screen.newIntent(loginAnswer("code-43"));
        deliver();
        // Exactly one broadcast arrives: none for the forged intent and one for the new intent.
        assertEquals(1, received.size());
        assertEquals("code-43", new SendAuth.Resp(received.get(0).getExtras()).code);
    }
}
