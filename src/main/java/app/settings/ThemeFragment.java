/*
 * Lets the user pick the invoice or estimate theme, stored as an index in
 * settings.set_DefaultTheme. onActivityCreated builds a four-page preview pager with one indicator
 * dot per page, reads the stored index to mark the matching dot, page and spinner entry, then
 * registers the spinner listener. Choosing a spinner entry stores the index at once, may copy it
 * into the add-invoice screen's invoiceData, and starts a background ThemePreviewTask that renders
 * into the web view; the apply menu action stores the pager's current page instead and leaves the
 * screen. callerType picks which path updates the add-invoice screen: 2 for the spinner, 3 for
 * apply.
 */
package app.settings;

import com.tordetia.Invoicecreator.R;

import androidx.appcompat.app.AppCompatActivity;
import android.os.Bundle;
import app.cache.ThemePreviewTask;

import network.cache.CacheStore;

import logging.Logger;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.ActionBar;

import app.invoice.ui.InvoiceDatabaseHelper;

import app.invoice.ui.WelcomePageChangeListener;

import app.invoice.ui2.BackPressListener;

import app.invoice.adapters.IntroPagerAdapter;

import app.invoice2.AddInvoiceFragment;

public class ThemeFragment extends Fragment
    implements BackPressListener, AdapterView.OnItemSelectedListener
{

    public int callerType;
    public int dotCount;
    /**
     * One dot per pager page; index i stands for page i and theme index i.
     */
    public ImageView dots[];
    public LinearLayout dotsContainer;
    public ViewPager themePager;
    public int titleMode;

    public ThemeFragment()
    {
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.theme_menu, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_theme, null);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.action_apply_theme:
            Logger.log("MY_LOG", (new StringBuilder()).append("Apply Theme: ").append(themePager.getCurrentItem()).toString());
            int theme = themePager.getCurrentItem();
            try {
                CacheStore tfc = new CacheStore(requireContext());
                tfc.getStoredInt();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // No WHERE clause, so every settings row receives the new index.
            InvoiceDatabaseHelper.getInstance(getActivity()).database.execSQL("UPDATE settings SET set_DefaultTheme=?", new String[]{
                Integer.toString(theme)
            });
            if (callerType == 3)
            {
                // The add-invoice screen is found by tag in the parent's child fragment manager;
                // when it is absent only settings change.
                Fragment fragment = getParentFragment().getChildFragmentManager().findFragmentByTag("add_invoice_tag");
                if (fragment != null)
                {
                    AddInvoiceFragment addInvoice = (AddInvoiceFragment) fragment;
                    addInvoice.invoiceData.put("inv_Theme", Integer.toString(theme));
                }
            }
            getActivity().onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Paired with onResume so the apply action is offered only while this screen is resumed.
        setHasOptionsMenu(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        String title = getActivity().getResources().getString(R.string.title_invoice_theme);
        // titleMode 4 picks the estimate title; any other value keeps the invoice title.
        if (titleMode == 4) {
            title = getString(R.string.title_estimate_theme);
        }
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
    }

    @Override
    public final boolean onBackPressed() {
        return true;
    }

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position,
									 long id) {
		if (callerType == 2)
		{
			Fragment fragment = getParentFragment().getChildFragmentManager().findFragmentByTag("add_invoice_tag");
			if (fragment != null)
			{
				AddInvoiceFragment addInvoice = (AddInvoiceFragment) fragment;
				addInvoice.invoiceData.put("inv_Theme", Integer.toString(position));
			}
		}
		InvoiceDatabaseHelper.getInstance(getActivity()).database.execSQL("UPDATE settings SET set_DefaultTheme=?", new String[]{
				Integer.toString(position)
		});
		WebView webView = getActivity().findViewById(R.id.theme_webview);
		// The web view stays hidden while the preview task runs.
		webView.setVisibility(View.GONE);
		LinearLayout loadingLayout = getActivity().findViewById(R.id.theme_loading_layout);
		loadingLayout.setVisibility(View.VISIBLE);
		// theme previews are numbered from 1
		(new Thread(new ThemePreviewTask(position + 1, 5, this, webView))).start();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		themePager = getActivity().findViewById(R.id.theme_pager);
		dotsContainer = getActivity().findViewById(R.id.theme_dots_layout);
		Context context = requireContext();
		IntroPagerAdapter adapter = new IntroPagerAdapter();
		adapter.pageIcons = (new Integer[] {
				R.drawable.theme_preview_1, R.drawable.theme_preview_2, R.drawable.theme_preview_3, R.drawable.theme_preview_4
		});
		// Replaced two lines down by the theme_names array; titles and icons are both indexed by
		// page.
		adapter.pageTitles = new String[0];
		adapter.context = context;
		adapter.pageTitles = context.getResources().getStringArray(R.array.theme_names);
		themePager.setAdapter(adapter);
		// Matches the four preview drawables above; the dot loop and the dots[theme] lookup both
		// rely on it.
		dotCount = 4;
		dots = new ImageView[dotCount];
		for (int i = 0; i < dotCount; i++) {
			dots[i] = new ImageView(requireContext());
			Drawable drawable = ContextCompat.getDrawable(getActivity().getApplicationContext(),
					R.drawable.dot_unselected);
			dots[i].setImageDrawable(drawable);
			// The margins are in pixels.
			android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(8, 0, 8, 0);
			dotsContainer.addView(dots[i], layoutParams);
		}


		Spinner spinner = getActivity().findViewById(R.id.theme_spinner);
		Cursor cursor = InvoiceDatabaseHelper.getInstance(getActivity()).database.rawQuery("SELECT set_DefaultTheme From settings", null);
		if (cursor != null) {
			do {
				if (!cursor.moveToNext()) {
					break;
				}

				try {

					// The stored index selects dot, page and spinner entry, so it must lie in 0..3
					// for the four dots.
					int theme = cursor.getInt(cursor.getColumnIndex("set_DefaultTheme"));
					dots[theme].setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(),
							R.drawable.dot_selected));
					themePager.setCurrentItem(theme);
					spinner.setSelection(theme);
				} finally {
					cursor.close();
				}
			} while (true);
		}
		spinner.setOnItemSelectedListener(this);

		WelcomePageChangeListener pageChangeListener = new WelcomePageChangeListener(1, this);
		themePager.addOnPageChangeListener(pageChangeListener);
	}
}
