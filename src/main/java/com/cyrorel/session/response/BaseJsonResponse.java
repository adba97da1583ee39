package com.cyrorel.session.response;

public class BaseJsonResponse extends AbstractBaseResponse {

    /**
     * Only code and message are read.
     */
    public BaseJsonResponse(String json) {
        super();
        setResponseJson(json);
    }
}
