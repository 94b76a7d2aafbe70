/*
 * Decides at launch between the main screen and the first-run pages. It reads the setup flag
 * through a CacheStore. Only the exact text "true" counts as done, and a missing key counts as not
 * done. Otherwise it builds the welcome ViewPager, whose adapter, page-change, next and skip
 * listeners all receive this activity, and then draws the page dots.
 */
package com.tordetia.Invoicecreator;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.tordetia.Invoicecreator.IntoScrens.ActivityCompanyInfo;

import app.invoice.ui.WelcomeFinishListener;
import app.invoice.ui.WelcomeNextListener;
import app.invoice.ui.WelcomePageChangeListener;
import app.invoice.ui.WelcomePagerAdapter;
import network.cache.CacheStore;
import prefs.ItemNotFoundException;

/**
 * The launcher. Once setup is done (ActivityCompanyLogo stores inv_basic_setup_done) it opens
 * Dashboard; before that it pages through the welcome pages and then opens the business details.
 */
public class ActivityWelcome extends AppCompatActivity {
    /**
     * The page whose dot is dark on first display. It is static and mutable, so a change to it
     * carries over to later creations of this activity in the same process.
     */
    public static int START_INDEX = 0;
    // the page layouts, one per page
    public int[] pageLayouts = {R.layout.welcome_page1, R.layout.welcome_page2, R.layout.welcome_page3};
    public Button nextButton;
    public View skipButton;
    public ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean setupDone;
        try {
            setupDone = "true".equals(new CacheStore(getApplicationContext()).getString2("inv_basic_setup_done"));
        } catch (ItemNotFoundException e) {
            setupDone = false;
        }
        if (setupDone) {
            startActivity(new Intent(this, Dashboard.class));
            // finish takes the welcome screen off the back stack, so Back from Dashboard does not
            // return here. The return skips building the pager for an activity that is finishing.
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);
        viewPager = findViewById(R.id.welcome_pager);
        nextButton = findViewById(R.id.welcome_next);
        skipButton = findViewById(R.id.welcome_skip);
        viewPager.setAdapter(new WelcomePagerAdapter(this));
        viewPager.addOnPageChangeListener(new WelcomePageChangeListener(0, this));
        nextButton.setOnClickListener(new WelcomeNextListener(this));
        skipButton.setOnClickListener(new WelcomeFinishListener(this));
        addDots(START_INDEX);
    }

    /** One dot per page; the current page's dot is dark. */
    public void addDots(int position) {
        LinearLayout dots = findViewById(R.id.welcome_dots);
        // Clearing first means repeated calls redraw the dots instead of appending more.
        dots.removeAllViews();
        // The dot count follows pageLayouts, so adding a layout adds a dot. A position outside 0
        // to 2 leaves every dot light.
        for (int page = 0; page < pageLayouts.length; page++) {
            TextView dot = new TextView(this);
            dot.setText("\u2022");
            dot.setTextSize(30);
            dot.setTextColor(page == position ? Color.DKGRAY : Color.LTGRAY);
            dots.addView(dot);
        }
    }

    public void openCompanyInfo() {
        startActivity(new Intent(this, ActivityCompanyInfo.class));
    }
}
