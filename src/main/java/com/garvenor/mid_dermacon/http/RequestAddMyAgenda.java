/*
 * Sends one POST to event/add_my_agenda carrying agenda_id and returns CommonCode.send's reply
 * string as is, leaving the parsing to the caller.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Adds a session to the user's agenda on the server.
 */
public class RequestAddMyAgenda {
    Context ctx;

    public RequestAddMyAgenda(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit(String agenda_id) {
        return CommonCode.send(ctx, "POST", "event/add_my_agenda", "RequestAddMyAgenda: ", "agenda_id", agenda_id);
    }
}
