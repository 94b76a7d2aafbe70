package app.settings;

import com.tordetia.Invoicecreator.R;
import androidx.appcompat.app.AppCompatActivity;
import android.os.Bundle;
import utils.AppUtils;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBar;

import app.invoice.ui.InvoiceDatabaseHelper;

import app.invoice.ui2.BackPressListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists currencies as a single-choice list. Tapping a row writes its code and symbol to settings
 * immediately.
 */
public class CurrencyFragment extends Fragment
	implements BackPressListener, AdapterView.OnItemClickListener
{
	public ArrayList currencyLabels;
	public HashMap currencyValues;
	public String currentCode;
	public int selectedIndex;

	public CurrencyFragment() {
	}

	@Override
	public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedInstanceState) {
		return layoutinflater.inflate(R.layout.fragment_currency, null);
	}

	@Override
	public final void onResume() {
		super.onResume();
		String s;
		s = getActivity().getResources().getString(R.string.title_currency);
		ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionbar != null) {
			actionbar.setTitle(s);
		}
	}

	@Override
	public final boolean onBackPressed() {
		return true;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
	{
		// Keys are list positions as strings, and each value is [code, symbol], matching the
		// placeholder order.
		String as[] = (String[]) currencyValues.get(Integer.toString(i));
		selectedIndex = i;
		// Has no WHERE clause, so every settings row gets the new currency.
		InvoiceDatabaseHelper.getInstance(getActivity()).database.execSQL("UPDATE settings SET set_CurrencyCode=?,set_CurrencySymbol=?", as);
		// Kept in a static so later readers see the new symbol without querying again.
		AppUtils.currencySymbol = as[1];
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		currencyLabels = new ArrayList();
		currencyValues = new HashMap();
		Object obj = InvoiceDatabaseHelper.getInstance(getActivity()).database.rawQuery("SELECT set_CurrencyCode From settings", null);
		// Stays empty if settings has no rows. With several rows, the last one wins.
		String code = "";
		if (obj != null) {
			try {
				((Cursor) (obj)).moveToFirst();
				while (!((Cursor) (obj)).isAfterLast()) {
					code = ((Cursor) (obj)).getString(((Cursor) (obj)).getColumnIndex("set_CurrencyCode"));
					((Cursor) (obj)).moveToNext();
				}
			} finally {
				((Cursor) (obj)).close();
			}
		}
		currentCode = code;
		obj = InvoiceDatabaseHelper.getInstance(getActivity()).database.rawQuery("SELECT cur_Code,cur_Symbol From currency", null);
		if (obj != null)
			try {
				((Cursor) (obj)).moveToFirst();
				// Counts rows, so it equals each label's list position.
				int i = 0;
				while (!((Cursor) (obj)).isAfterLast()) {
					String curCode = ((Cursor) (obj)).getString(((Cursor) (obj)).getColumnIndex("cur_Code"));
					String curSymbol = ((Cursor) (obj)).getString(((Cursor) (obj)).getColumnIndex("cur_Symbol"));
					// With no matching code, selectedIndex keeps its previous value.
					if (curCode.equals(currentCode)) {
						selectedIndex = i;
					}
					currencyValues.put(Integer.toString(i), (new String[]{
						curCode, curSymbol
					}));
					currencyLabels.add(curCode + " (" + curSymbol + ")");
					((Cursor) (obj)).moveToNext();
					i++;
				}
			} finally {
				((Cursor) (obj)).close();
			}
		// Choice mode 1 is single choice, which setItemChecked relies on.
		Object obj1 = (ListView) getActivity().findViewById(R.id.currency_list_view);
		((ListView) (obj1)).setChoiceMode(1);

		ArrayAdapter adap = (new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, currencyLabels));

		((ListView) (obj1)).setAdapter(adap);
		((ListView) (obj1)).setOnItemClickListener(this);
		((ListView) (obj1)).setItemChecked(selectedIndex, true);
		int height = ((ListView) (obj1)).getLayoutParams().height;
		((ListView) (obj1)).smoothScrollToPosition(selectedIndex);
	}
}
