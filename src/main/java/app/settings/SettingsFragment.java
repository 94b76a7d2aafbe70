/*
 * Main settings menu whose six layout rows each open their own settings screen. onActivityCreated
 * registers this fragment as the click listener of each row, and onClick maps the row id to a new
 * fragment, gives it arguments with a "fragment_tag" string naming the screen, and asks the parent
 * ContainerFragment to show it. Each case casts getParentFragment to ContainerFragment, so this
 * fragment must be hosted inside one.
 */
package app.settings;

import com.tordetia.Invoicecreator.R;
import utils.AppUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import bundles.BundleUtils;

import app.invoice.ui2.BackPressListener;
import app.invoice.ui2.ContainerFragment;

public class SettingsFragment extends Fragment
	implements BackPressListener, android.view.View.OnClickListener
{

	public SettingsFragment()
	{
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_settings, null);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		// getActivity is null when the fragment is not attached; returning early avoids
		// dereferencing it.
		if (activity == null) {
			return;
		}
		String title;
		title = activity.getResources().getString(R.string.title_settings);
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	@Override
	public final boolean onBackPressed()
	{
		// Only hides the keyboard; this menu holds no form state to save.
		AppUtils.hideKeyboard(getActivity());
		return true;
	}

	@Override
	public void onClick(View view)
	{
		Bundle bundle;
		Fragment fragment;
		// Ids not listed here do nothing.
		switch (view.getId())
		{
		// A new fragment is built on every tap, so each screen loads its data afresh rather than
		// reusing a kept instance.
		case R.id.settings_notes_row:
			bundle = BundleUtils.createBundle("fragment_tag", "default_notes_tag");
			fragment = new NotesSettingsFragment();
			fragment.setArguments(bundle);
			((ContainerFragment) getParentFragment()).showFragment(fragment, true);
			return;

		case R.id.settings_title_row:
			bundle = BundleUtils.createBundle("fragment_tag", "default_title_tag");
			fragment = new TitleSettingsFragment();
			fragment.setArguments(bundle);
			((ContainerFragment) getParentFragment()).showFragment(fragment, true);
			return;

		case R.id.settings_prefix_row:
			bundle = BundleUtils.createBundle("fragment_tag", "invoice_prefix_tag");
			fragment = new InvoicePrefixFragment();
			fragment.setArguments(bundle);
			((ContainerFragment) getParentFragment()).showFragment(fragment, true);
			return;

		// The currency, tax list and yearly stats screens.
		case R.id.settings_currency_row:
			bundle = BundleUtils.createBundle("fragment_tag", "currency_tag");
			fragment = new CurrencyFragment();
			fragment.setArguments(bundle);
			((ContainerFragment) getParentFragment()).showFragment(fragment, true);
			return;

		case R.id.settings_taxes_row:
			bundle = BundleUtils.createBundle("fragment_tag", "taxes_tag");
			fragment = new TaxListFragment();
			fragment.setArguments(bundle);
			((ContainerFragment) getParentFragment()).showFragment(fragment, true);
			return;

		case R.id.settings_stats_row:
			bundle = BundleUtils.createBundle("fragment_tag", "yearly_stats_tag");
			fragment = new YearlyStatsFragment();
			fragment.setArguments(bundle);
			((ContainerFragment) getParentFragment()).showFragment(fragment, true);
			return;
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached only while an activity is present.
		Activity activity = getActivity();
		if (activity != null)
		{
			// All six rows must exist in the layout, or setOnClickListener is called on null.
			LinearLayout row = activity.findViewById(R.id.settings_title_row);
			// The first three rows go through the row variable and the last three are chained
			// directly; both forms attach the same listener.
			row.setOnClickListener(this);
			row = activity.findViewById(R.id.settings_notes_row);
			row.setOnClickListener(this);
			row = activity.findViewById(R.id.settings_prefix_row);
			row.setOnClickListener(this);
			activity.findViewById(R.id.settings_currency_row).setOnClickListener(this);
			activity.findViewById(R.id.settings_taxes_row).setOnClickListener(this);
			activity.findViewById(R.id.settings_stats_row).setOnClickListener(this);
		}
	}
}
