package com.tortetro.anysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenmeren.arkadia.GameHost;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game's calls on MainActivity that answer from the device and the app itself. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private GameHost host;

    @Before
    public void boot() {
        host = GameHost.boot();
    }

    @Test
    public void initAnswersAndGameObjectChangesTheTarget() {
        MainActivity.init("Game", 1, true, 0);
        // The success text is "successed", exactly as sent.
        assertEquals("{\"data\":\"successed\"}", host.await("OnInitFinishedCallback"));
        MainActivity.setGameObject("Other");
        MainActivity.getOSName();
        host.settle();
        // After setGameObject, answers go to "Other" instead of "Game".
        assertEquals("[Other OngetOSNameCallback Android]", host.messages().toString());
    }

    @Test
    public void deviceQueriesAnswerWhatTheDeviceSays() {
        MainActivity.getAppVersion();
        assertEquals("1.0.0", host.await("OngetAppVersionCallback"));
        MainActivity.getOSVersion();
        assertEquals(Build.VERSION.RELEASE, host.await("OngetOSVersionCallback"));
        MainActivity.getDeviceName();
        assertEquals(Build.MODEL, host.await("OngetDeviceNameCallback"));
        MainActivity.getFreeMemorySize();
        // The shift is on a long. 1536L << 20 = 1610612736 bytes. 4096 << 20 on an int would
        // overflow to 0, while as a long it is 4294967296.
        assertEquals(String.valueOf(1536L << 20), host.await("OngetFreeMemorySizeCallback"));
        MainActivity.getAllMemorySize();
        assertEquals(String.valueOf(4096L << 20), host.await("OngetAllMemorySizeCallback"));
        MainActivity.getBatteryLevel();
        assertEquals("85", host.await("OngetBatteryLevelCallback"));
        MainActivity.callIsNetworkAvailable();
        assertEquals("true", host.await("OncallIsNetworkAvailableCallback"));
        MainActivity.getCpuInfo();
        assertTrue(host.await("OngetCpuInfoCallback").startsWith("NumCores:" + Runtime.getRuntime().availableProcessors() + ","));
        MainActivity.getDeviceID();
        String id = host.await("OngetDeviceIDCallback");
        MainActivity.getDeviceID();
        // The device ID is stable across calls.
        assertEquals(id, host.await("OngetDeviceIDCallback"));
        MainActivity.getLifeCycleID();
        // 32 lowercase hex digits.
        assertTrue(host.await("OngetLifeCycleIDCallback").matches("[0-9a-f]{32}"));
    }

    @Test
    public void channelNameComesFromChannelInfoForThisPackageOnly() throws Exception {
        MainActivity.getPackageAndChannleName();
        assertEquals("{\"code\":\"1\",\"channelName\":\"arkadia_global\",\"packageName\":\"com.zenmeren.arkadia\"}",
                host.await("OngetChannelNameCallback"));
        String xml = "<ChannelInfo><AndroidProperty a=\"com.zenmeren.arkadia\" b=\"arkadia_global\"/></ChannelInfo>";
        // Null when the package in the XML differs from the one asked for, even when a channel is
        // named.
        assertNull(MainActivity.parseJSONWithXML(new ByteArrayInputStream(xml.getBytes("UTF-8")), host.activity(), "com.other.game"));
    }

    @Test
    public void pasteAnswersWhatWasCopiedAndNothingWhenEmpty() {
        MainActivity.getPaste();
        host.settle();
        // With nothing copied, no callback is sent at all.
        assertEquals(0, host.messages().size());
        MainActivity.setCopy("copied text");
        MainActivity.getPaste();
        assertEquals("copied text", host.await("OngetPasteCallback"));
    }

    @Test
    public void hideKeyBoardHidesTheSoftKeyboard() {
        EditText edit = new EditText(host.activity());
        ((ViewGroup) host.activity().findViewById(android.R.id.content)).addView(edit);
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) host.activity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
        // The keyboard must be shown first, so the hide is what changes it.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        MainActivity.hideKeyBoard();
        host.settle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void customServiceDialsAndBrowserViews() {
        MainActivity.callTheCustomService("4001234567");
        MainActivity.openBrowser("http://127.0.0.1/news");
        host.settle();
        assertEquals(Intent.ACTION_DIAL, host.outsideIntents.get(0).getAction());
        assertEquals("tel:4001234567", host.outsideIntents.get(0).getDataString());
        assertEquals(Intent.ACTION_VIEW, host.outsideIntents.get(1).getAction());
        assertEquals("http://127.0.0.1/news", host.outsideIntents.get(1).getDataString());
    }

    @Test
    public void trimMemoryReachesTheGameAfterInit() {
        MainActivity.init("Game", 1, true, 0);
        host.await("OnInitFinishedCallback");
        // Only after init. The answer is "level,free memory", here "15,1610612736".
        host.activity().getApplication().onTrimMemory(15);
        assertEquals("{\"data\":\"15," + (1536L << 20) + "\"}", host.await("OnComponentCallbacksCallbackCallback"));
    }

    @Test
    public void testHelpersShowTheDialogAndTouchTheGameView() {
        MainActivity.printLog();
        host.settle();
        assertEquals("Test Dialog", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        final List<Integer> actions = new ArrayList<Integer>();
        // The first child of the content view is the game view that the touches go to.
        View game = ((ViewGroup) host.activity().findViewById(android.R.id.content)).getChildAt(0);
        game.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                actions.add(event.getAction());
                return true;
            }
        });
        MainActivity.down(10, 20);
        MainActivity.move(15, 25);
        MainActivity.up(15, 25);
        // ACTION_DOWN 0, ACTION_MOVE 2, ACTION_UP 1, in call order.
        assertEquals("[0, 2, 1]", actions.toString());
    }
}
