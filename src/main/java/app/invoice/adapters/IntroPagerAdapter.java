/*
 * Inflates one theme page per position from pageIcons and pageTitles, which the caller assigns
 * along with context before the pager asks for pages. The page view itself is the key object,
 * which is why isViewFromObject compares identity and destroyItem removes that same view.
 */
package app.invoice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.tordetia.Invoicecreator.R;

/** ThemeFragment's pager: one page per theme with its thumbnail and its name. */
public class IntroPagerAdapter extends PagerAdapter {
    public Integer[] pageIcons;
    public String[] pageTitles;
    public Context context;

    @Override
    public int getCount() {
        // The page count follows pageIcons, so pageTitles needs at least as many entries.
        return pageIcons.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.theme_pager_item, container, false);
        ((ImageView) page.findViewById(R.id.theme_page_image)).setImageResource(pageIcons[position]);
        ((TextView) page.findViewById(R.id.theme_page_title)).setText(pageTitles[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
