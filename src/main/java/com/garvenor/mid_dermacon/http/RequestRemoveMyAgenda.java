/*
 * Posts agenda_id to event/remove_my_agenda and returns CommonCode.send's reply string for the
 * caller to check before changing its own state.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Removes a session from the user's agenda on the server.
 */
public class RequestRemoveMyAgenda {
    Context ctx;

    public RequestRemoveMyAgenda(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit(String agenda_id) {
        return CommonCode.send(ctx, "POST", "event/remove_my_agenda", "RequestRemoveMyAgenda: ", "agenda_id", agenda_id);
    }
}
