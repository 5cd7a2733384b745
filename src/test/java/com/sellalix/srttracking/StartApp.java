package com.sellalix.srttracking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

import railway.RailwaySites;

/**
 * The app's start (README): launches MainActivity as the system would and prints what a user
 * sees. The railway sites' stand-in (stubs/railway) runs beside it as the HTTP proxy, so tracking
 * and fares work from the start. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        RailwaySites sites = RailwaySites.start(0, Paths.get("stubs/railway"));
        sites.useAsProxy();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder screen = new StringBuilder("== " + activity.getTitle() + " ==\n");
        printTexts(activity.getWindow().getDecorView(), screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                screen.append("-- dialog --\n");
                printTexts(dialog.getWindow().getDecorView(), screen);
            }
        }
        System.out.print(screen);
        System.out.println("(railway sites stand-in on 127.0.0.1:" + sites.port() + ")");
    }

    /** Appends the text (or, when empty, the hint) of every visible TextView below view. */
    static void printTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), out);
        }
    }
}
