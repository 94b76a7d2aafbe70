/*
 * Shows every row of the currency table as a single-choice list and writes the tapped currency's
 * code and symbol into the settings table. onActivityCreated first reads the stored currency code,
 * then builds the labels and a row-index map in one pass over the same cursor, so list position n
 * maps to key "n" in currencyValues, and the row with the stored code becomes selectedIndex.
 * onItemClick looks the position up in that map, updates the settings table and copies the symbol
 * into AppUtils.currencySymbol.
 */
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

public class CurrencyFragment extends Fragment
	implements BackPressListener, AdapterView.OnItemClickListener
{
	/**
	 * Display strings in list order, each built as code followed by the symbol in parentheses; the
	 * ArrayAdapter shows them as they are.
	 */
	public ArrayList currencyLabels;
	/**
	 * Keys are row positions as strings ("0", "1", ...); values are two-element {code, symbol}
	 * arrays, in the order the UPDATE placeholders expect.
	 */
	public HashMap currencyValues;
	public String currentCode;
	/**
	 * Stays 0 when no currency row matches currentCode, so the first row is checked.
	 */
	public int selectedIndex;

	public CurrencyFragment() {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_currency, null);
	}

	@Override
	public final void onResume() {
		super.onResume();
		String title;
		title = getActivity().getResources().getString(R.string.title_currency);
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	/**
	 * Nothing is left to save on back: each tap has already been written in onItemClick.
	 */
	@Override
	public final boolean onBackPressed() {
		return true;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A tap on position 2 looks up key "2"; element 0 fills set_CurrencyCode and element 1
		// fills set_CurrencySymbol.
		String[] codeAndSymbol = (String[]) currencyValues.get(Integer.toString(position));
		selectedIndex = position;
		InvoiceDatabaseHelper.getInstance(getActivity()).database.execSQL("UPDATE settings SET set_CurrencyCode=?,set_CurrencySymbol=?", codeAndSymbol);
		AppUtils.currencySymbol = codeAndSymbol[1];
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		currencyLabels = new ArrayList();
		currencyValues = new HashMap();
		Cursor cursor = InvoiceDatabaseHelper.getInstance(getActivity()).database.rawQuery("SELECT set_CurrencyCode From settings", null);
		// Stays empty when settings has no rows; with several rows the loop overwrites it, so the
		// last row's code wins.
		String code = "";
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					code = cursor.getString(cursor.getColumnIndex("set_CurrencyCode"));
					cursor.moveToNext();
				}
			} finally {
				cursor.close();
			}
		}
		currentCode = code;
		// The query order fixes both the list positions and the map keys, which is why labels and
		// values are filled in the same loop.
		cursor = InvoiceDatabaseHelper.getInstance(getActivity()).database.rawQuery("SELECT cur_Code,cur_Symbol From currency", null);
		if (cursor != null)
			try {
				cursor.moveToFirst();
				int row = 0;
				while (!cursor.isAfterLast()) {
					String curCode = cursor.getString(cursor.getColumnIndex("cur_Code"));
					String curSymbol = cursor.getString(cursor.getColumnIndex("cur_Symbol"));
					// A match with the stored code marks which list row starts checked.
					if (curCode.equals(currentCode)) {
						selectedIndex = row;
					}
					currencyValues.put(Integer.toString(row), (new String[]{
						curCode, curSymbol
					}));
					currencyLabels.add(curCode + " (" + curSymbol + ")");
					cursor.moveToNext();
					row++;
				}
			} finally {
				cursor.close();
			}
		// Single choice mode, which setItemChecked relies on.
		ListView listView = getActivity().findViewById(R.id.currency_list_view);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		ArrayAdapter adapter = (new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, currencyLabels));

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Checks the stored currency and scrolls to it, so the current choice is visible on open.
		listView.setItemChecked(selectedIndex, true);
		int height = listView.getLayoutParams().height;
		listView.smoothScrollToPosition(selectedIndex);
	}
}
