/*
 * Sends a GET to event/get_advertisements with no fields and returns the reply string for the
 * caller to parse.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Fetches the adverts shown after the splash screen.
 */
public class RequestGetAdvertisements {
    Context ctx;

    public RequestGetAdvertisements(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit() {
        return CommonCode.send(ctx, "GET", "event/get_advertisements", "RequestGetAdvertisements: ");
    }
}
