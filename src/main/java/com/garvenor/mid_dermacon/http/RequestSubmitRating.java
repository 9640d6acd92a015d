/*
 * Posts agenda_id and rating to event/rate_agenda and returns the reply string. The caller passes
 * the rating as a string, such as "4".
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Rates a session from 1 to 5.
 */
public class RequestSubmitRating {
    Context ctx;

    public RequestSubmitRating(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit(String agenda_id, String rating) {
        return CommonCode.send(ctx, "POST", "event/rate_agenda", "RequestSubmitRating: ", "agenda_id", agenda_id, "rating", rating);
    }
}
