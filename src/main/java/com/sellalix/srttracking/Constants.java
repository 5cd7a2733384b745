/*
 * Holds the shared keys, option tables and numeric codes that the other classes read: the database
 * file name and version, preference keys, fragment tags and route-type ids. DatabaseHelper
 * compares DATABASE_VERSION with the value saved under DATABASE_VERSION_TAG to decide whether to
 * copy the bundled database again. FavoriteFragmentAdapter maps the TYPE_ ids to text colours.
 */
package com.sellalix.srttracking;

/**
 * Constants
 */

public class Constants {

    /*  Constants for DATABASE  */
    public static final String DATABASE_NAME = "srttracking.db";
    /**
     * Raising this number makes DatabaseHelper treat the installed file as out of date, so it
     * deletes the file and copies the asset again. It must stay above 0, because a stored 0 is
     * read as "no version saved".
     */
    public static final int    DATABASE_VERSION = 4;    // Database assets must be updated.
    public static final String DATABASE_VERSION_TAG = DATABASE_NAME + ".version";

    /*  Constants for APPLICATION   */
    public static final String APP_INSTALLED_DATE = "app.installed_date";
    public static final String APP_LAUNCH_TIME = "app.launch_time";
    public static final String APP_LANGUAGE_TAG = "app.language";
    public static final String APP_TIME_FORMAT_TAG = "app.time_format";
    public static final String CATEGORY_MENU_TAG = "app.category_menu";


    /*  Constants for SETTING MENU  */
    public static final String SETTING_MENU_TAG = "app.settings";
    /**
     * Each row pairs the label shown to the user with the locale code it selects.
     */
    public static final String[][] LANGS = {{"ภาษาไทย", "th"}, {"English", "en"}};
    /**
     * The second entry of each row is the stored value as text, so "0" and "1" line up with
     * TIME_24H and TIME_12H.
     */
    public static final String[][] TIME_FORMAT = {{"24-Hour", "0"}, {"12-Hour", "1"}};
    public static final int TIME_24H = 0;
    public static final int TIME_12H = 1;
    public static final int TIME_FORMAT_DEFAULT = TIME_24H;
    public static final int TIME_MIN_SHORT = 0;
    public static final int TIME_HOUR_SHORT = 1;
    /**
     * Indexed by TIME_24H or TIME_12H. Index 0 gives a 24-hour time such as 13:05, and index 1
     * gives a 12-hour time with an AM/PM marker such as 1:05 PM.
     */
    public static String[] TIME_FORMAT_PATTERN = {"H:mm", "h:mm a"};


    /*  Constants for CATEGORY MENU */
    public static final String FAVORITE_TAG = "app.favorite";
    public static final String HOME_TAG = "app.home";
    public static final String TIMETABLE_TAG = "app.timetable";
    public static final String TRAINSEARCH_TAG = "app.trainsearch";
    public static final String STATIONSEARCH_TAG = "app.stationsearch";
    public static final String TRACKING_TAG = "app.tracking";
    public static final String ROUTESEARCH_TAG = "app.routesearch";
    public static final String TRACKING_DISCLAIMER_TAG = "app.tracking.disclaimer";
    public static final String FAVORITE_TRAINS_TAG = "app.favorite.trains";
    public static final String FAVORITE_STATIONS_TAG = "app.favorite.stations";
    public static final String RATE_IT_TAG = "app.rate_it";
    public static final String URL = "http://tts.railway.co.th/srttts/view";
    public static final int DELAY_WARNING = 15;


    //  ROUTE TYPE
    public static final int TYPE_ORDINARY = 1;
    public static final int TYPE_RURAL = 2;
    public static final int TYPE_SUBURB = 3;
    public static final int TYPE_RAPID = 4;
    public static final int TYPE_EXPRESS = 5;
    public static final int TYPE_S_EXPRESS = 6;
}
