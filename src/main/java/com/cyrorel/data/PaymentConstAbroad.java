/*
 * Platform ID codes plus a lookup from some of them to string keys, filled once when the class
 * loads. Callers look up ARRAY.get(id), and SparseArray returns null for any code without an
 * entry.
 */
package com.cyrorel.data;

import android.util.SparseArray;

public class PaymentConstAbroad {

    public static final int PLATFORM_ID_GOOGLE_PLAY = 100;
    public static final int PLATFORM_ID_MOL_WALLET = 200;
    public static final int PLATFORM_ID_MOL_PIN = 201;
    public static final int PLATFORM_ID_MOL_E2P = 202;
    public static final int PLATFORM_ID_GOOD_GAME = 203;
    public static final int PLATFORM_ID_MY_CARD = 204;
    public static final int PLATFORM_ID_MY_CARD2 = 206;
    public static final int PLATFORM_ID_NEW_E2P = 205;
    public static final int PLATFORM_ID_AMAZON = 101;
    public static final int PLATFORM_ID_SNAIL_COIN = 300;
    public static final int PLATFORM_ID_YANDEX = 102;
    public static final int PLATFORM_ID_NAVER = 103;
    public static final int PLATFORM_ID_ONE_STORE = 104;
    public static final SparseArray<String> ARRAY = new SparseArray<>();

    static {
        ARRAY.put(PLATFORM_ID_GOOGLE_PLAY, "cyrorel_pay_google_play");
        ARRAY.put(PLATFORM_ID_MOL_WALLET, "cyrorel_pay_mol_wallet");
        ARRAY.put(PLATFORM_ID_MOL_E2P, "cyrorel_pay_mol_e2p");
        ARRAY.put(PLATFORM_ID_GOOD_GAME, "cyrorel_pay_good_game");
        ARRAY.put(PLATFORM_ID_MY_CARD, "cyrorel_pay_my_card");
        ARRAY.put(PLATFORM_ID_NEW_E2P, "cyrorel_pay_new_e2p");
        ARRAY.put(PLATFORM_ID_MY_CARD2, "cyrorel_pay_my_card");
    }


}
