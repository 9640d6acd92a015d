/*
 * Sends a GET to notification/unread_count with no fields and returns the reply string for the
 * caller to read the count from.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Fetches how many of the user's notifications are unread.
 */
public class RequestNotificationCount {
    Context ctx;

    public RequestNotificationCount(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit() {
        return CommonCode.send(ctx, "GET", "notification/unread_count", "RequestNotificationCount: ");
    }
}
