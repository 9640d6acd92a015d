/*
 * Constants read across the app. TAG is the label that Logger puts on every debug line.
 */
package com.garvenor.mid_dermacon.helperclasses;

/**
 * App-wide constants. WEBSERVICE_URL must end in "/" because request paths are appended to it; it
 * points at the backend on this machine (the stand-in in stubs/backend listens there).
 */
public final class CValues {
    public static final String TAG = "ConferenceApp";
    public static final String WEBSERVICE_URL = "http://localhost:18080/";
    public static final String EVENTID = "7";
    public static final String APP_VERSION = "1.6";
}
