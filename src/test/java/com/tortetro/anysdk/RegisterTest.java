package com.tortetro.anysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenmeren.arkadia.GameHost;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.RegisterServer;

/** The registration web service and the user-defined statistics, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Taken from the server, so the signature matches. A wrong seed is refused with
     * ERROR_SIGNATURE.
     */
    private static final String ID = RegisterServer.ACCESS_ID;
    private static final String PASSWD = RegisterServer.ACCESS_PASSWD;
    private static final String TYPE = RegisterServer.ACCESS_TYPE;
    private static final String SEED = RegisterServer.SEED;

    private GameHost host;
    private RegisterServer server;

    @Before
    public void boot() {
        host = GameHost.boot();
        server = RegisterServer.getInstance();
        // Set at each boot because one test clears it.
        MainActivity.initRegisterServerAddress("http://127.0.0.1:18090");
        MainActivity.setDebugModel(true);
    }

    /** The server's answer the game got in {"data":"..."}. */
    private JSONObject answer(String method) throws Exception {
        // The server's JSON arrives as a string inside "data", so it is parsed twice.
        return new JSONObject(new JSONObject(host.await(method)).getString("data"));
    }

    @Test
    public void registersActivatesAndMakesOneKeyAccounts() throws Exception {
        MainActivity.commonRegister("player-a", "pw-a", ID, PASSWD, TYPE, SEED, "37", "ch1", "13900000001");
        assertEquals("player-a", answer("OncommonRegisterCallback").getString("account"));
        assertEquals("pw-a", server.account("player-a").password);
        // The New variants take the pid before the phone.
        MainActivity.commonRegisterNew("player-b", "pw-b", ID, PASSWD, TYPE, SEED, "37", "ch1", "p9", "13900000002");
        answer("OncommonRegisterNewCallback");
        assertEquals("p9", server.account("player-b").pid);

        server.addActivationKey("KEY-1");
        MainActivity.accountActive("player-a", "KEY-1", "37", "5");
        answer("OnaccountActiveCallback");
        assertEquals("37/5", server.account("player-a").activated);
        MainActivity.accountActive("player-b", "KEY-1", "37", "5");
        // The key was used by player-a, so a second account is refused.
        assertEquals(RegisterServer.ERROR_ACTIVATION, answer("OnErrorCallback").getInt("code"));

        MainActivity.OneKeyRegisterServlet("ch2", ID, PASSWD, TYPE, SEED, "37");
        JSONObject one = answer("OnOneKeyRegisterServletCallback");
        // A one-key account gets a generated account and password, and the answer carries both.
        assertEquals(one.getString("password"), server.account(one.getString("account")).password);
        MainActivity.OneKeyRegisterServletNew("ch2", ID, PASSWD, TYPE, SEED, "37", "p7");
        assertEquals("p7", server.account(answer("OnOneKeyRegisterServletNewCallback").getString("account")).pid);
    }

    @Test
    public void mobileRegisterNeedsTheCodeSentBySms() throws Exception {
        MainActivity.sendSMS("13800000001");
        answer("OnsendSMSCallback");
        String code = server.smsCode("13800000001");
        // A code with an extra character in front never matches, and no account is made.
        MainActivity.mobileRegister("13800000001", "pw", "x" + code, ID, PASSWD, TYPE, SEED, "37", "ch1");
        assertEquals(RegisterServer.ERROR_SMS_CODE, new JSONObject(new JSONObject(host.await("OnErrorCallback")).getString("data")).getInt("code"));
        assertNull(server.account("13800000001"));
        MainActivity.mobileRegister("13800000001", "pw", code, ID, PASSWD, TYPE, SEED, "37", "ch1");
        assertEquals("13800000001", answer("OnmobileRegisterCallback").getString("account"));
    }

    @Test
    public void refusalsAndAMissingAddressAnswerTheErrorCallback() throws Exception {
        // An empty phone is accepted.
        MainActivity.commonRegister("player-c", "pw", ID, PASSWD, TYPE, SEED, "37", "ch1", "");
        answer("OncommonRegisterCallback");
        MainActivity.commonRegister("player-c", "other", ID, PASSWD, TYPE, SEED, "37", "ch1", "");
        assertEquals(RegisterServer.ERROR_ACCOUNT_TAKEN, answer("OnErrorCallback").getInt("code"));
        MainActivity.commonRegister("player-d", "pw", ID, PASSWD, TYPE, "wrong-seed", "37", "ch1", "");
        assertEquals(RegisterServer.ERROR_SIGNATURE, answer("OnErrorCallback").getInt("code"));
        assertNull(server.account("player-d"));

        MainActivity.initRegisterServerAddress("");
        MainActivity.sendSMS("13800000002");
        // An empty address answers this text and sends no request, so no SMS code exists.
        assertEquals("{\"data\":\"register server address is null\"}", host.await("OnErrorCallback"));
        assertNull(server.smsCode("13800000002"));
    }

    @Test
    public void userDefinedStatisticsArePosted() {
        // The server is shared across tests, so only events after this count are checked.
        int before = server.events().size();
        MainActivity.resume("ch1", "player-e", "37", "1280*720");
        MainActivity.pause("ch1", "player-e", "37", "1280*720");
        MainActivity.event("E7", "ch1", "player-e", "37", "1280*720", "false");
        long end = System.currentTimeMillis() + 10000;
        while (server.events().size() < before + 3 && System.currentTimeMillis() < end) {
            host.settle();
        }
        assertEquals(before + 3, server.events().size());
        StringBuilder kept = new StringBuilder();
        for (Map<String, String> e : server.events().subList(before, before + 3)) {
            // Events are compared whole. Resume and pause are compared by type, account and
            // resolution only. Order is not checked.
            kept.append(e.get("type").equals("event") ? e.toString() : e.get("type") + " " + e.get("account") + " " + e.get("resolution"));
        }
        assertTrue(kept.toString(), kept.indexOf("resume player-e 1280*720") >= 0 && kept.indexOf("pause player-e 1280*720") >= 0
                && kept.indexOf("{type=event, eventID=E7, channelID=ch1, account=player-e, gameID=37, resolution=1280*720, isJailBreak=false}") >= 0);
    }
}
