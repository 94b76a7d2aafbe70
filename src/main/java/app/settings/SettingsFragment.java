package app.settings;

import app.util.AppUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.base.ActionBarController;
import app.base.HostActivity;

import app.helpers.BundleUtils;

import app.invoice.ui2.BackPressListener;
import app.invoice.ui2.ContainerFragment;

/**
 * Settings menu in which each row opens a sub-screen in the container.
 */
public class SettingsFragment extends Fragment
	implements BackPressListener, android.view.View.OnClickListener
{

	public SettingsFragment()
	{
	}

	@Override
	public final View D(LayoutInflater layoutinflater, ViewGroup viewgroup)
	{
		return layoutinflater.inflate(2131493030, null);
	}

	@Override
	public final void L()
	{
		F = true;
		Object obj = j();
		// With no host the title is left unchanged.
		if (obj == null) {
			return;
		}
		String s;
		s = ((HostActivity) (obj)).getResources().getString(2131886512);
		obj = ((HostActivity) (obj)).getActionBarController();
		if (obj != null) {
			((ActionBarController) (obj)).setTitle(s);
		}
	}

	@Override
	public final boolean onBackPressed2()
	{
		AppUtils.hideKeyboard(j());
		return true;
	}

	@Override
	public void onClick(View view)
	{
		Bundle bundle;
		Fragment fragment;
		switch (view.getId())
		{
		// These ids must match the rows given listeners during view setup. Any other id is
		// ignored.
		case 2131296513:
			// Each sub-screen gets a "fragment_tag" argument naming it.
			bundle = BundleUtils.createBundle("fragment_tag", "default_notes_tag");
			fragment = new NotesSettingsFragment();
			fragment.W(bundle);
			((ContainerFragment) w).showFragment(fragment, true);
			return;

		case 2131296515:
			bundle = BundleUtils.createBundle("fragment_tag", "default_title_tag");
			fragment = new TitleSettingsFragment();
			fragment.W(bundle);
			((ContainerFragment) w).showFragment(fragment, true);
			return;

		case 2131296828:
			bundle = BundleUtils.createBundle("fragment_tag", "invoice_prefix_tag");
			fragment = new InvoicePrefixFragment();
			fragment.W(bundle);
			((ContainerFragment) w).showFragment(fragment, true);
			return;
		}
	}

	@Override
	public final void w()
	{
		F = true;
		Activity activity = j();
		if (activity != null)
		{
			// All three rows must exist in the layout, or setOnClickListener is called on null.
			LinearLayout obj = (LinearLayout) activity.findViewById(2131296515);
			obj.setOnClickListener(this);
			obj = (LinearLayout) activity.findViewById(2131296513);
			obj.setOnClickListener(this);
			obj = (LinearLayout) activity.findViewById(2131296828);
			obj.setOnClickListener(this);
		}
	}
}
