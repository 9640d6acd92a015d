/*
 * Sends a GET to event/event_contacts with no fields; the reply string goes back to the caller
 * unparsed.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Fetches the event's contacts.
 */
public class RequestGetContacts {
    Context ctx;

    public RequestGetContacts(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit() {
        return CommonCode.send(ctx, "GET", "event/event_contacts", "RequestGetContacts: ");
    }
}
