/*
 * Posts the text under the single field comment to event/contact_us and returns CommonCode.send's
 * reply string unchanged.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Sends the user's query from the contact-us screen.
 */
public class RequestContactUs {
    Context ctx;

    public RequestContactUs(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit(String comment) {
        return CommonCode.send(ctx, "POST", "event/contact_us", "RequestContactUs: ", "comment", comment);
    }
}
