package com.lorlenix.wygamesdk.bean.req;

/**
 * The "user" part of a request the H5 game sends through the JS bridge.
 */
public class ReqUser {
    private String id;

    public String getId() {
        return id;
    }
}
