/*
 * Posts speaker_id and rating as strings to event/rate_speaker. Nothing here checks that the
 * rating lies in the allowed range.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Rates a speaker from 1 to 5.
 */
public class RequestSubmitRateSpeaker {
    Context ctx;

    public RequestSubmitRateSpeaker(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit(String speaker_id, String rating) {
        return CommonCode.send(ctx, "POST", "event/rate_speaker", "RequestSubmitRateSpeaker: ", "speaker_id", speaker_id, "rating", rating);
    }
}
