/*
 * Posts email and password to user/login and returns the reply string. The caller stores the
 * session from it, and a wrong password leaves no token stored.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Logs in with email and password; the reply carries the token and user_detail.
 */
public class RequestLogin {
    Context ctx;

    public RequestLogin(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit(String email, String password) {
        return CommonCode.send(ctx, "POST", "user/login", "RequestLogin: ", "email", email, "password", password);
    }
}
