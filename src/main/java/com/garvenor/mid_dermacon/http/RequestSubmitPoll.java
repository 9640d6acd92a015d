/*
 * Posts post_id and the answers text to poll/submit exactly as given. The caller must already have
 * built the JSON array; nothing here builds or checks it.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Submits a poll: answers is a JSON array of {answer, question_id}.
 */
public class RequestSubmitPoll {
    Context ctx;

    public RequestSubmitPoll(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit(String post_id, String answers) {
        return CommonCode.send(ctx, "POST", "poll/submit", "RequestSubmitPoll: ", "post_id", post_id, "answers", answers);
    }
}
