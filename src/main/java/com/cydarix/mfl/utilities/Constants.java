/*
 * Holds app-wide settings: product and year strings, logging switches, the parts of a free-trial
 * end date, shared preference keys, and a few runtime values that can change.
 */
package com.cydarix.mfl.utilities;

import retrofit.RestAdapter;

public class Constants {
    public static final String SKU = "2020";
    public static final String AppName = "MFL 2020";

    public static final boolean IabLoggingEnabled = false;

    /**
     * Turns off Retrofit's request and response logging.
     */
    public static final RestAdapter.LogLevel RetrofitLogLevel = RestAdapter.LogLevel.NONE;

    public static final String BaseYear = "2020";

    public static final int YearFreeTrialEnds = 2020;
    public static final int MonthFreeTrialEnds = 8;
    public static final int DayFreeTrialEnds = 23;

    public static final String SharedPrefsName = "SharedPrefsName";

    public static final String SharedPrefsPlayersSince = "SharedPrefsPlayersSince";
    /**
     * Unlike its neighbours, this key ends with a year, so a flag saved under a key with a
     * different ending is not read through it.
     */
    public static final String SharedPrefsHasSeenPaymentReminder = "SharedPrefsHasSeenPaymentReminder2020";
    public static final String SharedPrefsHasSeenTipMatchupActivity = "SharedPrefsHasSeenTipMatchupActivity";

    /**
     * Not final; it stays 0 until something assigns it.
     */
    public static int CurrentNflWeek;
    /**
     * Matches the HTTP 401 Unauthorized status code.
     */
    public static int RequestCodeUnauthorized = 401;

    public static int ChatDelay = 10;

    public static final String NetworkError = "We're having trouble connecting to MyFantasyLeague.com.  Please try again momentarily.";
}
