package com.taldelor.voicechannel.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.taldelor.api.voichannel.VoiChannelAPI;
import server.VoiceServer;
import server.VoiceWebServer;
import com.zenmeren.arkadia.GameHost;
import com.zenmeren.arkadia.OtherPlayer;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

/** The voice jobs as Unity calls them on VoiceChannelPlugin, with the stand-in servers and other players. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChannelPluginTest {
	private GameHost host;
	private VoiceWebServer web;

	@Before
	public void boot() throws Exception {
		host = GameHost.boot();
		web = VoiceWebServer.get();
		// Points the API at the local web server before init, because init already loads the audio
		// profile over HTTPS.
		VoiChannelAPI.getInstance().setHostAndPort("127.0.0.1", web.httpPort(), web.httpsPort());
		// Registered before init so that init's own answers reach "Voice".
		VoiceChannelPlugin.addCallback("Voice");
		VoiceChannelPlugin.init(host.activity(), "app-key");
		// Delivers init's messages now, so each test starts from an empty message list.
		host.settle();
	}

	@After
	public void leave() throws Exception {
		// Exit and let it finish before the other players leave, so the next boot starts logged
		// out and no room carries members over.
		VoiceChannelPlugin.exit();
		host.settle();
		OtherPlayer.leaveAll();
	}

	private void join(String userId, int room, String password) {
		// The nickname is the upper-cased user id; tests look for "nickname=ALICE" in the web
		// requests.
		VoiceChannelPlugin.setLoginInfo(userId, userId.toUpperCase(), "");
		VoiceChannelPlugin.joinChannel(String.valueOf(room), password);
	}

	/** Waits for the game to be sent {@code method} with the JSON {@code message}, passing over other messages of it. */
	private void expect(String method, String message) throws JSONException {
		// Each await takes one message and a mismatch is dropped, so notices that came earlier are
		// passed over. Keys are sorted on both sides, so key order in the JSON does not matter.
		while (!sorted(host.await(method)).equals(sorted(message))) {
			// an earlier one
		}
	}

	/**
	 * Only top-level keys are ordered. For example {"bob":2,"alice":0} becomes "{alice=0, bob=2}".
	 */
	private static String sorted(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		Map<String, Object> map = new TreeMap<String, Object>();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, object.get(key));
		}
		return map.toString();
	}

	/**
	 * Polls every 0.1 s and fails after 10 s.
	 */
	private void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			host.waitSeconds(0.1);
		}
	}

	private boolean sent(String method) {
		// Entries print as "target method message", so the spaces keep a method from matching
		// inside a longer name.
		return host.messages().toString().contains(" " + method + " ");
	}

	@Test
	public void callbacksChooseWhoIsToldAndDebugLogIsSwitched() {
		VoiceChannelPlugin.setDebugLog(true);
		VoiceChannelPlugin.addCallback("Lobby");
		VoiceChannelPlugin.requestChannelDetail("3");
		// Both "Voice" and "Lobby" are told, so the detail arrives twice.
		host.await("onGetChannelDetail");
		host.await("onGetChannelDetail");
		assertFalse(ShadowLog.getLogsForTag("VoiceChannel-Unity3D").isEmpty());
		VoiceChannelPlugin.setDebugLog(false);
		ShadowLog.clear();

		VoiceChannelPlugin.removeCallback("Lobby");
		VoiceChannelPlugin.requestChannelDetail("3");
		host.await("onGetChannelDetail");
		// With "Lobby" removed, only the one await above was owed.
		assertEquals("[]", host.messages().toString());
		VoiceChannelPlugin.removeAllCallback();
		VoiceChannelPlugin.requestChannelDetail("3");
		// Nothing can be awaited here, so the test waits half a second and checks that nothing
		// came.
		host.waitSeconds(0.5);
		assertEquals("[]", host.messages().toString());
		assertTrue(ShadowLog.getLogsForTag("VoiceChannel-Unity3D").isEmpty());
	}

	@Test
	public void initLoadsTheAudioProfileOverHttpsAndTheJoinUsesIt() throws Exception {
		// The profile must be loaded before the join, because the join applies it.
		until(() -> web.requests.toString().contains("loadConfig method=loadConfig&"));
		join("amy", 10, "");
		host.await("onJoinChannel");
		AudioManager audio = (AudioManager) host.activity().getSystemService(Context.AUDIO_SERVICE);
		// the preferred profile: in communication
		until(() -> audio.getMode() == AudioManager.MODE_IN_COMMUNICATION);
	}

	@Test
	public void joinTakesATokenConnectsAndListsTheMembers() throws Exception {
		OtherPlayer.join("bob", 11, "pw");
		join("alice", 11, "pw");
		assertEquals("{\"success\":true}", host.await("onJoinChannel"));
		assertEquals("{\"userId\":\"bob\"}", host.await("onGetChannelMember"));
		// The member who was in first (bob) holds type 2 and the newcomer holds 0. Earlier type
		// notices may come first.
		expect("notifyChannelMemberTypes", "{\"bob\":2,\"alice\":0}");
		assertEquals("{\"talkMode\":0}", host.await("notifyChannelTalkMode"));
		// The nickname is stored after the join, asynchronously, so poll for it.
		until(() -> web.requests.toString().contains("nickname=ALICE"));
		assertTrue(web.requests.toString().contains("createToken method=createToken&"));
	}

	@Test
	public void webRequestsGoOverHttpsAndAFailedOneIsAnError() throws Exception {
		// only the HTTPS port answers
		VoiChannelAPI.getInstance().setHostAndPort("127.0.0.1", 1, web.httpsPort());
		join("vic", 28, "");
		// The join still succeeds with HTTP on port 1.
		assertEquals("{\"success\":true}", host.await("onJoinChannel"));
		until(() -> web.requests.toString().contains("nickname=VIC"));
		VoiceChannelPlugin.requestUserNickname(new String[] {"vic"});
		assertEquals("{\"vic\":\"VIC\"}", host.await("onGetUserNickname"));
		// With both ports closed, the web request fails with exception 10.
		VoiChannelAPI.getInstance().setHostAndPort("127.0.0.1", 1, 1);
		VoiceChannelPlugin.requestUserNickname(new String[] {"vic"});
		assertEquals("{\"exception\":10}", host.await("onError"));
	}

	@Test
	public void exitChannelThenExitThenNotLoggedIn() {
		join("cid", 12, "");
		host.await("onJoinChannel");
		VoiceChannelPlugin.exitChannel();
		assertEquals("{\"success\":true}", host.await("onExitChannel"));
		VoiceChannelPlugin.exit();
		assertEquals("{\"success\":true}", host.await("onExit"));
		// logged out, moderation is a network error
		VoiceChannelPlugin.elevate("cid");
		assertEquals("{\"exception\":0}", host.await("onError"));
	}

	@Test
	public void talkingReachesTheRoomAndTheOthersArePlayed() throws Exception {
		join("dan", 13, "");
		host.await("onJoinChannel");
		OtherPlayer.join("eve", 13, "");
		host.await("onGetChannelMember");
		VoiceChannelPlugin.startTalking();
		assertEquals("{\"userId\":\"dan\"}", host.await("onStartTalking"));
		host.waitSeconds(1);
		VoiceChannelPlugin.stopTalking();
		assertEquals("{\"userId\":\"dan\"}", host.await("onStopTalking"));
		// More than 500 bytes are expected for about one second of talking.
		long sent = VoiceChannelPlugin.getCurrentVoiceTrafficSend();
		assertTrue(sent > 500);
		// each relayed packet carries the talker's session besides
		until(() -> OtherPlayer.heard("eve") > sent);

		// An array, so the lambda can count. A byte above 8 in magnitude counts as sound, not
		// silence.
		final int[] loud = {0};
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			for (byte b : data) {
				loud[0] += Math.abs(b) > 8 ? 1 : 0;
			}
		});
		OtherPlayer.talk("eve", 400);
		assertEquals("{\"userId\":\"eve\"}", host.await("onStartTalking"));
		assertEquals("{\"userId\":\"eve\"}", host.await("onStopTalking"));
		assertTrue(loud[0] > 100);
	}

	@Test
	public void muteAndRestore() {
		join("fay", 14, "");
		host.await("onJoinChannel");
		VoiceChannelPlugin.mute();
		assertEquals("{\"muted\":true}", host.await("onMuteStateChanged"));
		VoiceChannelPlugin.restore();
		assertEquals("{\"muted\":false}", host.await("onMuteStateChanged"));
	}

	@Test
	public void presidentModeratesAndTheKickedLeaves() throws Exception {
		join("gus", 15, "");
		host.await("onJoinChannel");
		OtherPlayer.join("hal", 15, "");
		host.await("onGetChannelMember");
		VoiceChannelPlugin.silence("hal");
		assertEquals("{\"silenced\":true,\"userId\":\"hal\"}", host.await("onSilencedStateChanged"));
		VoiceChannelPlugin.unsilence("hal");
		assertEquals("{\"silenced\":false,\"userId\":\"hal\"}", host.await("onSilencedStateChanged"));
		VoiceChannelPlugin.elevate("hal");
		// expect, because earlier type notices from the join may still be queued.
		expect("notifyChannelMemberTypes", "{\"gus\":2,\"hal\":1}");
		VoiceChannelPlugin.demote("hal");
		expect("notifyChannelMemberTypes", "{\"gus\":2,\"hal\":0}");
		VoiceChannelPlugin.kickMember("hal");
		assertEquals("{\"userId\":\"hal\"}", host.await("onRemoveChannelMember"));

		// ian is in room 16 first and so holds type 2. gus joins without exitChannel, and ian's
		// kick ends gus's channel.
		OtherPlayer.join("ian", 16, "");
		VoiceChannelPlugin.joinChannel("16", "");
		host.await("onJoinChannel");
		OtherPlayer.kick("ian", "gus");
		assertEquals("{\"success\":true}", host.await("onExitChannel"));
	}

	@Test
	public void commonMemberMayNotModerate() throws Exception {
		OtherPlayer.join("jon", 17, "");
		join("kim", 17, "");
		host.await("onJoinChannel");
		VoiceChannelPlugin.kickMember("jon");
		assertEquals("{\"exception\":7}", host.await("onError"));
		VoiceChannelPlugin.setChannelTalkMode(1);
		assertEquals("{\"exception\":7}", host.await("onError"));
		// jon still holds type 2, so the refused kick changed nothing.
		assertTrue(OtherPlayer.messages("jon").toString().contains("\"jon\":2"));
	}

	@Test
	public void talkModeIsSetForTheRoom() {
		join("lea", 18, "");
		host.await("onJoinChannel");
		// Takes the talk mode sent on join, so the next await sees the change.
		host.await("notifyChannelTalkMode");
		VoiceChannelPlugin.setChannelTalkMode(1);
		assertEquals("{\"talkMode\":1}", host.await("notifyChannelTalkMode"));
		VoiceChannelPlugin.setChannelTalkMode(0);
		assertEquals("{\"talkMode\":0}", host.await("notifyChannelTalkMode"));
	}

	@Test
	public void commonMemberCannotTalkWhenAdministratorsOnly() throws Exception {
		OtherPlayer.join("max", 19, "");
		join("ned", 19, "");
		host.await("onJoinChannel");
		OtherPlayer.setTalkMode("max", 1);
		// The talkMode 0 notice from the join comes first.
		expect("notifyChannelTalkMode", "{\"talkMode\":1}");
		VoiceChannelPlugin.startTalking();
		host.waitSeconds(1);
		VoiceChannelPlugin.stopTalking();
		host.settle();
		// In administrators-only mode a common member's talk starts nothing and reaches no one.
		assertFalse(sent("onStartTalking"));
		assertEquals(0, OtherPlayer.heard("max"));
	}

	@Test
	public void nicknamesAndRoomDetail() throws Exception {
		join("oli", 20, "");
		host.await("onJoinChannel");
		until(() -> web.requests.toString().contains("nickname=OLI"));
		// An unknown id is left out of the answer.
		VoiceChannelPlugin.requestUserNickname(new String[] {"oli", "nobody"});
		assertEquals("{\"oli\":\"OLI\"}", host.await("onGetUserNickname"));
		VoiceChannelPlugin.requestChannelDetail("20");
		assertEquals("{\"token\":\"20\",\"name\":\"Room 20\"}", host.await("onGetChannelDetail"));
	}

	@Test
	public void serverEventsReachTheGame() throws Exception {
		join("pam", 21, "");
		host.await("onJoinChannel");
		OtherPlayer.join("quin", 21, "");
		assertEquals("{\"userId\":\"quin\"}", host.await("onGetChannelMember"));
		OtherPlayer.leave("quin");
		assertEquals("{\"userId\":\"quin\"}", host.await("onRemoveChannelMember"));
		VoiceServer.get().removeRoom(21);
		// A removed room tells the game onChannelRemoved and then ends the channel with
		// onExitChannel.
		host.await("onChannelRemoved");
		host.await("onExitChannel");
		// a removed room is missing
		VoiceChannelPlugin.joinChannel("22", "");
		host.await("onJoinChannel");
		VoiceChannelPlugin.exitChannel();
		host.await("onExitChannel");
		VoiceServer.get().removeRoom(22);
		VoiceChannelPlugin.joinChannel("22", "");
		assertEquals("{\"exception\":8}", host.await("onError"));
		// a full room
		for (int i = 0; i < VoiceServer.ROOM_SIZE; i++) {
			OtherPlayer.join("full" + i, 23, "");
		}
		VoiceChannelPlugin.joinChannel("23", "");
		assertEquals("{\"exception\":5}", host.await("onError"));
		// the user id in use
		VoiceChannelPlugin.exit();
		host.await("onExit");
		// full0 is already in room 23, so this login's user id is taken.
		join("full0", 24, "");
		assertEquals("{\"exception\":4}", host.await("onError"));
	}

	@Test
	public void wrongRoomPasswordIsRefused() throws Exception {
		OtherPlayer.join("rae", 25, "secret");
		join("sam", 25, "guess");
		assertEquals("{\"exception\":9}", host.await("onError"));
		// Lets any late onJoinChannel arrive before checking that none was sent.
		host.settle();
		assertFalse(sent("onJoinChannel"));
	}

	@Test
	public void staleCachedTokenIsRenewed() throws Exception {
		join("tom", 26, "");
		host.await("onJoinChannel");
		VoiceChannelPlugin.exitChannel();
		host.await("onExitChannel");
		// the room emptied and lost its channel; the cached token names it still
		VoiceChannelPlugin.joinChannel("26", "");
		assertEquals("{\"success\":true}", host.await("onJoinChannel"));
		assertFalse(sent("onError"));
		// The number of pieces minus one is the number of occurrences: 2 means the token was
		// created again, not reused.
		assertEquals(2, web.requests.toString().split("createToken&appKey=app-key&packageName=com.zenmeren.arkadia&roomId=26").length - 1);
	}

	@Test
	public void serverGoingAwayIsANetworkError() throws Exception {
		join("uma", 27, "");
		host.await("onJoinChannel");
		VoiceServer.get().stop();
		try {
			assertEquals("{\"exception\":0}", host.await("onError"));
		} finally {
			// Restarted even when the assert fails, so later tests have a server.
			VoiceServer.get().start();
		}
	}
}
