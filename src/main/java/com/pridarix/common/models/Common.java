/*
 * Bundles three strings, api, method and request, each null until set, with getters and setters.
 */
package com.pridarix.common.models;

public class Common {

    private String api;
    private String method;
    /**
     * request is plain text, and nothing in this class parses it or checks it against api or
     * method.
     */
    private String request;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }
}
