package com.sellalix.srttracking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.joda.time.DateTime;

/**
 * Dialog display after a certain time of using the app asking user to review
 * and rate the app.
 */
public class RateItDialogFragment extends DialogFragment
{
    /**
     * creating a new RateItDialogFragment and show immediately
     * @param context: context of current activity
     * @param fm: FragmentManager
     */
    public static void show(Context context, FragmentManager fm)
    {
        // No tag is given, so MainActivity.onComplete cannot find or dismiss this dialog by tag.
        new RateItDialogFragment().show(fm, null);
    }
    
    /**
     * Generate the info dialog here
     * @param savedInstanceState: saved state of the fragment
     * @return the rating dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rate_it)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        try
                        {
                            // The flag is set only after the store intent starts. If no app
                            // handles the market: URI, ActivityNotFoundException skips it and the
                            // prompt returns on the next qualifying launch.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + getActivity().getPackageName())));
    
                            // mark that the user has rated the app
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(Constants.RATE_IT_TAG, true);
                            editor.apply();
                        }
                        catch (ActivityNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // reset countdown timer
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = prefs.edit();
                        // Restarting both counters brings the prompt back after 10 more launches
                        // or 8 more calendar days. Closing the dialog without a button writes
                        // nothing, so it shows again on the next fresh launch.
                        editor.putBoolean(Constants.RATE_IT_TAG, false);
                        editor.putString(Constants.APP_INSTALLED_DATE, DateTime.now().toString());
                        editor.putInt(Constants.APP_LAUNCH_TIME, 0);
                        editor.apply();
                    }
                })
                .create();
    }
}
