package com.pelverel.uicollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.gl2jni.QualityBroadcastManager;
import com.android.gl2jni.QualityTesting;
import com.zenmeren.arkadia.GameHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The UI list the game hands to the QA tools, and what the tools read back. */
@RunWith(RobolectricTestRunner.class)
public class UICollectorBridgeTest {
    /**
     * Two controls. Only "start" has showText differing from text, and their ids differ from their
     * names, so each assertion can tell them apart.
     */
    private static final String LIST = "{\"screenWidth\":1280,\"screenHeight\":720,\"fps\":60,\"scaleRatio\":1.5,\"controls\":["
            + "{\"instanceId\":\"11\",\"name\":\"start\",\"text\":\"Start\",\"showText\":\"Go\",\"top\":600,\"left\":540,\"width\":200,\"height\":80},"
            + "{\"instanceId\":\"12\",\"name\":\"quit\",\"text\":\"Quit\",\"showText\":\"Quit\",\"top\":10,\"left\":20,\"width\":90,\"height\":40}]}";

    private GameHost host;

    @Before
    public void boot() {
        host = GameHost.boot();
    }

    @Test
    public void uiListIsEchoedKeptAndDrawnForTheTool() {
        // The text before the first comma is taken off and the rest is echoed; the game receives
        // LIST without "UIRoot,".
        UICollectorBridge.SendUIList("UIRoot," + LIST);
        assertEquals(LIST, host.await("JavaMessage"));
        assertEquals("Go", QualityTesting.getShowText("11"));
        // The stored top counts from the screen's bottom edge: 720 - (600 + 80) = 40.
        assertEquals(720 - (600 + 80), QualityTesting.getAbsTop("11"));
        assertEquals(60f, QualityTesting.getFPS(), 0);

        // Selecting by name draws only that control, while the broadcast below carries its
        // instanceId, 12.
        QualityTesting.getUIList(new String[] {"quit"});
        String drawn = host.await("DrawArea");
        assertTrue(drawn, drawn.contains("\"name\":\"quit\"") && !drawn.contains("\"name\":\"start\""));
        List<Intent> sent = shadowOf(host.activity().getApplication()).getBroadcastIntents();
        // Earlier broadcasts may precede it, so only the last one is checked.
        Intent put = sent.get(sent.size() - 1);
        assertEquals(QualityBroadcastManager.ACTION_PUT_GAME_UI_LIST, put.getAction());
        assertEquals("[12]", Arrays.toString(put.getStringArrayExtra(QualityBroadcastManager.EXTRA_ID_ARRAY)));
    }

    @Test
    public void messageWithoutObjectNameIsIgnored() {
        // With every comma turned into a semicolon there is no object name to split off, and
        // nothing may reach the game.
        UICollectorBridge.SendUIList(LIST.replace(",", ";"));
        host.settle();
        assertEquals(0, host.messages().size());
    }
}
