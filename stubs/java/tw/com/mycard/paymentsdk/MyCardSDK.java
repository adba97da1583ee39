/*
 * Stand-in for the MyCard payment SDK and MyCard's service: the merchant's server gets an auth code for its trade
 * (authCode), the SDK's payment screen pays it, and the merchant's server asks whether it was paid (isPaid).
 * The payment screen answers the activity result 9999 of the page that started it: RESULT_CANCELED (the player backed
 * out) unless a test's (or a run's) own call payNext() has the player pay the next one, then RESULT_OK with
 * {"returnCode":"1","payResult":"3"} in Config.PaySDK_Result.
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import tw.com.mycard.paymentsdk.baseLib.Config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MyCardSDK {
    private static final int REQUEST_CODE = 9999;
    private static boolean payNext;
    private static final Map<String, String> trades = new HashMap<String, String>(); // auth code -> merchant's trade
    private static final Set<String> paid = new HashSet<String>();

    private Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    /** The player pays the next payment (one payment; after it payments are cancelled again). */
    public static synchronized void payNext() {
        payNext = true;
    }

    /** MyCard's service: an auth code for a merchant's trade. */
    public static synchronized String authCode(String facTradeSeq) {
        String code = UUID.randomUUID().toString();
        trades.put(code, facTradeSeq);
        return code;
    }

    /** MyCard's service: whether the trade of this auth code was paid. */
    public static synchronized boolean isPaid(String authCode) {
        return paid.contains(authCode);
    }

    public void StartPayActivityForResult(boolean sandbox, String... authCodes) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("authCode", authCodes[0]), REQUEST_CODE);
    }

    /** MyCard's payment screen. */
    public static class PayActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String authCode = getIntent().getStringExtra("authCode");
            synchronized (MyCardSDK.class) {
                if (payNext && trades.containsKey(authCode)) {
                    paid.add(authCode);
                    setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result,
                            "{\"returnCode\":\"1\",\"returnMsg\":\"OK\",\"payResult\":\"3\",\"facTradeSeq\":\"" + trades.get(authCode) + "\"}"));
                } else {
                    setResult(RESULT_CANCELED);
                }
                payNext = false;
            }
            finish();
        }
    }
}
