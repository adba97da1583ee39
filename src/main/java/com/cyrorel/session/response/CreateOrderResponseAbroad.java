package com.cyrorel.session.response;

import org.json.JSONObject;

/**
 * 创建订单的结果：code为1时带订单号orderNo
 */
public class CreateOrderResponseAbroad extends AbstractBaseResponse {
    private String orderNo;

    public CreateOrderResponseAbroad(String s) {
        super();
        setResponseJson(s);
        try {
            // orderNo is null when the field is absent or the JSON cannot be parsed.
            orderNo = new JSONObject(s).optString("orderNo", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getOrderNo() {
        return orderNo;
    }
}
