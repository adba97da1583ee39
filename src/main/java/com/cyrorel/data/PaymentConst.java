/*
 * Integer payment type codes plus a lookup from each code to a string key. The static block fills
 * ARRAY once at class load, and each of the six codes gets an entry. ARRAY.get returns null for
 * any other code.
 */
package com.cyrorel.data;

import android.util.SparseArray;

public class PaymentConst {

    public static final int PAYMENT_TYPE_ALIPAY_APP = 600;
    public static final int PAYMENT_TYPE_TENPAY = 601;
    public static final int PAYMENT_TYPE_WECHAT = 602;
    public static final int PAYMENT_TYPE_UPOMP = 603;
    public static final int PAYMENT_TYPE_RUBBIT = 10000;
    public static final int PAYMENT_TYPE_QQ_MONEY = 605;
    public static final SparseArray<String> ARRAY = new SparseArray<>();

    static {
        ARRAY.put(PAYMENT_TYPE_ALIPAY_APP, "cyrorel_pay_zfb");
        ARRAY.put(PAYMENT_TYPE_TENPAY, "cyrorel_pay_cft");
        ARRAY.put(PAYMENT_TYPE_WECHAT, "cyrorel_pay_wx");
        ARRAY.put(PAYMENT_TYPE_UPOMP, "cyrorel_pay_yl");
        ARRAY.put(PAYMENT_TYPE_QQ_MONEY, "cyrorel_pay_qqxb");
        ARRAY.put(PAYMENT_TYPE_RUBBIT, "cyrorel_pay_ttb");
    }
}
