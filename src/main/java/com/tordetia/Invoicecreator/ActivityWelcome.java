package com.tordetia.Invoicecreator;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

// SKELETON: compiles only; its issue gives it its behaviour.
public class ActivityWelcome extends AppCompatActivity {
    public static int START_INDEX;
    public int[] dotColors;
    public Button nextButton;
    public View skipButton;
    public ViewPager viewPager;

    public void addDots(int position) {
    }

    public void openCompanyInfo() {
    }
}
