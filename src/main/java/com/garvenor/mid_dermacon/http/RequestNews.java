/*
 * Sends a GET to news/listing with no fields and returns CommonCode.send's reply string unparsed.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Fetches the event's news list.
 */
public class RequestNews {
    Context ctx;

    public RequestNews(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit() {
        return CommonCode.send(ctx, "GET", "news/listing", "RequestNews: ");
    }
}
