/*
 * Reads the stored ids when requestInit runs, not when the object is built, and posts them
 * unchanged as agenda_ids to event/sync_my_agendas. Any local change made before the call is
 * therefore included in the request.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

/**
 * Sends the stored agenda ids, a JSON array, so that the server's copy of the user's agenda
 * becomes the same set.
 */
public class RequestSyncMyAgenda {
    Context ctx;

    public RequestSyncMyAgenda(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit() {
        String ids = new SharedPreferenceManager(ctx).getMyAgendaIDs();
        return CommonCode.send(ctx, "POST", "event/sync_my_agendas", "RequestSyncMyAgenda: ", "agenda_ids", ids);
    }
}
