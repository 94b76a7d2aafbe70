package app.invoice.adapters;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

// SKELETON: compiles only; its issue gives it its behaviour.
public class IntroPagerAdapter extends PagerAdapter {
    public Integer[] pageIcons;
    public String[] pageTitles;
    public Context context;

    @Override
    public int getCount() {
        return pageIcons.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
