/*
 * Answers feature and payment questions from the billing version and game id held in the shared
 * data cache. Each method reads the cache on every call and switches over the billing version, so
 * changing the cached version changes every answer at once; none keeps state of its own. Versions
 * not named in a switch fall to its default, which gives false or null everywhere except
 * needFloatHide.
 */
package com.cyrorel;

import com.cyrorel.data.DataCache;

/**
 * 支付相关功能
 */
public class BillingFunction {

    public static boolean needFloatHide() {
        // The Google, Google Russia, Naver and One Store versions keep need false; every other
        // version, GOOGLE_KOREA included since it is not listed, reaches default and returns true.
        boolean need = false;
        switch (DataCache.getInstance().billingVersion) {
            case GOOGLE:
            case GOOGLE_RUSSIA:
            case NAVER:
            case ONE_STORE:
                break;
            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_GOOGLE_JAPAN:
            case AMAZON:
            case BUTTERFLY_MORE_PAYMENT:
            case YANDEX:
            default:
                need = true;
        }
        return need;
    }

    public static boolean needFloatButton4() {
        boolean need = false;
        // A missing or non-numeric game id throws inside parseInt, is swallowed, and leaves gameId
        // at 0, which matches no branch, so the method returns false.
        int gameId = 0;
        try {
            gameId = Integer.parseInt(DataCache.getInstance().gameId);
        } catch (Exception e) {
        }
        // Only game ids 38 and 44 can return true, each for its own set of versions; for example
        // gameId "38" with AMAZON gives true, while "44" with AMAZON gives false. Game id 40 and
        // all others give false.
        if (gameId == 38) {
            switch (DataCache.getInstance().billingVersion) {
                case GOOGLE:
                case GOOGLE_RUSSIA:
                case AMAZON:
                case BUTTERFLY_GOOGLE_JAPAN:
                    need = true;
                    break;
                default:
                    need = false;
                    break;
            }
        } else if (gameId == 40) {
            need = false;
        } else if (gameId == 44) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_GOOGLE:
                case BUTTERFLY_MORE_PAYMENT:
                    need = true;
                    break;
                default:
                    need = false;
                    break;
            }

        }
        return need;
    }

    public static String getRegionId() {
        // Versions outside the three groups return null; for example BUTTERFLY_GOOGLE_JAPAN gives
        // "2" and AMAZON gives null.
        String regionId = null;
        switch (DataCache.getInstance().billingVersion) {
            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_MORE_PAYMENT:
                regionId = "1";
                break;
            case BUTTERFLY_GOOGLE_JAPAN:
                regionId = "2";
                break;
            case GOOGLE_KOREA:
            case NAVER:
            case ONE_STORE:
                regionId = "9";
                break;
            default:
                break;
        }
        return regionId;
    }

    public static boolean isLoginGoogle() {
        // True for the three Butterfly versions, the three Google versions, Naver and One Store;
        // AMAZON and YANDEX, among others, give false.
        boolean is = false;
        switch (DataCache.getInstance().billingVersion) {
            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_GOOGLE_JAPAN:
            case BUTTERFLY_MORE_PAYMENT:

            case GOOGLE:
            case GOOGLE_RUSSIA:
            case GOOGLE_KOREA:

            case NAVER:
            case ONE_STORE:
                is = true;
                break;
            default:
                break;
        }
        return is;
    }

    public static boolean isLoginFacebook() {
        // Same set as isLoginGoogle plus AMAZON, so for AMAZON this and isLoginAmazon both return
        // true, while YANDEX gets false from both.
        boolean is = false;
        switch (DataCache.getInstance().billingVersion) {
            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_GOOGLE_JAPAN:
            case BUTTERFLY_MORE_PAYMENT:

            case GOOGLE:
            case GOOGLE_RUSSIA:
            case GOOGLE_KOREA:

            case AMAZON:

            case NAVER:
            case ONE_STORE:
                is = true;
                break;
            default:
                break;
        }
        return is;
    }

    public static boolean isLoginAmazon() {
        boolean is = false;
        switch (DataCache.getInstance().billingVersion) {
            case AMAZON:
                is = true;
                break;
            default:
                break;
        }
        return is;
    }

    public static boolean isLoginVK() {
        // Only GOOGLE_RUSSIA returns true, the one version for which isLoginVK and isLoginGoogle
        // are both true.
        boolean is = false;
        switch (DataCache.getInstance().billingVersion) {
            case GOOGLE_RUSSIA:
                is = true;
                break;
            default:
                break;
        }
        return is;
    }

    public static boolean hasPaymentId(int paymentid) {
        // Each payment id is checked against the versions that offer it; an id outside the listed
        // ones, such as 105, returns false for every version. Id 100 is true for the three
        // Butterfly and three Google versions, so for GOOGLE both 100 and 300 return true.
        boolean has = false;
        if (paymentid == 100) { // Google
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_GOOGLE:
                case BUTTERFLY_GOOGLE_JAPAN:
                case BUTTERFLY_MORE_PAYMENT:
                    has = true;
                    break;
                case GOOGLE:
                case GOOGLE_RUSSIA:
                case GOOGLE_KOREA:
                    has = true;
                    break;
                default:
                    break;
            }
        } else if (paymentid == 101) { // Amazon
            switch (DataCache.getInstance().billingVersion) {
                case AMAZON:
                    has = true;
                    break;
                default:
                    break;
            }
        } else if (paymentid == 102) { // Yandex
			switch (DataCache.getInstance().billingVersion) {
			case YANDEX:
				has = true;
				break;
			default:
				break;
			}
		}  else if (paymentid == 103) { // Naver
            switch (DataCache.getInstance().billingVersion) {
                case NAVER:
                    has = true;
                    break;
                default:
                    break;
            }
        } else if (paymentid == 104) { // One Store
            switch (DataCache.getInstance().billingVersion) {
                case ONE_STORE:
                    has = true;
                    break;
                default:
                    break;
            }
        // payment types 200-206 are only offered by the multi-payment version
        } else if (paymentid == 200) {
            // These switches have no default, so any version other than BUTTERFLY_MORE_PAYMENT
            // leaves has false.
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    has = true;
            }
        } else if (paymentid == 201) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    has = true;
            }
        } else if (paymentid == 202) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    has = true;
            }
        } else if (paymentid == 203) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    has = true;
            }
        } else if (paymentid == 204) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    has = true;
            }
        } else if (paymentid == 205) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    has = true;
            }
        } else if (paymentid == 206) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    has = true;
            }
        } else if (paymentid == 300) {
            // Covers the three plain Google versions but not the Butterfly ones, unlike id 100
            // which covers both groups.
            switch (DataCache.getInstance().billingVersion) {
                case GOOGLE:
                case GOOGLE_RUSSIA:
                case GOOGLE_KOREA:
                    has = true;
                    break;
                default:
                    break;
            }
        }
        return has;
    }

}
