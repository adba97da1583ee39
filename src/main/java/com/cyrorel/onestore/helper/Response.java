package com.cyrorel.onestore.helper;

/**
 * OneStore支付请求的应答：result.code为"0000"时成功，带交易号txid与收据receipt
 */
public class Response {
    public Result result;

    public static class Result {
        /**
         * Kept as text, so the leading zeros in "0000" survive.
         */
        public String code;
        public String txid;
        public String receipt;
    }
}
