/*
 * Sends a GET to news/news_detail with news_id as its only field and returns the reply string as
 * is.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Fetches one news story by id.
 */
public class RequestNewsDescription {
    Context ctx;

    public RequestNewsDescription(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit(String news_id) {
        return CommonCode.send(ctx, "GET", "news/news_detail", "RequestNewsDescription: ", "news_id", news_id);
    }
}
