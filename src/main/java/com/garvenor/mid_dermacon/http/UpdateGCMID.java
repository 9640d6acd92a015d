/*
 * Posts the token under the field device_id to user/update_gcm_id and returns the reply string
 * unparsed.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Registers this install's push token with the server.
 */
public class UpdateGCMID {
    Context ctx;

    public UpdateGCMID(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit(String device_id) {
        return CommonCode.send(ctx, "POST", "user/update_gcm_id", "UpdateGCMID: ", "device_id", device_id);
    }
}
