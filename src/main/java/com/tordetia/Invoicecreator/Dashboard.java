package com.tordetia.Invoicecreator;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.review.ReviewManager;

// SKELETON: compiles only; its issue gives it its behaviour.
public class Dashboard extends AppCompatActivity {
    public ReviewManager contextHelper;

    public void applyTabIcons() {
    }

    public void setTabBarVisible(boolean visible) {
    }
}
