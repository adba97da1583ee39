/*
 * Process-wide holder of session settings, created lazily on the first getInstance call and then
 * shared. Callers read and write its public fields directly. The game, server and role names
 * default to "", the billing enums to fixed defaults, and the remaining fields stay null or false
 * until callers set them.
 */
package com.cyrorel.data;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.BillingVersion;

import java.util.Locale;

public class DataCache {

    private static DataCache instance;

    public static DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    private DataCache() {

    }

    public boolean isSandbox;
    public BillingVersion billingVersion = BillingVersion.SNAIL;
    public BillingLoginCallbackType billingLoginCallbackType = BillingLoginCallbackType.NORMAL;
    public String gameId;
    public String areaId;
    public String serverId;
    public String gameName = "";
    public String serverName = "";
    public String gameRoleName = "";
    public Locale locale;
    public ImportParams userCenterParams;
    public HostParams hostParams;
    public PaymentParams paymentParams;
    public ImportParams importParams;
    public boolean isTestOnlinePayment;
    public BlackDialogAccount blackDialogAccount;
}
