/*
 * Posts mobile_no and name to user/send_otp and returns the reply string. RequestRegister later
 * sends the same mobile_no together with the code.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Asks the server to send a one-time password by SMS to the mobile number.
 */
public class RequestOTP {
    Context ctx;

    public RequestOTP(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit(String mobile_no, String name) {
        return CommonCode.send(ctx, "POST", "user/send_otp", "RequestOTP: ", "mobile_no", mobile_no, "name", name);
    }
}
