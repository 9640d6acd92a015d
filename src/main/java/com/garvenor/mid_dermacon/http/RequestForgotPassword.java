/*
 * Posts the email to user/forgot_password and returns the reply string. An unregistered address
 * also comes back as a reply for the caller to report.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Asks the server to send the password of the account with this email.
 */
public class RequestForgotPassword {
    Context ctx;

    public RequestForgotPassword(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit(String email) {
        return CommonCode.send(ctx, "POST", "user/forgot_password", "RequestForgotPassword: ", "email", email);
    }
}
