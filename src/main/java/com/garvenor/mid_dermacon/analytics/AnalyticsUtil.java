/*
 * Static helpers that turn screen visits and notification setting changes into log lines through
 * Logger. When a screen opens, callers pass one of the SCREEN_ constants to setScreenName, as
 * FragmentHome does with SCREEN_AGENDA_LIST. The three settings methods take the chosen value.
 */
package com.garvenor.mid_dermacon.analytics;

import android.content.Context;

import com.garvenor.mid_dermacon.helperclasses.Logger;

/**
 * Records which screens are opened and the notification settings chosen. No analytics service is
 * linked into this build, so the events go to the log.
 */
public class AnalyticsUtil {
    /**
     * The constant values are the text written to the log, so changing a value changes the log
     * output but not the code that uses the constant.
     */
    public static final String SCREEN_ADVERTISEMENT = "Advertisement";
    public static final String SCREEN_AGENDA_DETAILS = "Agenda Details";
    public static final String SCREEN_AGENDA_LIST = "Agenda List";
    public static final String SCREEN_CHANGE_PASSWORD = "Change Password";
    public static final String SCREEN_COMMITTEE_LIST = "Committee List";
    public static final String SCREEN_CONTACT_US = "Contact Us";
    public static final String SCREEN_EXHIBITORS_LIST = "Exhibitors List";
    public static final String SCREEN_EXIHIBITORS_DETAILS = "Exhibitors Details";
    public static final String SCREEN_MY_AGENDA_LIST = "My Agenda List";
    public static final String SCREEN_NEWS_DESC = "News Description";
    public static final String SCREEN_NEWS_LIST = "News List";
    public static final String SCREEN_NOTIFICATION_LIST = "Notification List";
    public static final String SCREEN_QUIZ_ANSWERS = "Quiz Answers";
    public static final String SCREEN_QUIZ_LIST = "Quiz List";
    public static final String SCREEN_SETTINGS = "Settings";
    public static final String SCREEN_SPEAKERS_LIST = "Speakers List";
    public static final String SCREEN_SPEAKER_DETAILS = "Speaker Details";

    /**
     * The context parameter does not reach the log; only the screen name is written, after
     * "screen: ".
     */
    public static void setScreenName(Context ctx, String screenName) {
        Logger.log("screen: " + screenName);
    }

    /**
     * Each settings method logs the value as given, behind a fixed prefix that names the
     * notification group; nothing is stored or checked.
     */
    public static void logSettingsGeneralPreference(Context ctx, String value) {
        Logger.log("setting general notifications: " + value);
    }

    public static void logSettingsNewsPreference(Context ctx, String value) {
        Logger.log("setting news notifications: " + value);
    }

    public static void logSettingsAgendaPreference(Context ctx, String value) {
        Logger.log("setting agenda notifications: " + value);
    }
}
