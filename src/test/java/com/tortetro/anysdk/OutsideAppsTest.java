package com.tortetro.anysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.Process;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.zenmeren.arkadia.GameHost;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** WeChat, the Facebook invite, the free-store prompt and the forbidden-app watcher. */
@RunWith(RobolectricTestRunner.class)
public class OutsideAppsTest {
    private GameHost host;

    @Before
    public void boot() {
        host = GameHost.boot();
    }

    private void advance(int seconds) {
        // Moves the main looper's clock, then delivers the game messages it produced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        host.settle();
    }

    @Test
    public void wechatIsCheckedAndSharesToMomentsOnceRegisteredAndInstalled() throws Exception {
        // Clears the static api, so the share below runs before any registration whatever test ran
        // earlier.
        Field api = MainActivity.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(null, null);
        int sent = WXAPIFactory.sentRequests.size();
        MainActivity.ShareWechatTimeline("Arkadia", "content", "image", "http://127.0.0.1/invite");
        MainActivity.RegisterWechat("wx0123456789");
        MainActivity.setGameObject("Game");
        MainActivity.CheckWechat();
        host.settle();
        // Not installed answers "0".
        assertEquals("[Game OnWechatCheckCallback 0]", host.messages().toString());
        assertEquals("0", host.await("OnWechatCheckCallback"));
        MainActivity.ShareWechatTimeline("Arkadia", "content", "image", "http://127.0.0.1/invite");
        host.settle();
        // Registered but not installed: neither share sent a request.
        assertEquals(sent, WXAPIFactory.sentRequests.size());

        host.install(WXAPIFactory.WECHAT_PACKAGE);
        MainActivity.CheckWechat();
        assertEquals("1", host.await("OnWechatCheckCallback"));
        MainActivity.ShareWechatTimeline("Arkadia", "content", "image", "http://127.0.0.1/invite");
        host.settle();
        // Once installed, one share sends exactly one request, to the timeline.
        assertEquals(sent + 1, WXAPIFactory.sentRequests.size());
        SendMessageToWX.Req req = WXAPIFactory.sentRequests.get(sent);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("Arkadia", req.message.title);
        assertEquals("http://127.0.0.1/invite", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        // The thumbnail sent is 57 px wide.
        assertEquals(57, thumb.getWidth());
    }

    @Test
    public void facebookIsInitialisedAtStartAndTheInviteAnswersErrorSuccessAndCancel() {
        // The SDK is initialised with the application during boot, before any invite.
        assertSame(host.activity().getApplication(), FacebookSdk.getApplicationContext());
        AccessToken.setCurrentAccessToken(null);
        MainActivity.facebookInviteFriend("https://fb.me/arkadia", "http://127.0.0.1/preview.png");
        // With no access token the invite answers "1" at once. After sign-in, button1 answers "0"
        // and button2 answers "2".
        assertEquals("1", host.await("OnFaceBookShareCallback"));
        AccessToken.signIn("10001");
        MainActivity.facebookInviteFriend("https://fb.me/arkadia", "http://127.0.0.1/preview.png");
        host.settle();
        assertTrue(host.screen().toString().contains("https://fb.me/arkadia"));
        host.tap("button1");
        assertEquals("0", host.await("OnFaceBookShareCallback"));
        MainActivity.facebookInviteFriend("https://fb.me/arkadia", "http://127.0.0.1/preview.png");
        host.settle();
        host.tap("button2");
        assertEquals("2", host.await("OnFaceBookShareCallback"));
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void freeStoreAsksEveryTenthCallThenInstallsItFromTheAssets() {
        // Call 1 asks and calls 2 to 10 do not, so call 11 asks again. Declining answers "".
        MainActivity.installFreeStore("freestore.apk");
        host.settle();
        host.tap("button2");
        assertEquals("", host.await("installFreeStoreCallback"));
        for (int i = 0; i < 9; i++) {
            MainActivity.installFreeStore("freestore.apk");
            host.settle();
            assertNull(host.topDialog());
        }
        // The nine silent calls sent no callback either.
        assertEquals(Collections.emptyList(), host.messages());
        MainActivity.installFreeStore("freestore.apk");
        host.settle();
        host.tap("button1");
        assertEquals("", host.await("installFreeStoreCallback"));
        // The install intent is the last one sent. It is an APK type, and its path ends with the
        // asset's file name.
        Intent install = host.outsideIntents.get(host.outsideIntents.size() - 1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/freestore.apk"));

        host.install("com.tortetro.cjg");
        // With the store's package installed, it answers at once and asks nothing.
        MainActivity.installFreeStore("freestore.apk");
        assertEquals("", host.await("installFreeStoreCallback"));
        assertNull(host.topDialog());
    }

    @Test
    public void aForbiddenAppInstalledEndsTheGame() {
        MainActivity.StartCheckAcc(new String[] {"com.cheat.speed"}, new String[] {"com.cheat.run"});
        // Six seconds with nothing forbidden installed shows no dialog. The install is found
        // within five seconds.
        advance(6);
        assertNull(host.topDialog());
        host.install("com.cheat.speed");
        advance(5);
        assertTrue(host.screen().toString(), host.screen().toString().contains("com.cheat.speed"));
        host.tap("button1");
        // Confirming finishes the activity and kills the process.
        assertTrue(host.activity().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aStoppedWatcherSeesNothingAndAStartedOneFindsAForbiddenAppRunning() {
        MainActivity.StartCheckAcc(new String[0], new String[] {"com.cheat.run"});
        MainActivity.StopCheckAcc();
        ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo("com.cheat.run", 4242, null);
        shadowOf((ActivityManager) host.activity().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(running));
        // A stopped watcher stays silent for 10 s even with a forbidden process running.
        advance(10);
        assertNull(host.topDialog());
        assertFalse(host.activity().isFinishing());
        MainActivity.StartCheckAcc(new String[0], new String[] {"com.cheat.run"});
        // A restarted watcher finds it right away, without advancing the clock.
        host.settle();
        assertTrue(host.screen().toString().contains("com.cheat.run"));
    }
}
