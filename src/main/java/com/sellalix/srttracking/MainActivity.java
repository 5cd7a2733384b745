package com.sellalix.srttracking;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Main Activity of the app.
 */
public class MainActivity extends AppCompatActivity implements ListViewDialog.OnCompleteListener
{
    /**
     * Set in onCreate only on first creation, and reassigned from getFragmentManager() before each
     * later use.
     */
    FragmentManager fm;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // set screen orientation to portrait
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // only on first creation, not on restore
        if (savedInstanceState == null)
        {
            // set default screen to be RouteSearchFragment
            fm = getFragmentManager();
            // Both fragments go in one transaction. "app.home" is the tag onOptionsItemSelected
            // compares against so it does not add the home screen again.
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.ads_frame, new AdsFragment());
            ft.add(R.id.content_frame, new RouteSearchFragment(), Constants.HOME_TAG);
            ft.commit();
            
            // Runs after the transaction so fm is already assigned for the language dialog. It is
            // skipped on restore, so launches are counted once per fresh start.
            loadAppSetting();
        }
    }
    
    /**
     * Check all app setting and do something
     */
    public void loadAppSetting()
    {
        // get default setting file to read
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
    
        // set the time format
        int timeFormat = prefs.getInt(Constants.APP_TIME_FORMAT_TAG, Constants.TIME_FORMAT_DEFAULT);
        // Writes the default 0 back when the key is absent, so the time format is stored
        // explicitly from the first launch.
        editor.putInt(Constants.APP_TIME_FORMAT_TAG, timeFormat);
        editor.apply();
        
        // get number of times app being launched
        int appLaunchTime = prefs.getInt(Constants.APP_LAUNCH_TIME, 0);
        
        // check for language default setting
        String appLang = prefs.getString(Constants.APP_LANGUAGE_TAG, null);
        if (appLang == null)
        {
            // language is not set
            languageSelection(this, fm);
            // The first launch is counted here while the language dialog is still open.
            appLaunchTime++;
        }
        else if (!Locale.getDefault().getLanguage().equals(appLang))
        {
            // users has change the language of the app
            editor.putString(Constants.APP_LANGUAGE_TAG, appLang);
            editor.apply();
            // No increment here. The activity restarts and loadAppSetting runs again, now with a
            // matching locale, and counts this launch in the else branch.
            languageReloaded(appLang);
        }
        else
            appLaunchTime++;
        
        // save the new launch time to sharePreference file
        editor.putInt(Constants.APP_LAUNCH_TIME, appLaunchTime);
        editor.apply();
        
        // check if this is a new install, or how long the app is being installed
        String installedDate = prefs.getString(Constants.APP_INSTALLED_DATE, "");
        // An empty value marks a first install. The ISO string from DateTime.toString() is what
        // DateTime.parse reads back below.
        if (installedDate.equals(""))
        {
            // this is a new install
            installedDate = DateTime.now().toString();
            editor.putString(Constants.APP_INSTALLED_DATE, installedDate);
            editor.apply();
        }
        // Both ends are truncated to midnight so the result counts calendar days. Installed at
        // 23:50 and checked at 00:10 the next day gives 1.
        DateTime installedDateDt = DateTime.parse(installedDate);
        // get number of days being installed
        int installedDay = Days.daysBetween(installedDateDt.withTimeAtStartOfDay(),
                DateTime.now().withTimeAtStartOfDay()).getDays();
        
        // ask for a rating after enough launches or days since install
        boolean rateit = prefs.getBoolean(Constants.RATE_IT_TAG, false);
        if (!rateit)
        {
            // The count reaches 10 on the tenth counted launch, and installedDay > 7 means the
            // eighth calendar day or later. The dialog then shows on every fresh launch until
            // app.rate_it is true.
            if (appLaunchTime >= 10 || installedDay > 7)
            {
                RateItDialogFragment.show(this, getFragmentManager());
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        String fragmentTag = "";
        // An untagged fragment leaves fragmentTag as "", which matches none of the cases below, so
        // any menu item replaces it.
        if (getFragmentManager().findFragmentById(R.id.content_frame).getTag() != null)
            fragmentTag = getFragmentManager().findFragmentById(R.id.content_frame).getTag();
    
        switch (item.getItemId())
        {
            // set the main screen to be the route search fragment
            case R.id.menu_ic_home:
                if (!fragmentTag.equals(Constants.HOME_TAG))
                {
                    fm = getFragmentManager();
                    // Clears every back stack entry so home becomes the only screen and Back
                    // leaves the activity.
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.content_frame, new RouteSearchFragment(), Constants.HOME_TAG);
                    ft.commit();
                }
                return true;
    
            // bring up the favorite fragment
            case R.id.menu_ic_favorite:
                if (!fragmentTag.equals(Constants.FAVORITE_TAG))
                {
                    fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.content_frame, new FavoriteFragment(), Constants.FAVORITE_TAG);
                    // Favorite and settings go on the back stack so Back returns to the previous
                    // screen. Tapping the item already shown is ignored by the tag check.
                    ft.addToBackStack(null);
                    ft.commit();
                }
                return true;

            // bring up the settings fragment
            case R.id.menu_ic_setting:
                if (!fragmentTag.equals(Constants.SETTING_MENU_TAG))
                {
                    fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.content_frame, new SettingFragment(), Constants.SETTING_MENU_TAG);
                    ft.addToBackStack(null);
                    ft.commit();
                }
                return true;
    
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * check if a route is already in the favorite
     * @param context: context of an activity or fragment
     * @param TAG: default setting TAG in the setting file
     * @param id: route ID
     * @return boolean result if route ID is found
     */
    public static boolean isExistInFavorite(Context context, String TAG, int id)
    {
        // The stored value is a comma-separated list such as "3000,2001". Entries that do not
        // parse as int are skipped, and an empty or missing key gives false.
        boolean result = false;
    
        // get default setting file to read
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String msg = prefs.getString(TAG, "");
    
        if (!msg.equals(""))
        {
            String[] temps = msg.split(",");
            for (int i=0; i<temps.length; i++)
            {
                try
                {
                    if (id == Integer.parseInt(temps[i]))
                    {
                        result = true;
                        break;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * add or remove a route ID from the favorite list of the app
     * @param context: context of an activity or fragment
     * @param TAG: default setting TAG in the setting file
     * @param id: route ID
     * @return boolean result: return true is favorite is added
     */
    public static boolean addRemoveFromFavorite(Context context, String TAG, int id)
    {
        String newMsg = "";
        // Toggles id. Every matching entry is dropped and false is returned; otherwise id is
        // appended and true is returned. Entries that fail to parse are left out of the rewritten
        // list.
        ArrayList<String> temps = new ArrayList<>();
        
        // assume it will be adding to favorite
        boolean addRemoveFlag = true;
        
        // get default setting file to read
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String msg = prefs.getString(TAG, "");
        
        if (!msg.equals(""))
        {
            String[] tmpBefore = msg.split(",");
            
            for (int i=0; i<tmpBefore.length; i++)
            {
                try
                {
                    if (id == Integer.parseInt(tmpBefore[i]))
                        addRemoveFlag = false;
                    else
                        temps.add(tmpBefore[i]);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            // modify the string for default setting
            // favorite route will look similar as "3000,2001,3080,2300"
            if (addRemoveFlag)
                temps.add(id + "");
            // Example: "3000,2001,3080" with id 2001 becomes "3000,3080", and with id 42 it
            // becomes "3000,2001,3080,42". Removing the only entry stores "".
            for (int i=0; i<temps.size(); i++)
            {
                if (i == 0)
                    newMsg = temps.get(0);
                else
                    newMsg += "," + temps.get(i);
            }
        }
        else
            newMsg += id;
        
        // save the new modified array to share preference
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(TAG, newMsg);
        editor.apply();
        
        return addRemoveFlag;
    }
    
    /**
     * app.language dialog popup
     * @param context
     * @param fm
     */
    public static void languageSelection(Context context, FragmentManager fm)
    {
        ArrayList<String> langs = new ArrayList<>();
        // Column 0 of Constants.LANGS is the name shown in the list. onComplete matches the chosen
        // name back to its row to read column 1.
        for (int i=0; i<Constants.LANGS.length; i++)
            langs.add(Constants.LANGS[i][0]);
        
        ListViewDialog lvDialog = new ListViewDialog();
        lvDialog.setTitle(context.getResources().getString(R.string.choose_languages));
        lvDialog.setContents(langs);
        // The tag "app.language" selects the branch in onComplete, which also uses it to find and
        // dismiss this dialog.
        lvDialog.show(fm, Constants.APP_LANGUAGE_TAG);
    }
    
    /**
     * save the new language of the app
     * @param lang: default language in the list Constants.LANGS[][]
     */
    private void languageSaved(String lang)
    {
        // get default setting file to read
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.APP_LANGUAGE_TAG, lang);
        editor.apply();
    }
    
    /**
     * reload all locale string with a new locale
     * @param lang: new default locale
     */
    private void languageReloaded(String lang)
    {
        Locale locale = new Locale(lang);
        // Changing the default also changes what Locale.getDefault() returns, which loadAppSetting
        // and onComplete compare against the saved language.
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            config.setLocale(locale);
            // The base resources take the new locale in place, so the restarted activity reads its
            // strings under it.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        else
        {
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        // Restarting with the same intent recreates the activity so its layouts and strings load
        // under the new locale.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
    
    /**
     * override the return result from ListViewDialog for each case of the TAG
     * @param tag: default setting
     * @param value: value from user's press at ListViewDialog
     */
    @Override
    public void onComplete(String tag, String value)
    {
        // tag is the one the dialog was shown with. Unknown tags skip the switch and only reach
        // the dismiss step below.
        switch (tag)
        {
            case Constants.APP_LANGUAGE_TAG:
                for (int i=0; i<Constants.LANGS.length; i++)
                {
                    if (Constants.LANGS[i][0].equals(value))
                    {
                        // Column 1 holds the language code that is saved and compared with
                        // Locale.getDefault().getLanguage(). The reload happens only when they
                        // differ.
                        languageSaved(Constants.LANGS[i][1]);
    
                        if (!Locale.getDefault().getLanguage().equals(Constants.LANGS[i][1]))
                            languageReloaded(Constants.LANGS[i][1]);
                        break;
                    }
                }
                break;
    
            // callback from category menu, enable the correct search feature
            case Constants.CATEGORY_MENU_TAG:
                if (value.equals(getResources().getString(R.string.find_train)))
                {
                    fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.content_frame, new TrainSearchFragment(), Constants.TRAINSEARCH_TAG);
                    ft.addToBackStack(null);
                    ft.commit();
                }
                else if (value.equals(getResources().getString(R.string.find_stations)))
                {
                    fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.content_frame, new StationSearchFragment(), Constants.STATIONSEARCH_TAG);
                    ft.addToBackStack(null);
                    ft.commit();
                }
                break;
                
                // enable the correct time format
            case Constants.APP_TIME_FORMAT_TAG:
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = prefs.edit();
    
                for (int i=0; i<Constants.TIME_FORMAT.length; i++)
                {
                    if (value.equals(Constants.TIME_FORMAT[i][0]))
                    {
                        // Column 1 must be an int string. It is stored under the same key
                        // loadAppSetting reads.
                        editor.putInt(Constants.APP_TIME_FORMAT_TAG, Integer.parseInt(Constants.TIME_FORMAT[i][1]));
                        editor.apply();
                        break;
                    }
                }

                // refresh everything
                Intent intent = getIntent();
                // The activity is recreated even when no entry matched the chosen value.
                finish();
                startActivity(intent);
                break;

        }
    
        // close the dialog
        fm = getFragmentManager();
        // The dialog is looked up by tag, and nothing is dismissed when no fragment holds that
        // tag.
        if (fm.findFragmentByTag(tag) != null)
        {
            DialogFragment df = (DialogFragment) fm.findFragmentByTag(tag);
            df.dismiss();
        }
    }
    
    /**
     * display a quick toast
     * @param context: context of the activity
     * @param msg: message to display
     */
    public static void onScreenToast(Context context, String msg)
    {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * format the raw time in the data into different format of time
     * @param time: raw time in 24 hour format string %H:%M
     * @param format: format of the string:
     *                0 - digital, leading zero dropped (9:30 - 11:30 - 12:20 - 13:30)
     *                1 - analog (9:30 am - 11:30 am - 12:20 pm - 1:30 pm)
     * @return: string of time in the correct format
     */
    public static String timeFormater(String time, int format)
    {
        String outString;
        // "-" is passed through unchanged in both formats.
        if (!time.equals("-"))
        {
            if (format == Constants.TIME_12H)
            {
                try
                {
                    // Locale.ENGLISH keeps the am/pm markers in English whatever the default
                    // locale is. Example: "13:30" becomes "1:30 pm" and "09:30" becomes "9:30 am".
                    final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                    Date outDate = sdf.parse(time);
                    sdf.applyPattern("h:mm a");
                    outString = sdf.format(outDate);
                    outString = outString.toLowerCase();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    // Unparseable input is returned as given.
                    return time;
                }
                time = outString;
            }
            else
            {
                // Any format other than 1 takes this path. "09:30" becomes "9:30"; strings that
                // are not exactly 5 characters are left alone.
                if (time.length() == 5 && time.startsWith("0"))
                {
                    outString = time.substring(1);
                    time = outString;
                }
            }
        }
        return time;
    }
    
    /**
     * hide the keyboard
     * @param activity: use to detect focus correctly
     */
    public static void hideKeyboard(Activity activity)
    {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a new unattached View stands in so the call still has a view to
        // take a window token from.
        if (view == null) view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
