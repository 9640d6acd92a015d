/*
 * Sends a GET to notification/user_list with no fields; the caller parses the string that comes
 * back.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Fetches the user's notifications with their read state.
 */
public class RequestNotification {
    Context ctx;

    public RequestNotification(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit() {
        return CommonCode.send(ctx, "GET", "notification/user_list", "RequestNotification: ");
    }
}
