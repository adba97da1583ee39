package com.cyrorel.onestore.helper;

/**
 * OneStore IapPlugin的支付参数：key=value，以&连接
 */
public class ParamsBuilder {
    private StringBuilder params = new StringBuilder();

    public ParamsBuilder put(String key, String value) {
        if (params.length() > 0) {
            params.append('&');
        }
        // put("a","1").put("b","2") builds "a=1&b=2"; values are appended exactly as given.
        params.append(key).append('=').append(value);
        return this;
    }

    public String build() {
        return params.toString();
    }
}
