/*
 * Settings screen. It shows the current language and time format, and a version string built from
 * fixed app numbers plus two database versions. Tapping the language button hands off to
 * MainActivity's chooser, and tapping the time-format button opens a list dialog. onCreateView
 * stores the FragmentManager, and timeFormatSelection uses it later when it shows that dialog.
 */
package com.sellalix.srttracking;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Locale;

public class SettingFragment extends Fragment {
    /**
     * Set in onCreateView; timeFormatSelection needs it to show the dialog.
     */
    FragmentManager fm;

    public SettingFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        fm = getFragmentManager();
        getActivity().setTitle(getResources().getString(R.string.settings));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int timeFormat = prefs.getInt(Constants.APP_TIME_FORMAT_TAG, Constants.TIME_FORMAT_DEFAULT);
        // Defaults to 0 when no database version has been saved yet.
        int dbVersionPrefs = prefs.getInt(Constants.DATABASE_VERSION_TAG, 0);
        String appVersionName = "1.0";
        String appVersionCode = String.valueOf(5); // ใส่เลข version ตรงนี้

        DatabaseHelper dbHelper = DatabaseHelper.getsInstance(getActivity());
        String dbVersion = dbHelper.getFullVersion();
        // The format is app name, app code, "R", the saved database version, then the helper's
        // version; e.g. a saved version of 3 gives "1.0.5R3." followed by the helper's string.
        String fullAppVersion = String.format("%s.%sR%d.%s", appVersionName, appVersionCode, dbVersionPrefs, dbVersion);

        Button btnLanguage = (Button) view.findViewById(R.id.btn_current_language);
        Button btnTimeFormat = (Button) view.findViewById(R.id.btn_current_timeformat);
        Button btnProgram = (Button) view.findViewById(R.id.btn_about_program);
        ImageView ivAppLogo = (ImageView) view.findViewById(R.id.iv_app_logo);
        btnProgram.setText(fullAppVersion);

        // With no saved choice, the device language is used.
        String appLang = prefs.getString(Constants.APP_LANGUAGE_TAG, Locale.getDefault().getLanguage());

        // A value matching neither constant leaves the button with the layout's text.
        switch(timeFormat) {
            case Constants.TIME_24H:
                btnTimeFormat.setText(getResources().getString(R.string.time24h));
                break;
            case Constants.TIME_12H:
                btnTimeFormat.setText(getResources().getString(R.string.time12h));
                break;
        }

        // Only "th" shows Thai; every other code shows English.
        if(appLang.equals("th")){
            btnLanguage.setText(getResources().getString(R.string.lang_thai));
        } else {
            btnLanguage.setText(getResources().getString(R.string.lang_english));
        }

        btnLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.languageSelection(getActivity(), getActivity().getFragmentManager());
            }
        });

        btnTimeFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeFormatSelection();
            }
        });

        ivAppLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's store page through a market URI built from the running package
                // name.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
            }
        });
    }

    /**
     * The dialog lists the first column of each row of Constants.TIME_FORMAT, in row order, and is
     * shown under the time-format preference tag.
     */
    public void timeFormatSelection() {
        ArrayList<String> formats = new ArrayList<>();

        for(int i = 0; i < Constants.TIME_FORMAT.length; i++) {
            formats.add(Constants.TIME_FORMAT[i][0]);
        }
        ListViewDialog lvDialog = new ListViewDialog();
        lvDialog.setTitle(getResources().getString(R.string.title_change_time_format));
        lvDialog.setContents(formats);
        lvDialog.show(fm, Constants.APP_TIME_FORMAT_TAG);
    }
}
