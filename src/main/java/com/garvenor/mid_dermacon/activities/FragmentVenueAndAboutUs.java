/*
 * Loads the page at the "url" argument into a web view built in code, which becomes the fragment's
 * whole view; getArguments must carry that key.
 */
package com.garvenor.mid_dermacon.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page named by the "url" argument: the About page or the Venue page.
 */
public class FragmentVenueAndAboutUs extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // A WebViewClient keeps followed links inside this view rather than opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}
