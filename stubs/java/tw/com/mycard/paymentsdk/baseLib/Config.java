/* Stand-in for the MyCard payment SDK's Config: the extra that carries the payment result. */
package tw.com.mycard.paymentsdk.baseLib;

public class Config {
    public static final String PaySDK_Result = "PaySDK_Result";
}
