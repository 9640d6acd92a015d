/*
 * Posts old_password and new_password to user/change_password and returns the reply string. The
 * caller reads success, or an incorrect old password, from that reply.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Changes the logged-in user's password; the server checks the old one.
 */
public class RequestChangePassword {
    Context ctx;

    public RequestChangePassword(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit(String old_password, String new_password) {
        return CommonCode.send(ctx, "POST", "user/change_password", "RequestChangePassword: ", "old_password", old_password, "new_password", new_password);
    }
}
