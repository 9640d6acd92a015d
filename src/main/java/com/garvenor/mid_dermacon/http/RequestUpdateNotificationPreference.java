/*
 * Posts notification_flag and notification_type unchanged to user/update_notification_preference
 * and returns the reply string. No value is checked here, so the caller must pass what the server
 * expects.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Turns one kind of notification (general, news or agenda) on ("1") or off ("0").
 */
public class RequestUpdateNotificationPreference {
    Context ctx;

    public RequestUpdateNotificationPreference(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit(String notification_flag, String notification_type) {
        return CommonCode.send(ctx, "POST", "user/update_notification_preference", "RequestUpdateNotificationPreference: ", "notification_flag", notification_flag, "notification_type", notification_type);
    }
}
