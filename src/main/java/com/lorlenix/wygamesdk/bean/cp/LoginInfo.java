package com.lorlenix.wygamesdk.bean.cp;

/**
 * What the game gets on login: the user's id and session token.
 */
public class LoginInfo {

    private final String uid;
    private final String token;

    public LoginInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
