/*
 * Builds the Picasso instance lazily on the first call and returns that same instance afterwards.
 */
package com.garvenor.mid_dermacon.helperclasses;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * One Picasso instance for the whole app, so its memory cache is shared between screens.
 */
public class PicassoImageHandler {
    private static Picasso instance;

    public static Picasso getSharedInstance(Context ctx) {
        if (instance == null) {
            // The application context stops the lasting instance from holding on to whichever
            // screen called first.
            instance = new Picasso.Builder(ctx.getApplicationContext()).build();
        }
        return instance;
    }
}
