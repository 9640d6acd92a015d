/*
 * Posts all five fields to user/register in one request and returns the reply string. A wrong otp
 * comes back as a failed reply, and no session is stored from it.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Creates the account once the OTP checks out; the reply is the same as a login's.
 */
public class RequestRegister {
    Context ctx;

    public RequestRegister(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit(String name, String email, String password, String mobile_no, String otp) {
        return CommonCode.send(ctx, "POST", "user/register", "RequestRegister: ", "name", name, "email", email, "password", password, "mobile_no", mobile_no, "otp", otp);
    }
}
