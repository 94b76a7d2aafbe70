package app.invoice.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordetia.Invoicecreator.ActivityWelcome;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager whose pages are the layouts listed in pageLayouts, one per position.
 */
public final class WelcomePagerAdapter extends PagerAdapter {
    public final ActivityWelcome activity;

    public WelcomePagerAdapter(ActivityWelcome activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return activity.pageLayouts.length;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Each page object is the inflated view itself, so identity comparison matches them.
        return view == object;
    }

    @Override
    public final View instantiateItem(ViewGroup viewGroup, int position) {
        // Inflated with attachToRoot false and added by hand, so the view can be returned and
        // later removed in destroyItem.
        View page = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(activity.pageLayouts[position], viewGroup, false);
        viewGroup.addView(page);
        return page;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView((View) object);
    }
}
