/*
 * Sends a screen view under one fixed screen name to the app's analytics tracker on create, and
 * sets a bundled font on a TextView. A subclass that calls super.onCreate, as BilgiEkle does,
 * reports under that same name.
 */
package com.obvara.mobilekap;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker t = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Giriş Sayfası");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
    public void changeFontType(TextView textView)
    {

        // The typeface is loaded from assets again on every call.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Avenir.ttc");
        textView.setTypeface(tf);
    }
}
