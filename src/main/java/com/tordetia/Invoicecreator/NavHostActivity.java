/*
 * Only inflates its layout. All fragment switching is left to the host declared inside that
 * layout.
 */
package com.tordetia.Invoicecreator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Holds the NavHostFragment that shows FragmentFirst and FragmentSecond (graph xml/nav_graph). */
public class NavHostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_host);
    }
}
