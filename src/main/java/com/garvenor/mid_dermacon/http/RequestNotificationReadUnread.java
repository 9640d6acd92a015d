/*
 * Posts notification_id to notification/read_unread and returns the reply string. Nothing here
 * changes any stored notification state on the device.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Marks one notification as read.
 */
public class RequestNotificationReadUnread {
    Context ctx;

    public RequestNotificationReadUnread(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit(String notification_id) {
        return CommonCode.send(ctx, "POST", "notification/read_unread", "RequestNotificationReadUnread: ", "notification_id", notification_id);
    }
}
