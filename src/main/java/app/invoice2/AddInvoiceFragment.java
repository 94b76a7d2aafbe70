/*
 * Edits a single invoice or estimate on one screen. On its first run, onActivityCreated loads the
 * invoice row, items, payments, taxes and signature from the SQLite database, or builds defaults
 * for a new document. It then rebuilds the views, wires every clickable area to onClick and calls
 * updateTotals. State lives in public fields: invoiceData, keyed by column names plus computed
 * key_ entries, and the items, payments and taxes lists; child screens opened through the parent
 * ContainerFragment receive these maps or lists by reference. updateTotals writes the totals back
 * into invoiceData, saveInvoiceHtml fills a themed HTML template from that data for preview and
 * export, and the save button writes the invoice row first, then its items, removals, taxes,
 * payments and signature. onBackPressed compares the data with baselines taken at first load, to
 * warn before edits are discarded.
 */
package app.invoice2;

import com.tordetia.Invoicecreator.R;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import bundles.BundleUtils;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import app.invoice.ui.DialogCancelOrDismissListener;
import androidx.appcompat.app.AlertDialog;
import compat.DialogItemClickListener;
import androidx.appcompat.app.AppCompatActivity;
import app.invoice.ui2.BackPressListener;
import app.invoice.ui2.ContainerFragment;
import app.invoice.ui.InvoiceDatabaseHelper;
import dialogs.ValueDialogClickListener;
import filters.AmountInputFilter;
import app.connection.PendingActionHandler;
import app.invoice.InvoiceUtils;
import app.client.ui.ClientListFragment;
import app.client.ui.ItemListFragment;
import app.client.ui.PaymentListFragment;
import logging.Logger;
import com.vorlonsoft.android.rate.AppRate;
import androidx.core.content.res.ResourcesCompat;
import app.settings.ThemeFragment;
import utils.AppUtils;
import widget.SpinnerSelectionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as its own click, long-click and date listener, and as a BackPressListener. onClick and
 * onLongClick dispatch on each view's tag or id, and onBackPressed decides whether leaving is
 * allowed. It must sit inside a ContainerFragment, because every screen it opens is pushed through
 * getParentFragment() cast to that type.
 */
public class AddInvoiceFragment extends Fragment implements View.OnClickListener,View.OnLongClickListener, DatePickerDialog.OnDateSetListener, BackPressListener
{
    /**
     * Business id as text. onActivityCreated takes it from inv_CompanyID, replaces it with "1"
     * when it is empty or when exactly one active business exists, and writes it back. The save
     * button stores it in the invoice row. It must parse as an int, because the spinner selection
     * is found with Integer.parseInt.
     */
    public String companyId;
    /**
     * bus_ID values, as Integer objects, of businesses with bus_Status 1. The list is kept
     * index-aligned with companyNames, so position n in the spinner maps to companyIds.get(n).
     * Both lists are cleared and refilled on every onActivityCreated run.
     */
    public ArrayList companyIds;
    /**
     * Backing list of the business spinner's ArrayAdapter, in the same order as companyIds.
     */
    public ArrayList companyNames;
    /**
     * Used only to split inv_Date into year, month and day for the date picker; its value between
     * calls carries no meaning.
     */
    public Calendar calendar;
    /**
     * Item maps taken out of items. On save, each entry's inv_UniqueID row is deleted from
     * invoice_items, and toString() is called on that value, so every entry needs a non-null
     * inv_UniqueID.
     */
    public ArrayList removedItems;
    /**
     * Handed to PaymentListFragment as its deletedPayments list, so removals made there land here.
     * On save, each entry's pmt_ID row is deleted from payments, so that value must be non-null.
     */
    public ArrayList removedPayments;
    /**
     * Id of the invoice row being edited; it is set before onActivityCreated and passed through
     * AppUtils.clean there. Empty text means a new document: defaults are built, the title reads
     * as new, and save inserts rather than updates. It must not be null when onResume runs, which
     * calls length() on it.
     */
    public String invoiceId;
    /**
     * Working copy of the invoice row, keyed by column name, plus keys computed here:
     * key_inv_taxable_amount, key_invoice_total_due, key_is_archived and key_inv_signature_base64.
     * Value types vary by key. inv_Date and inv_DueDate hold Date objects, while inv_Theme and
     * inv_DiscountType hold an Integer for a new document but a String after loading, which is why
     * readers go through toString().
     */
    public HashMap invoiceData;
    /**
     * One map per line item, with String values such as inv_ItemName, inv_ItemPrice,
     * inv_ItemQuantity, inv_ItemTotal and inv_Taxable. A map's list position is its row index: it
     * sets the itemRow tag and view ids in renderItems and the inv_Order column on save, so
     * reordering the list reorders both.
     */
    public ArrayList items;
    /**
     * Created in onActivityCreated with mode 1 and this fragment.
     */
    public PendingActionHandler pdfHandler;
    /**
     * Guards the one-time load in onActivityCreated. When the fragment's view is rebuilt, for
     * example after returning from a child screen, the flag is already true. The edits held in
     * invoiceData, items, payments and taxes therefore survive, and only the views are rebuilt.
     */
    public boolean initialized;
    /**
     * Hidden WebView that showPreview loads the written HTML file into. A new one is created and
     * added to the preview container on each onActivityCreated run.
     */
    public WebView previewWebView;
    /**
     * Baseline copy of invoiceData, taken once after the first updateTotals so the computed totals
     * are part of it. onBackPressed compares the live data against this and the three lists below;
     * all four stay null until onActivityCreated has run once.
     */
    public HashMap initialInvoiceData;
    /**
     * A new ArrayList holding the same item maps as items. equals against items therefore differs
     * only when entries are added, removed or replaced in the list; an in-place change to a map is
     * seen on both sides.
     */
    public ArrayList initialItems;
    public ArrayList initialPayments;
    public ArrayList initialTaxes;
    /**
     * Host activity, cached on the first onActivityCreated. Views are looked up through
     * activity.findViewById, which finds them only once this fragment's view is part of the
     * activity's window hierarchy.
     */
    public AppCompatActivity activity;
    /**
     * One map per payment, with pmt_ID (empty for payments not yet saved), pmt_Amount, pmt_Type,
     * pmt_Notes and pmt_Date as a Date. The list is handed by reference to PaymentListFragment as
     * its paymentList.
     */
    public ArrayList payments;
    /**
     * Set to 1 for save as pdf, 2 for share, and 4 for both print and send mail; reset to 0 on
     * every onActivityCreated run.
     */
    public int pendingAction;
    /**
     * One map per tax, with inv_TaxID, invt_TaxName, invt_TaxPercent and, for taxes already saved
     * on this invoice, invt_ID. On save, invt_ID decides between update and insert.
     */
    public ArrayList taxes;
    /**
     * Kind of document. Value 1 selects invoice wording, the paid and due figures, and the invoice
     * title from settings; any other value selects estimate wording. Value 4 also hides the
     * payment, due and terms sections. Saved as inv_Type.
     */
    public int documentType;
    /**
     * Set true only after the save button has written everything, so the back press that follows
     * skips the unsaved-changes check.
     */
    public boolean saved=false;
    /**
     * -1 until an item row is long-pressed. It then holds the row index parsed from that row's tag
     * while the remove confirmation dialog is open.
     */
    public int selectedItemIndex = -1;

    /**
     * Compared with resultCode in onActivityResult. onActivityCreated() then clicks the pdf button for the first
     * value and the print button for the second.
     */
    public final int resultNone = -1;
    public final int resultFirstAction = 1099;
    public final int resultSecondAction = 2099;

    /**
     * Set by onActivityResult and read at the end of the next onActivityCreated run, which then
     * resets it to resultNone. Each result therefore triggers at most one automatic click.
     */
    public int pendingResult = resultNone;

    /**
     * Runs once when the class loads, before any of its layouts are inflated. This lets vector
     * drawables referenced from resources load through AppCompat on older platform versions.
     */
    static
    {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Adds the menu whose preview item onOptionsItemSelected handles. The system asks for it only
     * while setHasOptionsMenu(true) is in effect; onResume and onActivityCreated set that, and
     * onPause clears it.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.add_invoice_menu, menu);
    }

    /**
     * Inflates with a null parent, so the layout is not attached here; the container adds it.
     * Views inside it are later found through the activity, not through this returned view.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.log("InvoiceLog","Add Invoice Create View");
        return inflater.inflate(R.layout.add_invoice_activity, null);
    }

    /**
     * Only the preview item is consumed, with true. Returning false for any other item lets the
     * activity or other fragments handle it.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.preview)
        {
            openPreview();
        }
        else
        {
            return false;
        }
        return true;
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Clearing the flag while paused removes this fragment's menu items when another screen
        // covers it; onResume sets it again.
        setHasOptionsMenu(false);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        setHasOptionsMenu(true);
        Logger.log("InvoiceLog","Add Invoice Resume");

        // Two nested choices: an empty invoiceId means new, otherwise edit; documentType 1 means
        // invoice, otherwise estimate. Example: invoiceId "" with type 1 gives the new-invoice
        // string, and invoiceId "12" with type 2 gives the edit-estimate string.
        String activityTitle = (invoiceId.length() == 0) ? (documentType == 1) ? getString(R.string.new_invoice) : getString(R.string.new_estimate) : (documentType == 1) ? getString(R.string.edit_invoice) : getString(R.string.edit_estimate);

        // getSupportActionBar() returns null when the activity has no action bar, so the title is
        // set only when one exists.
        ActionBar actionBar = activity.getSupportActionBar();
        if(actionBar!=null)
            actionBar.setTitle(activityTitle);
    }

    /**
     * Recomputes every total from items, taxes, the general discount, shipping and payments, shows
     * them in the labels and writes them back into invoiceData as strings. saveInvoiceHtml and the
     * save button read those keys, so this must run after any change. Example: items of 100
     * (taxable) and 50, a 10% discount, one 5% tax and shipping of 5 give subtotal 150, discount
     * 15, taxable base 90, tax 4.50 and grand total 144.50. With 44.50 paid, 100.00 is due.
     */
    public final void updateTotals()
    {
        // Decimal strings keep the arithmetic exact. The zero accumulators are set to five
        // decimals, so sums keep that scale until the grand total is rounded to two places.
        BigDecimal zero = new BigDecimal("0.0");
        RoundingMode roundingMode = RoundingMode.HALF_EVEN;
        BigDecimal totalItemAmount = zero.setScale(5,roundingMode);
        BigDecimal totalTaxableAmount = new BigDecimal("0.0").setScale(5,roundingMode);
        BigDecimal totalTaxAmount = zero;
        BigDecimal totalDiscount = zero;
        BigDecimal hundred = new BigDecimal("100.0");
        // parseInt on toString() accepts both the Integer 2 stored for a new document and the
        // String read from the database. Both discount keys must be present and numeric.
        int generalDiscountType = Integer.parseInt(invoiceData.get("inv_DiscountType").toString());
        String generalDiscountValueTxt = invoiceData.get("inv_DiscountValue").toString();
        BigDecimal generalDiscountValue = new BigDecimal(generalDiscountValueTxt);
        BigDecimal generalDiscountPercent = zero;

        // Item totals are plain dot decimals, parsed with the US number format whatever the device
        // locale. A text that fails to parse counts as zero, and the error is only printed.
        // new BigDecimal(double) carries the full binary expansion, so setScale(5) cuts it to
        // five places.
        for(int i=0;i<items.size();i++)
        {
            HashMap item = (HashMap)items.get(i);
            String itemTotalTxt = ((String)item.get("inv_ItemTotal")).toString();
            double itemTotal=0.0;
            try {
                itemTotal = NumberFormat.getInstance(Locale.US).parse(itemTotalTxt).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            BigDecimal itemAmount = new BigDecimal(itemTotal).setScale(5,roundingMode);
            // Only the text "1" marks an item taxable. Any other value leaves the item out of the
            // tax base, but it still counts in the subtotal.
            if(((String)item.get("inv_Taxable")).toString().equals("1"))
                totalTaxableAmount=totalTaxableAmount.add(itemAmount);
            totalItemAmount = totalItemAmount.add(itemAmount);
        }
        Logger.log("InvoiceLog","totalTaxableAmount: "+totalTaxableAmount);
        // The label in the activity layout shows the discount either as a currency amount or as a
        // percentage, depending on the branch below.
        TextView discountLabel = activity.findViewById(R.id.discount_head);
        // Type 1 is a fixed amount. To apply part of it to the taxable base, it is turned into a
        // fraction of the item total: 30 off 150 gives 0.20000, so a taxable 100 loses 20. With a
        // zero item total the fraction stays zero, while the full amount is still subtracted from
        // the grand total.
        if(generalDiscountType==1)
        {
            if(totalItemAmount.compareTo(BigDecimal.ZERO)>0)
                generalDiscountPercent = generalDiscountValue.divide(totalItemAmount,5, RoundingMode.HALF_EVEN);
            totalDiscount = generalDiscountValue;

            discountLabel.setText(getString(R.string.discount) + " (" + AppUtils.currencySymbol + ")");
        }
        else
        {
            // Any other type is a percentage. A value of 10 becomes 0.10000, and the discount is
            // the item total times that: 150 gives 15.00000.
            generalDiscountPercent = generalDiscountValue.divide(hundred,5, RoundingMode.HALF_EVEN);
            totalDiscount = totalItemAmount.multiply(generalDiscountPercent).setScale(5,RoundingMode.HALF_EVEN);

            // The label repeats the stored text as entered, so "10" becomes "(10%)".
            discountLabel.setText(getString(R.string.discount) + " ("+invoiceData.get("inv_DiscountValue").toString()+"%)");
        }

        // The taxable base is cut by the same fraction as the whole invoice. The product has ten
        // decimals (five plus five) and is not rounded, so the stored key_inv_taxable_amount can
        // carry ten places. saveInvoiceHtml parses it as a double when it prints the tax rows.
        BigDecimal totalDiscountForTaxableAmount = totalTaxableAmount.multiply(generalDiscountPercent);
        totalTaxableAmount = totalTaxableAmount.subtract(totalDiscountForTaxableAmount);
        // saveInvoiceHtml reads this key for its tax rows, so it depends on this method having run
        // since the last change.
        invoiceData.put("key_inv_taxable_amount",totalTaxableAmount.toString());

        // Starts the tax sum at 0.00000, so every added line amount keeps five places.
        totalTaxAmount = totalTaxAmount.setScale(5,RoundingMode.HALF_EVEN);
        LinearLayout taxLinearLayout = activity.findViewById(R.id.tax_list_container);
        // Tax row i is found by the tag "taxRow"+i, and its amount label by id 3000+i, both
        // created in onActivityCreated(). So taxes must keep the order the rows were built in, and this method
        // must not run before those rows exist. Each tax is a percentage of the discounted taxable
        // amount: 5 on 90 gives 4.50000.
        for(int i=0;i<taxes.size();i++)
        {
            String tagText = String.format(Locale.getDefault(),"taxRow%d",i);
            String taxPercentTxt = ((HashMap)taxes.get(i)).get("invt_TaxPercent").toString();
            BigDecimal taxPercent = new BigDecimal(taxPercentTxt);
            // Turns the percent into a fraction rounded half-even to five places: 7.5 becomes
            // 0.07500. A fraction needing more places is rounded here.
            BigDecimal taxPercentMultiplier = taxPercent.divide(hundred,5, RoundingMode.HALF_EVEN);
            Logger.log("InvoiceLog","taxPercentMultiplier:"+taxPercentMultiplier.toString());
            BigDecimal taxAmount = totalTaxableAmount.multiply(taxPercentMultiplier).setScale(5,RoundingMode.HALF_EVEN);
            Logger.log("InvoiceLog","taxValueForLine:"+taxAmount.toString());
            totalTaxAmount = totalTaxAmount.add(taxAmount).setScale(5,RoundingMode.HALF_EVEN);
            Logger.log("InvoiceLog","totalTaxApplied:"+totalTaxAmount.toString());
            // findViewWithTag searches the whole container and returns the row whose tag matches
            // this tax's index. The amount label inside that row is then found by its id.
            LinearLayout taxAmountLayout = taxLinearLayout.findViewWithTag(tagText);

            TextView taxAmountLabel = taxAmountLayout.findViewById(3000+i);
            String taxAmountText = AppUtils.formatAmount(taxAmount.doubleValue());
            taxAmountLabel.setText(taxAmountText);
        }

        // A missing shipping key counts as 0.0. An empty string is also stored back as "0", so the
        // BigDecimal below, saveInvoiceHtml and the save button all see a number. Any other
        // non-numeric text makes new BigDecimal throw NumberFormatException.
        String shippingValueTxt = "0.0";
        if(invoiceData.get("inv_ShippingValue")!=null)
        {
            shippingValueTxt = String.valueOf(invoiceData.get("inv_ShippingValue"));
            if(shippingValueTxt.length()==0) {
                invoiceData.put("inv_ShippingValue","0");
                shippingValueTxt="0";
            }
        }
        BigDecimal shippingPrice = new BigDecimal(shippingValueTxt);

        BigDecimal one = new BigDecimal("1.0");
        totalDiscount = totalDiscount.multiply(one);
        totalTaxAmount = totalTaxAmount.multiply(one);

        // The total discount, shown in the discount row.
        String totalDiscountTxt = AppUtils.formatAmount(totalDiscount.doubleValue());

        BigDecimal grandTotal = zero;
        // Each step rounds half-even to two places, so the grand total is a money amount:
        // 150.00000 becomes 150.00, minus 15.00000 gives 135.00, plus 4.50000 gives 139.50, plus
        // shipping of 5 gives 144.50. Half-even rounding sends 0.125 to 0.12 and 0.135 to 0.14.
        grandTotal = grandTotal.add(totalItemAmount).setScale(2,RoundingMode.HALF_EVEN);
        grandTotal = grandTotal.subtract(totalDiscount).setScale(2,RoundingMode.HALF_EVEN);
        grandTotal = grandTotal.add(totalTaxAmount).setScale(2,RoundingMode.HALF_EVEN);
        grandTotal = grandTotal.add(shippingPrice).setScale(2,RoundingMode.HALF_EVEN);

        // The subtotal label shows the item sum before discount, tax and shipping.
        TextView itemSubTotal = activity.findViewById(R.id.sub_total_value);
        itemSubTotal.setText(AppUtils.formatAmount(totalItemAmount.doubleValue()));

        TextView discountValue = activity.findViewById(R.id.discount_value);
        discountValue.setText(totalDiscountTxt);

        TextView shippingValueLabel = activity.findViewById(R.id.shipping_value);
        shippingValueLabel.setText(AppUtils.formatAmount(shippingPrice.doubleValue()));

        TextView grandTotalValue = activity.findViewById(R.id.grand_total_value);
        grandTotalValue.setText(AppUtils.formatAmount(grandTotal.doubleValue()));

        // Paid and due figures are computed only for documentType 1. For other types this method
        // does not set inv_TotalPaid or key_invoice_total_due, and saveInvoiceHtml reads them only
        // for type 1.
        if(documentType==1)
        {
            BigDecimal totalPaid = new BigDecimal("0.0");
            // Sums the pmt_Amount strings exactly. The amount due is the grand total minus that
            // sum, and it goes negative when payments exceed the total: a total of 144.50 with 150
            // paid gives -5.50.
            for (int i = 0; i < payments.size(); i++) {
                String pmtAmountTxt = ((HashMap) payments.get(i)).get("pmt_Amount").toString();
                totalPaid = totalPaid.add(new BigDecimal(pmtAmountTxt));
            }
            BigDecimal totalDue = grandTotal.subtract(totalPaid);

            TextView totalPaidValue = activity.findViewById(R.id.total_paid_value);
            totalPaidValue.setText(AppUtils.formatAmount(totalPaid.doubleValue()));

            invoiceData.put("inv_TotalPaid",totalPaid.toString());
            invoiceData.put("key_invoice_total_due",totalDue.toString());

            TextView invTotalDueValue = activity.findViewById(R.id.invoice_total_due_value);
            invTotalDueValue.setText(AppUtils.formatAmount(totalDue.doubleValue()));
        }

        // inv_SubTotal keeps the five-decimal item sum, while inv_GrandTotal has two places. Both
        // are stored in the invoice row on save.
        invoiceData.put("inv_SubTotal", totalItemAmount.toString());
        invoiceData.put("inv_GrandTotal",grandTotal.toString());
    }

    /**
     * Rebuilds the item card list from scratch, one card per map in items. The first line holds
     * the name and line total; the second holds unit price times quantity and a tax marker. Each
     * card carries the tag itemRow<i> and id 4000+i, and sends clicks to onClick (edit) and long
     * clicks to onLongClick (remove). It must be called again whenever items changes or is
     * reordered, or the tags point at the wrong maps.
     */
    public final void renderItems()
    {
        LinearLayout itemListLayout = activity.findViewById(R.id.item_list_container);
        // Dropping the old cards first keeps one card per item and restarts the tag numbering at
        // 0.
        itemListLayout.removeAllViews();
        for(int i=0;i<items.size();i++)
        {
            String tagText = String.format(Locale.getDefault(),"itemRow%d",i);
            LinearLayout itemCard = new LinearLayout(activity);
            itemCard.setOrientation(LinearLayout.VERTICAL);
            itemCard.setBackgroundResource(R.drawable.card_item);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemCard.setLayoutParams(cardParams);
            // These padding values are raw pixels, not scaled by density.
            itemCard.setPadding(0,14,0,14);
            itemCard.setClickable(true);
            itemCard.setId(4000+i);
            itemCard.setTag(tagText);
            itemCard.setOnClickListener(this);
            itemCard.setOnLongClickListener(this);

            itemListLayout.addView(itemCard);

            LinearLayout line1 = new LinearLayout(activity);
            LinearLayout.LayoutParams line1Params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            line1.setLayoutParams(line1Params);
            line1.setOrientation(LinearLayout.HORIZONTAL);
            itemCard.addView(line1);

            TextView itemNameLabel = new TextView(activity);

            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 0.55f);

            itemNameLabel.setLayoutParams(nameParams);
            itemNameLabel.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
            // item_padding_lr is converted to whole pixels by truncation and used as left and
            // right padding; every label in the card uses the same padding.
            itemNameLabel.setPadding((int)getResources().getDimension(R.dimen.item_padding_lr),0,(int)getResources().getDimension(R.dimen.item_padding_lr),0);
            itemNameLabel.setText((CharSequence)((HashMap)items.get(i)).get("inv_ItemName"));
            itemNameLabel.setTextColor(getResources().getColor(R.color.item_text_color,activity.getTheme()));
            float fontSizePx = getResources().getDimension(R.dimen.item_name_label_font_size);
            // The font dimension comes back in pixels; dividing by density and truncating gives
            // the value passed as sp. Example: 42 px at density 3 gives 14, and 43 px at density 3
            // gives 14.33, cut to 14.
            int fontSize = (int)(fontSizePx / getResources().getDisplayMetrics().density);
            itemNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
            itemNameLabel.setId(5000+i);
            line1.addView(itemNameLabel);

            TextView itemTotalLabel = new TextView(activity);
            LinearLayout.LayoutParams totalParams = new LinearLayout.LayoutParams(
                    0,ViewGroup.LayoutParams.MATCH_PARENT,0.45f
            );
            itemTotalLabel.setLayoutParams(totalParams);

            itemTotalLabel.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
            itemTotalLabel.setPadding((int)getResources().getDimension(R.dimen.item_padding_lr),0,(int)getResources().getDimension(R.dimen.item_padding_lr),0);

            // Uses the same US-format parse as updateTotals, so the card and the subtotal agree.
            // Text that fails to parse is shown as the formatted amount of 0.
            String itemTotalTxt = (String)((HashMap)items.get(i)).get("inv_ItemTotal");
            double itemTotal=0.0;
            try {
                itemTotal = NumberFormat.getInstance(Locale.US).parse(itemTotalTxt).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Logger.log("InvoiceLog","itemTotal: "+itemTotal);
            itemTotalLabel.setText(AppUtils.formatAmount(itemTotal));
            itemTotalLabel.setTextColor(getResources().getColor(R.color.item_text_color,activity.getTheme()));
            itemTotalLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
            itemTotalLabel.setId(6000+i);
            line1.addView(itemTotalLabel);

            ImageView arrowView = new ImageView(activity);
            Resources res = getResources();
            Resources.Theme theme = activity.getTheme(); // theme passed from activity
            Drawable arrowDrawable = ResourcesCompat.getDrawable(res, R.drawable.icon_arrow_right, theme);
            arrowView.setImageDrawable(arrowDrawable);

            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            arrowParams.gravity = Gravity.END|Gravity.CENTER_VERTICAL;

            arrowView.setLayoutParams(arrowParams);
            line1.addView(arrowView);

            LinearLayout line2 = new LinearLayout(activity);
            LinearLayout.LayoutParams line2Params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            line2.setLayoutParams(line2Params);
            line2.setOrientation(LinearLayout.HORIZONTAL);
            itemCard.addView(line2);

            // The unit price is parsed with a US format, so a dot is the decimal separator
            // whatever the device locale. A failed parse leaves 0.
            String unitPriceTxt = (String)((HashMap)items.get(i)).get("inv_ItemPrice");
            double unitPrice = 0.0;
            NumberFormat priceFormat = NumberFormat.getInstance(Locale.US);
            priceFormat.setMaximumFractionDigits(3);
            try {
                unitPrice = priceFormat.parse(unitPriceTxt).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Builds the formatted unit price, then " x ", then the quantity text. Price text
            // "12.5" with quantity "3" gives the formatted 12.5 followed by " x 3".
            String priceQtyText=AppUtils.formatUnitPrice(unitPrice);
            priceQtyText+=" x ";
            String quantityTxt = (String)((HashMap)items.get(i)).get("inv_ItemQuantity");
            // The quantity must be a plain decimal number, or new BigDecimal throws
            // NumberFormatException. Its text keeps its scale: "3" stays "3" and "2.50" stays
            // "2.50".
            BigDecimal quantity = new BigDecimal(quantityTxt);
            quantityTxt = quantity.toString();
            priceQtyText+=quantityTxt;
            Logger.log("InvoiceLog","itemUnitPrice: "+unitPrice);

            TextView priceQtyLabel = new TextView(activity);

            LinearLayout.LayoutParams priceQtyParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 0.55f);

            priceQtyLabel.setLayoutParams(priceQtyParams);
            priceQtyLabel.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
            priceQtyLabel.setPadding((int)getResources().getDimension(R.dimen.item_padding_lr),0,(int)getResources().getDimension(R.dimen.item_padding_lr),0);
            priceQtyLabel.setTextColor(Color.GRAY);
            priceQtyLabel.setText(priceQtyText);
            priceQtyLabel.setId(7000+i);
            line2.addView(priceQtyLabel);

            TextView taxLabel = new TextView(activity);
            LinearLayout.LayoutParams taxParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,0.45f
            );
            taxLabel.setLayoutParams(taxParams);

            taxLabel.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
            taxLabel.setTextColor(Color.argb(255,137,156,117));
            // Only items whose inv_Taxable is "1" show the tax word. Other items get an empty
            // label, so the line layout stays the same.
            if(((String)((HashMap)items.get(i)).get("inv_Taxable")).toString().equals("1"))
                taxLabel.setText(R.string.tax);
            else taxLabel.setText("");
            taxLabel.setPadding((int)getResources().getDimension(R.dimen.item_padding_lr),0,(int)getResources().getDimension(R.dimen.item_padding_lr),0);
            taxLabel.setId(8000+i);
            line2.addView(taxLabel);

            // invisible arrow keeps the second line aligned with the first
            ImageView hiddenArrow = new ImageView(activity);
            Drawable hiddenArrowDrawable = ResourcesCompat.getDrawable(res, R.drawable.icon_arrow_right, activity.getTheme());
            hiddenArrow.setImageDrawable(hiddenArrowDrawable);
            LinearLayout.LayoutParams hiddenArrowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            hiddenArrowParams.gravity = Gravity.END|Gravity.CENTER_VERTICAL;

            hiddenArrow.setLayoutParams(hiddenArrowParams);
            hiddenArrow.setVisibility(View.INVISIBLE);
            line2.addView(hiddenArrow);

            ((HashMap)items.get(i)).put("row_index", Integer.toString(i));
        }

        Logger.log("InvoiceLog",items.toString());
    }

    /**
     * Fills the theme's HTML template asset with this document's data and writes it to
     * InvoiceUtils.getInvoiceFile, returning true on success. ROW_ markers are replaced with
     * values, and BLOCK_ start/end pairs are cut out when their data is empty. Totals come from
     * the keys updateTotals wrote, so that method must have run first. It returns false without
     * writing when the number is empty, and false when the file cannot be written.
     */
    public final boolean saveInvoiceHtml()
    {
        // A missing or empty number stops here. The progress bar started by the pdf, share, print
        // or mail buttons is hidden, and a toast says the number is required.
        if(invoiceData.get("inv_Number")==null || invoiceData.get("inv_Number").toString().length()==0)
        {
            ProgressBar progressBar = activity.findViewById(R.id.progressbar);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(activity, getString(R.string.invoice_number_required), Toast.LENGTH_LONG).show();

            return false;
        }

        // Works on a copy, so the array keys added below do not enter invoiceData, which
        // onBackPressed compares with its baseline. The three lists are put in by reference, not
        // copied.
        HashMap transactionDict = new HashMap(invoiceData);
        transactionDict.put("key_inv_item_array", items);
        transactionDict.put("key_inv_tax_array", taxes);
        transactionDict.put("key_inv_payment_array", payments);

        // get markup
        // inv_Theme is an Integer when taken from the settings default and a String when read from
        // a saved row, so it goes through toString. Asset names start at one: theme 0 reads
        // index1.html and, further down, style1.css.
        int theme = Integer.parseInt(transactionDict.get("inv_Theme").toString());
        // themes 1 and 8 have one item column less
        int colSpan;
        if (theme == 1 || theme == 8)
            colSpan = 2;
        else
            colSpan = 3;
        Logger.log("InvoiceLog","Theme: "+theme);
        String strHtml;
        try {
            strHtml = InvoiceUtils.readAsset(activity, "index" + (theme + 1) + ".html");
        } catch (IOException e) {
            Logger.log("InvoiceLog","Exception: "+e.toString());
            strHtml = "";
        }

        // Falls back to the English words when the settings query yields no row; otherwise the
        // settings title for the document type is used.
        String transTitle = documentType == 1 ? "Invoice" : "Estimate";
        Cursor titleCursor = InvoiceDatabaseHelper.getInstance(activity).database.rawQuery("SELECT set_InvTitle,set_EstTitle FROM settings", null);
        if (titleCursor != null) {
            while (titleCursor.moveToNext()) {
                try {
                    transTitle = documentType == 1 ? titleCursor.getString(titleCursor.getColumnIndex("set_InvTitle"))
                            : titleCursor.getString(titleCursor.getColumnIndex("set_EstTitle"));
                } finally {
                    titleCursor.close();
                }
            }
        }
        // String.replace swaps every occurrence of a marker, so a marker may appear more than once
        // in a template.
        strHtml = strHtml.replace("<ROW_TRANS_TYPE_VALUE>", transTitle)
                .replace("<ROW_INVOICE_NUMBER_VALUE>", transactionDict.get("inv_Number").toString());

        // each optional block is either filled in or removed from the template
        String poNumber = AppUtils.toSafeString(transactionDict.get("inv_PONumber"));
        // Each optional field below follows this pattern: a non-empty value fills the ROW_ marker,
        // and an empty one removes the whole BLOCK_ section, so no empty label is left on the
        // page.
        if (poNumber.length() > 0)
            strHtml = strHtml.replace("<ROW_PO_NUMBER_VALUE>", poNumber);
        else
            strHtml = InvoiceUtils.replaceBlock("<BLOCK_PO_NUMBER_START>", "<BLOCK_PO_NUMBER_END>", strHtml, "");

        // Line breaks become <br /> so that multi-line notes keep their lines in HTML.
        String notes = AppUtils.toSafeString(transactionDict.get("inv_Notes")).replace("\n", "<br />");
        if (notes.length() > 0)
            strHtml = strHtml.replace("<ROW_INVOICE_NOTES_VALUE>", notes);
        else
            strHtml = InvoiceUtils.replaceBlock("<BLOCK_INVOICE_NOTES_START>", "<BLOCK_INVOICE_NOTES_END>", strHtml, "");

        // With no client id, the else branch removes all three client blocks together. Otherwise
        // the client row is read, and the name, email and joined address each fill or drop their
        // own block.
        String clientId = AppUtils.toSafeString(transactionDict.get("inv_ClientID"));
        if (clientId.length() > 0)
        {
            HashMap clientMap = new HashMap();
            Cursor clientCursor = InvoiceDatabaseHelper.getInstance(activity).database.rawQuery("SELECT * FROM clients WHERE client_ID=?", new String[]{clientId});
            if (clientCursor != null) {
                while (clientCursor.moveToNext()) {
                    try {
                        clientMap.put("client_Name", clientCursor.getString(clientCursor.getColumnIndex("client_Name")));
                        clientMap.put("client_Email", clientCursor.getString(clientCursor.getColumnIndex("client_Email")));
                        clientMap.put("client_Phone", clientCursor.getString(clientCursor.getColumnIndex("client_Phone")));
                        clientMap.put("client_Addr1", clientCursor.getString(clientCursor.getColumnIndex("client_Addr1")));
                        clientMap.put("client_Addr2", clientCursor.getString(clientCursor.getColumnIndex("client_Addr2")));
                        clientMap.put("client_Addr3", clientCursor.getString(clientCursor.getColumnIndex("client_Addr3")));
                    } finally {
                        clientCursor.close();
                    }
                }
                clientCursor.close();
            }
            String clientName = AppUtils.toSafeString(clientMap.get("client_Name"));
            String clientEmail = AppUtils.toSafeString(clientMap.get("client_Email"));
            // joinAddress receives the three address lines after toSafeString; an empty result
            // drops the address block.
            String clientAddress = InvoiceUtils.joinAddress(AppUtils.toSafeString(clientMap.get("client_Addr1")),
                    AppUtils.toSafeString(clientMap.get("client_Addr2")), AppUtils.toSafeString(clientMap.get("client_Addr3")));
            if (clientName.length() > 0)
                strHtml = strHtml.replace("<ROW_CLIENT_NAME_VALUE>", clientName);
            else
                strHtml = InvoiceUtils.replaceBlock("<BLOCK_CLIENT_NAME_START>", "<BLOCK_CLIENT_NAME_END>", strHtml, "");
            if (clientEmail.length() > 0)
                strHtml = strHtml.replace("<ROW_CLIENT_EMAIL_VALUE>", clientEmail);
            else
                strHtml = InvoiceUtils.replaceBlock("<BLOCK_CLIENT_EMAIL_START>", "<BLOCK_CLIENT_EMAIL_END>", strHtml, "");
            if (clientAddress.length() > 0)
                strHtml = strHtml.replace("<ROW_CLIENT_ADDRESS_VALUE>", clientAddress);
            else
                strHtml = InvoiceUtils.replaceBlock("<BLOCK_CLIENT_ADDRESS_START>", "<BLOCK_CLIENT_ADDRESS_END>", strHtml, "");
        }
        else
        {
            strHtml = InvoiceUtils.replaceBlock("<BLOCK_CLIENT_ADDRESS_START>", "<BLOCK_CLIENT_ADDRESS_END>",
                    InvoiceUtils.replaceBlock("<BLOCK_CLIENT_EMAIL_START>", "<BLOCK_CLIENT_EMAIL_END>",
                    InvoiceUtils.replaceBlock("<BLOCK_CLIENT_NAME_START>", "<BLOCK_CLIENT_NAME_END>", strHtml, ""), ""), "");
        }

        // inv_Date must be a Date. The due-date block stays only when inv_DueDate is set, and the
        // issue-date marker is replaced in either case.
        String invoiceDate = AppUtils.formatDisplayDate((Date) transactionDict.get("inv_Date"));
        strHtml = (transactionDict.get("inv_DueDate") != null
                ? strHtml.replace("<ROW_INV_DUE_DATE_VALUE>", AppUtils.formatDisplayDate((Date) transactionDict.get("inv_DueDate")))
                : InvoiceUtils.replaceBlock("<BLOCK_INV_DUE_DATE_START>", "<BLOCK_INV_DUE_DATE_END>", strHtml, ""))
                .replace("<ROW_INV_DATE_VALUE>", invoiceDate);

        ArrayList itemList = (ArrayList) transactionDict.get("key_inv_item_array");
        // The item row template is taken out before any item markers are filled, so each item
        // starts from the raw template. Without discounts, the discount cell is removed from this
        // copy as well as the header from the page.
        String itemTemplate = InvoiceUtils.extractBlock("<BLOCK_ITEM_TEMPLATE_START>", "<BLOCK_ITEM_TEMPLATE_END>", strHtml);
        String colSpanValue = Integer.toString(colSpan);
        // One item with a discount above zero adds the discount column to every row. colSpan goes
        // up by one (for theme 1, 2 becomes 3), and the discount header and cells stay.
        // inv_ItemDiscount must be present and numeric for every item.
        boolean hasItemDiscount = false;
        for (int i = 0; i < itemList.size(); i++)
        {
            if (Double.parseDouble(((HashMap) itemList.get(i)).get("inv_ItemDiscount").toString()) > 0.0)
            {
                colSpanValue = Integer.toString(colSpan + 1);
                hasItemDiscount = true;
                break;
            }
        }
        if (!hasItemDiscount)
        {
            strHtml = InvoiceUtils.replaceBlock("<BLOCK_ITEM_DISCOUNT_HEAD_START>", "<BLOCK_ITEM_DISCOUNT_HEAD_END>", strHtml, "");
            itemTemplate = InvoiceUtils.replaceBlock("<BLOCK_ITEM_DISCOUNT_BODY_START>", "<BLOCK_ITEM_DISCOUNT_BODY_END>", itemTemplate, "");
        }
        // With items, each one is rendered from the template and the joined rows replace the
        // template block; with none, the block is removed.
        if (itemList.size() > 0)
        {
            String itemRows = "";
            int sequence = 0;
            while (sequence < itemList.size())
            {
                HashMap itemMap = (HashMap) itemList.get(sequence);
                String itemName = itemMap.get("inv_ItemName").toString();
                String itemDesc = AppUtils.toSafeString(itemMap.get("inv_ItemDesc"));
                double itemPrice = Double.parseDouble(itemMap.get("inv_ItemPrice").toString());
                String itemQty = itemMap.get("inv_ItemQuantity").toString();
                double itemDiscount = Double.parseDouble(itemMap.get("inv_ItemDiscount").toString());
                // An inv_ItemDiscountType of 2 means a percentage per unit; any other value means
                // a fixed amount.
                int itemDiscountType = Integer.parseInt(itemMap.get("inv_ItemDiscountType").toString());
                double itemTotal = Double.parseDouble(itemMap.get("inv_ItemTotal").toString());
                String discountText;
                if (itemDiscountType == 2)
                {
                    // A percentage discount is quantity × percent/100 × unit price. Example:
                    // quantity 3 with 10% off a price of 20 gives 6.00, shown above "(10.0%)"
                    // because Double renders 10 as 10.0.
                    String discountAmount = AppUtils.formatAmount(Double.parseDouble(itemQty) * (itemDiscount / 100.0 * itemPrice));
                    String discountPercent = "(" + itemDiscount + "%)";
                    discountText = discountAmount + "<br />" + discountPercent;
                }
                else
                {
                    discountText = AppUtils.formatAmount(itemDiscount);
                }
                // A zero discount shows as a dash, whatever its type.
                if (itemDiscount == 0.0)
                    discountText = "-";
                // Incremented before use, so the first row is numbered 1.
                sequence++;
                itemRows = itemRows + itemTemplate.replace("<ROW_ITEM_SEQUENCE_VALUE>", String.format(Locale.getDefault(), "%d", sequence))
                        .replace("<ROW_ITEM_NAME_VALUE>", itemName).replace("<ROW_ITEM_DESCRIPTION_VALUE>", itemDesc)
                        .replace("<ROW_ITEM_DISC_VALUE>", discountText)
                        .replace("<ROW_ITEM_PRICE_VALUE>", AppUtils.formatUnitPrice(itemPrice))
                        .replace("<ROW_ITEM_QTY_VALUE>", itemQty)
                        .replace("<ROW_ITEM_TOTAL_VALUE>", AppUtils.formatAmount(itemTotal));
            }
            strHtml = InvoiceUtils.replaceBlock("<BLOCK_ITEM_TEMPLATE_START>", "<BLOCK_ITEM_TEMPLATE_END>", strHtml, itemRows);
        }
        else
        {
            strHtml = InvoiceUtils.replaceBlock("<BLOCK_ITEM_TEMPLATE_START>", "<BLOCK_ITEM_TEMPLATE_END>", strHtml, "");
        }

        // Both totals are parsed from the strings updateTotals stored; a missing key throws here.
        strHtml = strHtml
                .replace("<ROW_SUBTOTAL_VALUE>", AppUtils.formatAmount(Double.parseDouble(transactionDict.get("inv_SubTotal").toString())))
                .replace("<ROW_GRANDTOTAL_VALUE>", AppUtils.formatAmount(Double.parseDouble(transactionDict.get("inv_GrandTotal").toString())));

        double subTotal = Double.parseDouble(transactionDict.get("inv_SubTotal").toString());
        double generalDiscount = Double.parseDouble(AppUtils.toSafeString(transactionDict.get("inv_DiscountValue")));
        int generalDiscountType = Integer.parseInt(transactionDict.get("inv_DiscountType").toString());
        // For the general discount, type 2 prints the percentage of the subtotal: 10 on 150 gives
        // 15.00 under "Discount (10.0%)". Any other type prints the fixed amount under "Discount".
        // Marker names must match the template text exactly.
        if (generalDiscount > 0.0)
        {
            String discountValue;
            String discountHead;
            if (generalDiscountType == 2)
            {
                discountValue = AppUtils.formatAmount(generalDiscount / 100.0 * subTotal);
                discountHead = "Discount (" + generalDiscount + "%)";
            }
            else
            {
                discountValue = AppUtils.formatAmount(generalDiscount);
                discountHead = "Discount";
            }
            strHtml = strHtml.replace("<ROW_GENRAL_DISCOUNT_HEAD>", discountHead).replace("<ROW_GENRAL_DISCOUNT_VALUE>", discountValue);
        }
        else
        {
            strHtml = InvoiceUtils.replaceBlock("<BLOCK_GENERAL_DISCOUNT_START>", "<BLOCK_GENERAL_DISCOUNT_END>", strHtml, "");
        }

        ArrayList taxList = (ArrayList) transactionDict.get("key_inv_tax_array");
        String taxTemplate = InvoiceUtils.extractBlock("<BLOCK_TAX_TEMPLATE_START>", "<BLOCK_TAX_TEMPLATE_END>", strHtml);
        // Only taxes above zero percent get a row, so the 0% entries added for active taxes in onActivityCreated()
        // stay off the page. The amount is taken from key_inv_taxable_amount, the discounted
        // taxable base. If every tax is zero, the tax block is replaced with nothing.
        if (taxList.size() > 0)
        {
            // key_inv_taxable_amount is the discounted taxable base written by updateTotals. Each
            // printed amount is percent/100 times that base, so 5% of 90 gives 4.50.
            double taxableAmount = Double.parseDouble(transactionDict.get("key_inv_taxable_amount").toString());
            String taxRows = "";
            for (int i = 0; i < taxList.size(); i++)
            {
                HashMap taxMap = (HashMap) taxList.get(i);
                double taxPercent = Double.parseDouble(taxMap.get("invt_TaxPercent").toString());
                if (taxPercent > 0.0)
                {
                    String taxName = taxMap.get("invt_TaxName").toString();
                    String taxPercentText = " (" + taxPercent + "%)";
                    taxRows = taxRows + taxTemplate.replace("<ROW_GENRAL_TAX_HEAD>", taxName + taxPercentText)
                            .replace("<ROW_GENRAL_TAX_VALUE>", AppUtils.formatAmount(taxPercent / 100.0 * taxableAmount));
                }
            }
            // The rows built above replace the whole tax template block; an empty string removes
            // it.
            strHtml = InvoiceUtils.replaceBlock("<BLOCK_TAX_TEMPLATE_START>", "<BLOCK_TAX_TEMPLATE_END>", strHtml, taxRows);
        }
        else
        {
            strHtml = InvoiceUtils.replaceBlock("<BLOCK_TAX_TEMPLATE_START>", "<BLOCK_TAX_TEMPLATE_END>", strHtml, "");
        }

        // A shipping value of zero or less removes the shipping block. The value must parse as a
        // double.
        double shippingValue = Double.parseDouble(AppUtils.toSafeString(transactionDict.get("inv_ShippingValue")));
        if (shippingValue > 0.0)
            strHtml = strHtml.replace("<ROW_SHIPPING_VALUE>", AppUtils.formatAmount(shippingValue));
        else
            strHtml = InvoiceUtils.replaceBlock("<BLOCK_SHIPPING_START>", "<BLOCK_SHIPPING_END>", strHtml, "");

        // Invoices fill the paid and due markers from the keys updateTotals wrote, and other types
        // lose both blocks. The column span marker is filled afterwards for every type, using the
        // width found for the item table.
        strHtml = (documentType == 1
                ? strHtml.replace("<ROW_TOTAL_PAID_VALUE>",
                AppUtils.formatAmount(Double.parseDouble(transactionDict.get("inv_TotalPaid").toString())))
                .replace("<ROW_TOTAL_DUE_VALUE>",
                AppUtils.formatAmount(Double.parseDouble(transactionDict.get("key_invoice_total_due").toString())))
                : InvoiceUtils.replaceBlock("<BLOCK_AMOUNT_DUE_START>", "<BLOCK_AMOUNT_DUE_END>",
                InvoiceUtils.replaceBlock("<BLOCK_AMOUNT_PAID_START>", "<BLOCK_AMOUNT_PAID_END>", strHtml, ""), ""))
                .replace("<ROW_ITEM_COLSPAN_VALUE>", colSpanValue);

        // Without inv_CompanyID, the business with id 1 is used.
        Object companyIdValue = transactionDict.get("inv_CompanyID");
        String businessId = companyIdValue != null ? companyIdValue.toString() : "1";
        HashMap businessMap = new HashMap();
        // A business row with this id must exist and each selected column must be non-null,
        // because every value below is read with toString().
        Cursor businessCursor = InvoiceDatabaseHelper.getInstance(activity).database
                .rawQuery("SELECT bus_CompanyName,bus_Name,bus_Phone,bus_Email,bus_Addr1,bus_Addr2,bus_Addr3,bus_Logo,bus_Number FROM business WHERE bus_ID=?",
                new String[]{businessId});
        if (businessCursor != null)
        {
            // Only the first matching row is read.
            businessCursor.moveToFirst();
            if (!businessCursor.isAfterLast())
            {
                businessMap.put("bus_CompanyName", businessCursor.getString(businessCursor.getColumnIndex("bus_CompanyName")));
                businessMap.put("bus_Name", businessCursor.getString(businessCursor.getColumnIndex("bus_Name")));
                businessMap.put("bus_Phone", businessCursor.getString(businessCursor.getColumnIndex("bus_Phone")));
                businessMap.put("bus_Email", businessCursor.getString(businessCursor.getColumnIndex("bus_Email")));
                businessMap.put("bus_Addr1", businessCursor.getString(businessCursor.getColumnIndex("bus_Addr1")));
                businessMap.put("bus_Addr2", businessCursor.getString(businessCursor.getColumnIndex("bus_Addr2")));
                businessMap.put("bus_Addr3", businessCursor.getString(businessCursor.getColumnIndex("bus_Addr3")));
                businessMap.put("bus_Logo", businessCursor.getString(businessCursor.getColumnIndex("bus_Logo")));
                businessMap.put("bus_Number", businessCursor.getString(businessCursor.getColumnIndex("bus_Number")));
            }
            businessCursor.close();
        }
        String companyName = businessMap.get("bus_CompanyName").toString();
        String companyEmail = businessMap.get("bus_Email").toString();
        String companyPhone = businessMap.get("bus_Phone").toString();
        String companyAddress = InvoiceUtils.joinAddress(businessMap.get("bus_Addr1").toString(), businessMap.get("bus_Addr2").toString(),
                businessMap.get("bus_Addr3").toString());
        String businessNumber = businessMap.get("bus_Number").toString();
        if (businessNumber.length() > 0)
            strHtml = strHtml.replace("<ROW_BUSINESS_NUMBER_VALUE>", businessNumber);
        else
            strHtml = InvoiceUtils.replaceBlock("<BLOCK_BUSINESS_NUMBER_START>", "<BLOCK_BUSINESS_NUMBER_END>", strHtml, "");
        if (companyPhone.length() > 0)
            strHtml = strHtml.replace("<ROW_COMPANY_PHONE_VALUE>", companyPhone);
        else
            strHtml = InvoiceUtils.replaceBlock("<BLOCK_COMPANY_PHONE_START>", "<BLOCK_COMPANY_PHONE_END>", strHtml, "");
        // The address fills or drops its block, while the name and email are replaced
        // unconditionally, empty or not.
        strHtml = (companyAddress.length() > 0 ? strHtml.replace("<ROW_COMPANY_ADDRESS_VALUE>", companyAddress)
                : InvoiceUtils.replaceBlock("<BLOCK_COMPANY_ADDRESS_START>", "<BLOCK_COMPANY_ADDRESS_END>", strHtml, ""))
                .replace("<ROW_COMPANY_NAME_VALUE>", companyName).replace("<ROW_COMPANY_EMAIL_VALUE>", companyEmail);
        String companyLogo = businessMap.get("bus_Logo").toString();
        // The logo is stored as base64 text and embedded as a PNG data URI, so the HTML file needs
        // no separate image file. The signature below is handled the same way.
        if (companyLogo.length() > 0)
            strHtml = strHtml.replace("<ROW_COMPANY_LOGO_VALUE>", "data:image/png;base64,".concat(companyLogo));
        else
            strHtml = InvoiceUtils.replaceBlock("<BLOCK_COMPANY_LOGO_START>", "<BLOCK_COMPANY_LOGO_END>", strHtml, "");

        String signature = AppUtils.toSafeString(transactionDict.get("key_inv_signature_base64"));
        strHtml = signature.length() > 0
                ? strHtml.replace("<ROW_INVOICE_SIGN_VALUE>", "data:image/png;base64,".concat(signature))
                : InvoiceUtils.replaceBlock("<BLOCK_INVOICE_SIGN_START>", "<BLOCK_INVOICE_SIGN_END>", strHtml, "");

        // inline the theme's stylesheet
        try {
            // Replaces the template's style block with the theme's stylesheet. If the asset cannot
            // be read, the template's own style block stays.
            strHtml = InvoiceUtils.replaceBlock("<style>", "</style>", strHtml,
                    "<style>" + InvoiceUtils.readAsset(activity, "style" + (theme + 1) + ".css") + "</style>");
        } catch (IOException e) {
            Logger.log("InvoiceLog","Exception: "+e.toString());
        }

        try {
            // FileOutputStream without the append flag truncates the file, so each call overwrites
            // the previous output at the same path.
            FileOutputStream htmlOut = new FileOutputStream(InvoiceUtils.getInvoiceFile(this.activity));
            try {
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                htmlOut.write(strHtml.getBytes());
            } finally {
                htmlOut.close();
            }
        } catch (IOException e) {
            // A write failure returns false, so callers skip the preview.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true to let back navigation proceed and false to keep this screen. After a save, or
     * before the baselines exist, it allows leaving at once. Otherwise it compares the live data
     * with the baselines, and on the first difference it shows the exit dialog and returns false.
     */
    @Override
    public final boolean onBackPressed()
    {
        // The soft keyboard is closed whichever way the method returns.
        AppUtils.hideKeyboard(activity);
        if(!saved)
        {
            if (initialInvoiceData != null && invoiceData != null)
            {
                boolean dataChanged = false;
                // HashMap.equals compares keys and values, so any edited, added or removed key
                // counts as a change, including totals that updateTotals rewrote with different
                // values.
                if (!initialInvoiceData.equals(invoiceData))
                {
                    dataChanged = true;
                    Logger.log("InvoiceLog", "Dict Changed");
                }
                // Each later check runs only while no change has been found, so the comparisons
                // stop at the first difference.
                if (!dataChanged)
                {
                    if (!initialItems.equals(items))
                    {
                        dataChanged = true;
                    }
                }
                if (!dataChanged)
                {
                    if (!initialPayments.equals(payments))
                    {
                        dataChanged = true;
                        Logger.log("InvoiceLog", "Pmt Arr Changed");
                        Logger.log("InvoiceLog", payments.toString());
                        Logger.log("InvoiceLog", initialPayments.toString());
                    }
                }
                if (!dataChanged)
                {
                    if (!initialTaxes.equals(taxes))
                    {
                        dataChanged = true;
                        Logger.log("InvoiceLog", "Tax Arr Changed");
                    }
                }
                if (dataChanged)
                {
                    Logger.log("InvoiceLog", "Changes Made");
                    final Dialog dialog = new Dialog(requireContext());
                    dialog.setContentView(R.layout.dialog_ask_exit);
                    Button btnYes = dialog.findViewById(R.id.yes);
                    Button btnNo = dialog.findViewById(R.id.no);
                    // The yes button gets a listener built from the dialog alone, and the no
                    // button one built from this fragment and the dialog. Leaving or staying
                    // happens in those listeners, not here.
                    btnYes.setOnClickListener(new DialogDismissListener(dialog));
                    btnNo.setOnClickListener(new ExitConfirmListener(this,dialog));
                    dialog.show();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Uses the document number as the file name when there is one, so "INV-7" gives "INV-7.pdf".
     * An empty number gives "Invoice.pdf" for documentType 1 and "Estimate.pdf" otherwise.
     */
    public final String getPdfFileName()
    {
        String invoiceNumber = AppUtils.toSafeString(invoiceData.get("inv_Number"));
        if(invoiceNumber.length()>0)
        {
            return invoiceNumber.concat(".pdf");
        }
        return (documentType == 1)?"Invoice.pdf":"Estimate.pdf";
    }

    /**
     * Writes the HTML file first, and opens the print screen only if that succeeded. The screen
     * gets the document type and number, with this fragment set as target under request code 1, so
     * a result can come back through onActivityResult.
     */
    public final void openPreview()
    {
        if(saveInvoiceHtml())
        {
            InvoicePrintFragment fragment = new InvoicePrintFragment();
            fragment.printMode = documentType;
            fragment.content = invoiceData.get("inv_Number").toString();
            String clientId = AppUtils.toSafeString(invoiceData.get("inv_ClientID"));
            if(clientId.length()>0)
            {
                HashMap clientMap = AppUtils.getClient(activity,clientId);
                String clientName = AppUtils.toSafeString(clientMap.get("client_Name"));
                String clientEmail = AppUtils.toSafeString(clientMap.get("client_Email"));
            }

            Bundle args = new Bundle();
            args.putString("fragment_tag","invoice_preview_tag");
            fragment.setArguments(args);
            fragment.setTargetFragment(this, 1);

            // The parent must be a ContainerFragment. Every screen this fragment opens is pushed
            // through it with showFragment(fragment, true).
            ContainerFragment containerFragment = (ContainerFragment)getParentFragment();
            containerFragment.showFragment(fragment,true);
        }
    }

    /**
     * Writes the HTML file and loads it into the hidden WebView, with a PrintPageClient attached
     * for the page load. The button that called this has already set pendingAction. If the file is
     * missing afterwards, only a log line is written.
     */
    public final void showPreview()
    {
        if(saveInvoiceHtml())
        {
            File invoiceFile = InvoiceUtils.getInvoiceFile(activity);

            if(invoiceFile.exists())
            {
                Logger.log("InvoiceLog","File Exists");
                previewWebView.getSettings().setAllowFileAccess(true);
                previewWebView.loadUrl("file:///" + invoiceFile.getAbsolutePath());
                previewWebView.setWebViewClient(new PrintPageClient(0, this));
                return;
            }
            Logger.log("InvoiceLog","File Does Not Exists: "+invoiceFile.getAbsolutePath());
        }
    }

    /**
     * Only the id is stored, and the name is just logged. The client name label is refreshed from
     * the client table the next time onActivityCreated runs.
     */
    public final void setClient(String clientId,String clientName)
    {
        Logger.log("InvoiceLog","Client ID: "+clientId+", Client Name: "+clientName);
        invoiceData.put("inv_ClientID",clientId);
    }

    /**
     * Shows inv_Date as the day, the abbreviated month name in the device language, and a
     * four-digit year. inv_Date must hold a Date.
     */
    public final void updateDateView()
    {
        TextView dateLabel = activity.findViewById(R.id.date_value);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        dateLabel.setText(dateFormat.format((Date) invoiceData.get("inv_Date")));
    }

    /**
     * An explicit due date wins. Without one, inv_DueDateType picks a label from
     * payment_duration_all: 0 shows entry 1, -1 shows entry 0, and any other value leaves the
     * label as it was.
     */
    public final void updateDueDateView()
    {
        if(invoiceData.get("inv_DueDate")!=null) {
            TextView dueDateLabel = activity.findViewById(R.id.due_date_value);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            dueDateLabel.setText(dateFormat.format((Date) invoiceData.get("inv_DueDate")));
        }
        else if(invoiceData.get("inv_DueDateType")!=null){
            int dueTerms = Integer.parseInt(invoiceData.get("inv_DueDateType").toString());
            String[] dueTermNames = getResources().getStringArray(R.array.payment_duration_all);
            if(dueTerms==0)
            {
                TextView dueDateLabel = activity.findViewById(R.id.due_date_value);
                dueDateLabel.setText(dueTermNames[1]);
            }
            else if(dueTerms==-1)
            {
                TextView dueDateLabel = activity.findViewById(R.id.due_date_value);
                dueDateLabel.setText(dueTermNames[0]);
            }
        }
    }

    /**
     * Shows the progress bar before an export; saveInvoiceHtml hides it again when the number is
     * missing.
     */
    public final void showProgress()
    {
        ProgressBar progressBar = activity.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * One click handler for everything this screen wires up. Tagged rows (taxRow, itemRow) are
     * checked first, then the view id. The checks are independent ifs, so a view that matches none
     * of them does nothing.
     */
    @Override
    public void onClick(View v)
    {
        Object tag = v.getTag();
        int id = v.getId();
        Logger.log("InvoiceLog",items.toString());
        if(tag!=null) {
            String tagText = tag.toString();
            if(tagText.startsWith("taxRow")) {
                Logger.log("InvoiceLog", "Tax Row Clicked");
                // The row index comes from the tag: "taxRow2" gives 2, i.e. taxes.get(2). The tax
                // editor receives that live map, so its changes apply to taxes directly.
                int index = Integer.parseInt(tagText.replace("taxRow", ""));

                TaxEditFragment fragment = new TaxEditFragment();
                fragment.taxData = (HashMap) taxes.get(index);

                Bundle args = new Bundle();
                args.putString("fragment_tag","add_invoice_tax_tag");
                fragment.setArguments(args);

                ContainerFragment containerFragment = (ContainerFragment)getParentFragment();

                containerFragment.showFragment(fragment,true);
            }
            if(tagText.startsWith("itemRow")) {
                // "itemRow4" gives index 4. The editor gets the live item map and its index with
                // saveToItems false. The add buttons below instead pass no row, index -1 and
                // saveToItems true.
                int index = Integer.parseInt(tagText.replace("itemRow", ""));

                AddInvoiceItemFragment fragment = new AddInvoiceItemFragment();
                fragment.saveToItems = false;
                fragment.rowIndex = index;
                fragment.rowData = (HashMap) items.get(index);
                fragment.isEditing = true;

                Bundle args = new Bundle();
                args.putString("fragment_tag","add_invoice_item_tag");
                fragment.setArguments(args);

                ContainerFragment containerFragment = (ContainerFragment)getParentFragment();

                containerFragment.showFragment(fragment,true);
            }
        }

        if(id == R.id.date_layout) {
            // The picker opens on the current inv_Date. The chosen date goes to DateSetListener
            // with mode 1, not to this fragment's onDateSet.
            calendar.setTime((Date)invoiceData.get("inv_Date"));
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    activity, new DateSetListener(1,this), calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }

        if(id == R.id.client_layout) {
            Logger.log("InvoiceLog","Select Client Row Clicked");
            ClientListFragment fragment = new ClientListFragment();

            Bundle args = new Bundle();
            args.putString("fragment_tag","client_selector_tag");
            fragment.setArguments(args);

            // ownerId 1 is passed to the client list.
            fragment.ownerId = 1;

            ContainerFragment containerFragment = (ContainerFragment)getParentFragment();

            containerFragment.showFragment(fragment,true);
        }
        // add_item_button and plus open the same empty item editor.
        if(id == R.id.add_item_button )
        {
            AddInvoiceItemFragment fragment = new AddInvoiceItemFragment();
            fragment.saveToItems = true;
            fragment.rowIndex = -1;
            fragment.rowData = null;
            fragment.isEditing = false;

            Bundle args = new Bundle();
            args.putString("fragment_tag","add_invoice_item_tag");
            fragment.setArguments(args);

            ContainerFragment containerFragment = (ContainerFragment)getParentFragment();

            containerFragment.showFragment(fragment,true);
        }
        if(id == R.id.plus)
        {
            AddInvoiceItemFragment fragment = new AddInvoiceItemFragment();
            fragment.saveToItems = true;
            fragment.rowIndex = -1;
            fragment.rowData = null;
            fragment.isEditing = false;

            Bundle args = new Bundle();
            args.putString("fragment_tag","add_invoice_item_tag");
            fragment.setArguments(args);

            ContainerFragment containerFragment = (ContainerFragment)getParentFragment();

            containerFragment.showFragment(fragment,true);
        }
        if(id == R.id.search_item_button)
        {
            ItemListFragment fragment = new ItemListFragment();

            Bundle args = new Bundle();
            args.putString("fragment_tag","item_selector_tag");
            fragment.setArguments(args);

            // callerType 2 is passed to the item list.
            fragment.callerType = 2;

            ContainerFragment containerFragment = (ContainerFragment)getParentFragment();

            containerFragment.showFragment(fragment,true);
        }
        if(id == R.id.discount_layout)
        {
            DiscountFragment fragment = new DiscountFragment();

            Bundle args = new Bundle();
            args.putString("fragment_tag","add_invoice_discount_tag");
            fragment.setArguments(args);

            // The discount screen receives copies of the current type and value as primitives, not
            // the map, so it cannot change invoiceData through these fields.
            fragment.discountType = Integer.parseInt(invoiceData.get("inv_DiscountType").toString());
            fragment.discountValue = Double.parseDouble(invoiceData.get("inv_DiscountValue").toString());

            ContainerFragment containerFragment = (ContainerFragment)getParentFragment();

            containerFragment.showFragment(fragment,true);
        }
        // Shipping is entered in a dialog. The field starts with the current value and takes
        // decimal numbers through AmountInputFilter, and the OK button hands the field to
        // ValueDialogClickListener with mode 1.
        if(id == R.id.shipping_layout)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final EditText shippingEditText = new EditText(activity);
            shippingEditText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            String shippingValue = "";

            if(invoiceData.get("inv_ShippingValue")!=null)
            {
                shippingValue = invoiceData.get("inv_ShippingValue").toString();
            }

            shippingEditText.setText(shippingValue);
            InputFilter filter = new AmountInputFilter();
            InputFilter[] filters = new InputFilter[1];
            filters[0] = filter;
            shippingEditText.setFilters(filters);

            builder.setMessage("Please add your shipping cost amount hear");
            builder.setIcon(R.drawable.icon_shipping);
            builder.setTitle(getString(R.string.add_shipping));
            builder.setView(shippingEditText);
            shippingEditText.setSelectAllOnFocus(true);
            builder.setPositiveButton(getString(R.string.ok), new ValueDialogClickListener(this,1,shippingEditText));
            builder.setNegativeButton(getString(R.string.cancel),new DialogCancelOrDismissListener(2));
            builder.show();
        }
        if(id == R.id.total_paid_layout)
        {
            // With no payments yet, the entry screen opens directly, prefilled with the grand
            // total. Otherwise the list opens with the live payments and removedPayments lists, so
            // removals recorded there are deleted on save.
            if(payments.size() == 0)
            {
                PaymentEntryFragment fragment = new PaymentEntryFragment();
                fragment.rowIndex = -1;
                fragment.amount = new BigDecimal(invoiceData.get("inv_GrandTotal").toString());
                fragment.entryMode = 1;

                Bundle args = new Bundle();
                args.putString("fragment_tag","add_payment_tag");
                fragment.setArguments(args);

                ContainerFragment containerFragment = (ContainerFragment)getParentFragment();
                containerFragment.showFragment(fragment,true);
            }
            else {
                PaymentListFragment fragment = new PaymentListFragment();
                fragment.deletedPayments = removedPayments;
                fragment.paymentList = payments;
                fragment.amountDue = new BigDecimal(invoiceData.get("inv_GrandTotal").toString());

                Bundle args = new Bundle();
                args.putString("fragment_tag","list_payment_tag");
                fragment.setArguments(args);

                ContainerFragment containerFragment = (ContainerFragment)getParentFragment();
                containerFragment.showFragment(fragment,true);
            }
        }
        if(id == R.id.notes_layout)
        {
            InvoiceNotesFragment fragment = new InvoiceNotesFragment();
            // inv_Notes must be non-null here. For a new document it comes from the notes column
            // in settings.
            fragment.notes = invoiceData.get("inv_Notes").toString();

            Bundle args = new Bundle();
            args.putString("fragment_tag","add_invoice_notes_tag");
            fragment.setArguments(args);

            ContainerFragment containerFragment = (ContainerFragment)getParentFragment();

            containerFragment.showFragment(fragment,true);
        }
        if(id == R.id.due_terms_layout)
        {
            final Dialog paymentDurationDialog = new Dialog(activity);
            paymentDurationDialog.setTitle(getString(R.string.select_payment_terms));
            paymentDurationDialog.setContentView(R.layout.payment_duration_dialog_activity);
            ListView listView = paymentDurationDialog.findViewById(R.id.payment_duration_list_view);
            // The payment-terms list sends its choice to DialogItemClickListener with mode 1 and
            // this dialog.
            listView.setOnItemClickListener(new DialogItemClickListener(this,1,paymentDurationDialog));

            paymentDurationDialog.show();
        }
        if(id == R.id.signature_layout)
        {
            SignatureFragment fragment = new SignatureFragment();
            // The signature screen gets the stored base64 image when there is one.
            if(invoiceData.get("key_inv_signature_base64")!=null)
                fragment.sigBase64 = invoiceData.get("key_inv_signature_base64").toString();

            Bundle args = new Bundle();
            args.putString("fragment_tag","add_signature_tag");
            fragment.setArguments(args);

            ContainerFragment containerFragment = (ContainerFragment)getParentFragment();
            containerFragment.showFragment(fragment,true);
        }
        // Save writes the whole document. It validates the number and refuses an archived invoice
        // with a balance. It then writes the invoice row first, since new items, taxes, payments
        // and the signature need its id, followed by the items, deletions, taxes, payments and
        // signature, and finally leaves the screen.
        if(id == R.id.save_button)
        {
            EditText invoiceNoField = activity.findViewById(R.id.invoice_no_field);
            String invNo =  invoiceNoField.getText().toString();
            invNo = AppUtils.clean(invNo);
            // An empty number after AppUtils.clean shows an error on the field and aborts the save
            // before anything is written.
            if(invNo.length()==0)
            {
                if(documentType == 1)
                    invoiceNoField.setError(getString(R.string.invoice_number_required));
                else
                    invoiceNoField.setError(getString(R.string.estimate_number_required));
                return;
            }

            // Applies only when editing a saved document. Example: an archived invoice with grand
            // total 100 and 40 paid shows the alert and stops; with 100 paid it saves.
            if(invoiceId.length()>0)
            {
                String archived = "0";
                if(invoiceData.get("key_is_archived")!=null)
                    archived=AppUtils.clean(invoiceData.get("key_is_archived").toString());
                if(archived.equals("1"))
                {
                    // Needs inv_TotalPaid, which is loaded from the row for saved documents and
                    // rewritten by updateTotals for invoices.
                    BigDecimal grandTotal = new BigDecimal(invoiceData.get("inv_GrandTotal").toString());
                    BigDecimal amountPaid = new BigDecimal(invoiceData.get("inv_TotalPaid").toString());
                    if(grandTotal.doubleValue()>amountPaid.doubleValue()) {
                        AppUtils.showAlert(activity,"Error!","You can not edit an archived invoice with due balance. Please go to archived invoices list and unarchive it first to make changes.");
                        return;
                    }
                }
            }

            if(activity==null)
                activity = (AppCompatActivity) getActivity();
            // The number and PO number are read from the fields, not from invoiceData.
            String invoiceNo = ((EditText) activity.findViewById(R.id.invoice_no_field)).getText().toString();
            invoiceNo = AppUtils.clean(invoiceNo);

            String invoicePONumber = ((EditText)activity.findViewById(R.id.po_field)).getText().toString();
            invoicePONumber = AppUtils.clean(invoicePONumber);

            // Dates go to the database as text through toDbDate, and come back through parseDbDate
            // in onActivityCreated.
            String invoiceDate = AppUtils.toDbDate((Date)invoiceData.get("inv_Date"));

            String clientId = "0";  // 0 means no client

            if(invoiceData.get("inv_ClientID")!=null)
                clientId = invoiceData.get("inv_ClientID").toString();

            String discountType = invoiceData.get("inv_DiscountType").toString();
            String discountValue = "0.0";
            if(invoiceData.get("inv_DiscountValue")!=null)
                discountValue = invoiceData.get("inv_DiscountValue").toString();
            // These keys must be present. inv_SubTotal and inv_GrandTotal come from updateTotals;
            // inv_ShippingValue, inv_Theme and inv_DueDateType come from the defaults or the
            // loaded row.
            String invoiceSubTotal = invoiceData.get("inv_SubTotal").toString();
            String invoiceShippingValue = invoiceData.get("inv_ShippingValue").toString();
            String invoiceGrandTotal = invoiceData.get("inv_GrandTotal").toString();
            String amountPaid = "0";
            if(invoiceData.get("inv_TotalPaid")!=null)
                amountPaid = invoiceData.get("inv_TotalPaid").toString();

            String invoiceNotes = "";
            if(invoiceData.get("inv_Notes")!=null)
                invoiceNotes = invoiceData.get("inv_Notes").toString();

            String theme = invoiceData.get("inv_Theme").toString();
            String transType = Integer.toString(documentType);
            String dueTerms = invoiceData.get("inv_DueDateType").toString();
            // Without a due date an empty string is stored. onActivityCreated calls length() on this column, so
            // it must not be NULL.
            String dueDate = "";
            if(invoiceData.get("inv_DueDate")!=null)
                dueDate = AppUtils.toDbDate((Date)invoiceData.get("inv_DueDate"));

            InvoiceDatabaseHelper databaseHelper = InvoiceDatabaseHelper.getInstance(activity);

            ContentValues invoiceValues = new ContentValues();

            invoiceValues.put("inv_Number",invoiceNo);
            invoiceValues.put("inv_PONumber",invoicePONumber);
            invoiceValues.put("inv_Date",invoiceDate);
            invoiceValues.put("inv_CompanyID",companyId);
            invoiceValues.put("inv_ClientID",clientId);
            invoiceValues.put("inv_SubTotal",invoiceSubTotal);

            invoiceValues.put("inv_DiscountType",discountType);
            invoiceValues.put("inv_DiscountValue",discountValue);

            invoiceValues.put("inv_ShippingValue",invoiceShippingValue);
            invoiceValues.put("inv_GrandTotal",invoiceGrandTotal);
            invoiceValues.put("inv_Notes",invoiceNotes);
            invoiceValues.put("inv_DueDate",dueDate);
            invoiceValues.put("inv_Theme",theme);
            invoiceValues.put("inv_Type",transType);
            // Status "1" is written on every save.
            invoiceValues.put("inv_Status","1");
            invoiceValues.put("inv_TotalPaid",amountPaid);
            invoiceValues.put("inv_DueDateType",dueTerms);
            String savedInvoiceId="";
            // A saved document's row is updated in place. A new one is inserted, and the row id
            // returned by insert becomes the id used for child rows; insert returns -1 when the
            // row cannot be written.
            if(invoiceId.length()>0) {
                databaseHelper.database.update("invoice", invoiceValues, "inv_ID=?", new String[]{invoiceId});
                savedInvoiceId = invoiceId;
            }
            else {
                long newId = databaseHelper.database.insert("invoice", null, invoiceValues);
                savedInvoiceId = Long.toString(newId);
                if (activity != null)
                {
                    // count created invoices for the rating prompt
                    AppRate.with(activity).incrementEventCount("INVOICE_CREATED");
                }
            }
            // now items
            databaseHelper = InvoiceDatabaseHelper.getInstance(activity);

            // Each item's list position is saved as inv_Order. Loaded items carry inv_UniqueID and
            // are updated by it, while items added in this session have none and are inserted.
            // Missing price, quantity, discount and discount type fall back to "0", "1", "0" and
            // "2". Values are cast to String, so each one must be a String.
            for(int i=0; i<items.size(); i++)
            {
                String defaultDiscountType = Integer.toString(2);
                String invoiceUniqueId = "";
                if(((HashMap)items.get(i)).get("inv_UniqueID")!=null)
                    invoiceUniqueId = (String)((HashMap)items.get(i)).get("inv_UniqueID");
                String itemId = "";
                if(((HashMap)items.get(i)).get("inv_ItemID")!=null)
                    itemId = (String)((HashMap)items.get(i)).get("inv_ItemID");
                String invoiceItemDesc = "";
                if(((HashMap)items.get(i)).get("inv_ItemDesc")!=null)
                    invoiceItemDesc = (String)((HashMap)items.get(i)).get("inv_ItemDesc");

                String invoiceItemPrice = "0";
                if(((HashMap)items.get(i)).get("inv_ItemPrice")!=null)
                    invoiceItemPrice = (String)((HashMap)items.get(i)).get("inv_ItemPrice");

                String invoiceItemQty = "1";
                if(((HashMap)items.get(i)).get("inv_ItemQuantity")!=null)
                    invoiceItemQty = (String)((HashMap)items.get(i)).get("inv_ItemQuantity");

                String invoiceItemDiscount = "0";
                if(((HashMap)items.get(i)).get("inv_ItemDiscount")!=null)
                    invoiceItemDiscount = (String)((HashMap)items.get(i)).get("inv_ItemDiscount");

                String invoiceItemDiscountType = defaultDiscountType;
                if(((HashMap)items.get(i)).get("inv_ItemDiscountType")!=null)
                    invoiceItemDiscountType = (String)((HashMap)items.get(i)).get("inv_ItemDiscountType");

                String order = String.format(Locale.getDefault(),"%d",i);
                ContentValues itemCV = new ContentValues();

                itemCV.put("inv_ItemID",itemId);
                itemCV.put("inv_InvoiceID",savedInvoiceId);
                itemCV.put("inv_ItemName", (String)((HashMap)items.get(i)).get("inv_ItemName"));
                itemCV.put("inv_ItemDesc",invoiceItemDesc);
                itemCV.put("inv_ItemPrice",invoiceItemPrice);
                itemCV.put("inv_ItemQuantity",invoiceItemQty);
                itemCV.put("inv_ItemDiscount",invoiceItemDiscount);
                itemCV.put("inv_ItemDiscountType",invoiceItemDiscountType);
                itemCV.put("inv_ItemTotal",(String)((HashMap)items.get(i)).get("inv_ItemTotal"));
                itemCV.put("inv_Taxable",(String)((HashMap)items.get(i)).get("inv_Taxable"));
                itemCV.put("inv_Order",order);
                itemCV.put("inv_Status","1");

                if(invoiceUniqueId.length()>0)
                    databaseHelper.database.update("invoice_items",itemCV,"inv_UniqueID=?",new String[] {invoiceUniqueId});
                else
                    databaseHelper.database.insert("invoice_items",null,itemCV);
            }

            if(savedInvoiceId.length()>0)
            {
                databaseHelper = InvoiceDatabaseHelper.getInstance(activity);
                for(int i=0; i<removedItems.size(); i++)
                {
                    // Each removed item is deleted by its inv_UniqueID and each removed payment by
                    // its pmt_ID, so both ids must be non-null.
                    String[] itemWhereArgs = {((HashMap)removedItems.get(i)).get("inv_UniqueID").toString()};
                    databaseHelper.database.delete("invoice_items", "inv_UniqueID=?",itemWhereArgs);
                }

                databaseHelper = InvoiceDatabaseHelper.getInstance(activity);
                for(int i=0; i<removedPayments.size(); i++)
                {
                    String[] paymentWhereArgs = {((HashMap)removedPayments.get(i)).get("pmt_ID").toString()};
                    databaseHelper.database.delete("payments", "pmt_ID=?",paymentWhereArgs);
                }
            }

            // now taxes
            databaseHelper = InvoiceDatabaseHelper.getInstance(activity);

            // Taxes with an invt_ID are updated. The others are inserted, including the 0% entries
            // added for active taxes at load, so those carry an invt_ID the next time the invoice
            // is loaded. inv_TaxID, invt_TaxName and invt_TaxPercent must be non-null.
            for(int i=0; i<taxes.size(); i++)
            {
                String invoiceTaxUniqueId = "";
                if(((HashMap)taxes.get(i)).get("invt_ID")!=null)
                    invoiceTaxUniqueId = ((HashMap)taxes.get(i)).get("invt_ID").toString();

                String taxId = ((HashMap)taxes.get(i)).get("inv_TaxID").toString();
                String taxName = ((HashMap)taxes.get(i)).get("invt_TaxName").toString();
                String taxPercent = ((HashMap)taxes.get(i)).get("invt_TaxPercent").toString();

                ContentValues taxCV = new ContentValues();

                taxCV.put("inv_TaxID", taxId);
                taxCV.put("invt_TaxName", taxName);
                taxCV.put("invt_TaxPercent", taxPercent);
                taxCV.put("invt_InvoiceID", savedInvoiceId);

                if(invoiceTaxUniqueId.length()>0)
                    databaseHelper.database.update("invoice_taxes",taxCV,"invt_ID=?",new String[] {invoiceTaxUniqueId});
                else
                    databaseHelper.database.insert("invoice_taxes",null,taxCV);
            }

            databaseHelper = InvoiceDatabaseHelper.getInstance(activity);
            // Saved payments are updated by pmt_ID without touching pmt_InvoiceID, and new ones
            // are inserted with the saved invoice id. pmt_Date must be a Date, and pmt_Amount and
            // pmt_Type must be non-null.
            for(int i=0; i<payments.size(); i++)
            {
                String invoicePaymentId = "";
                if(((HashMap)payments.get(i)).get("pmt_ID")!=null)
                    invoicePaymentId = ((HashMap)payments.get(i)).get("pmt_ID").toString();

                String invoicePaymentDate = AppUtils.toDbDate((Date)((HashMap)payments.get(i)).get("pmt_Date"));
                String invoicePaymentAmount = ((HashMap)payments.get(i)).get("pmt_Amount").toString();
                String invoicePaymentType = ((HashMap)payments.get(i)).get("pmt_Type").toString();
                String invoicePaymentNotes = "";
                if(((HashMap)payments.get(i)).get("pmt_Notes")!=null)
                    invoicePaymentNotes = ((HashMap)payments.get(i)).get("pmt_Notes").toString();

                ContentValues cvPayment = new ContentValues();

                cvPayment.put("pmt_Amount",invoicePaymentAmount);
                cvPayment.put("pmt_Type",invoicePaymentType);
                cvPayment.put("pmt_Date",invoicePaymentDate);
                cvPayment.put("pmt_Notes",invoicePaymentNotes);

                if(invoicePaymentId.length()>0)
                    databaseHelper.database.update("payments",cvPayment,"pmt_ID=?",new String[] {invoicePaymentId});
                else {
                    cvPayment.put("pmt_InvoiceID", savedInvoiceId);
                    databaseHelper.database.insert("payments", null, cvPayment);
                }
            }

            String base64Image = "";
            if(invoiceData.get("key_inv_signature_base64")!=null)
                base64Image = invoiceData.get("key_inv_signature_base64").toString();
            databaseHelper = InvoiceDatabaseHelper.getInstance(activity);
            Boolean sigFound = false;
            // Signature handling has four cases. A row plus an image updates the row; a row with
            // no image deletes it; no row plus an image inserts one; no row and no image does
            // nothing.
            Cursor cursor = databaseHelper.database.rawQuery("SELECT sign_InvoiceID From invoice_signature WHERE sign_InvoiceID=?",new String[]{savedInvoiceId});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        sigFound = true;
                    } finally {
                        cursor.close();
                    }
                }
                cursor.close();
            }
            if(sigFound) {
                if(base64Image.length()>0) {
                    String updateQuery = "UPDATE invoice_signature SET sign_Data=? WHERE sign_InvoiceID=?";
                    databaseHelper.database.execSQL(updateQuery,new String[]{base64Image,savedInvoiceId});
                }
                else
                {
                    String delQuery = "DELETE FROM invoice_signature WHERE sign_InvoiceID=?";
                    databaseHelper.database.execSQL(delQuery,new String[]{savedInvoiceId});
                }
            }
            else
            {
                if(base64Image.length()>0) {
                    String insertQuery = "INSERT INTO invoice_signature (sign_Data,sign_InvoiceID) VALUES (?,?)";
                    databaseHelper.database.execSQL(insertQuery, new String[]{base64Image, savedInvoiceId});
                }
            }

            // Set before leaving, so the back press below passes onBackPressed without the
            // unsaved-changes dialog.
            saved=true;

            Toast.makeText(getActivity(), R.string.save_message, Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }

        if(id == R.id.preview_button)
        {
            openPreview();
        }

        if(id == R.id.theme_button)
        {
            Bundle args = BundleUtils.createBundle("fragment_tag","invoice_theme_tag");
            ThemeFragment fragment = new ThemeFragment();
            fragment.titleMode = documentType;
            fragment.callerType = 3;
            fragment.setArguments(args);
            ContainerFragment containerFragment = (ContainerFragment)getParentFragment();
            containerFragment.showFragment(fragment,true);
        }

        // pendingAction decides what happens once the preview page has loaded: 1 saves the PDF,
        // 2 shares it, 3 mails it and 4 prints the page.
        if(id == R.id.pdf_save_button)
        {
            // These four buttons differ only in the pendingAction value. Each shows progress, then
            // writes and loads the preview.
            pendingAction = 1;
            showProgress();
            showPreview(); // WebView
        }

        if(id == R.id.share_button)
        {
            pendingAction = 2;
            showProgress();
            showPreview(); // WebView
        }

        if(id == R.id.print_button)
        {
            pendingAction = 4;
            showProgress();
            showPreview(); // WebView
        }
        if(id == R.id.send_mail_button)
        {
            pendingAction = 3;
            showProgress();
            showPreview(); // WebView
        }
        if(id == R.id.close_icon)
        {
            // Closes through the activity's onBackPressed, as the save button does.
            activity.onBackPressed();
        }
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    }

    /**
     * Handles long clicks on item cards only. It records the row index and asks for confirmation,
     * with the positive button wired to ConfirmActionClickListener with mode 1 and this fragment.
     * Returning true consumes the long click, and false for other views lets normal handling
     * continue.
     */
    @Override
    public boolean onLongClick(View v)
    {
        Logger.log("InvoiceLog",v.getTag().toString());
        Object tag = v.getTag();
        if(tag!=null) {
            String tagText = tag.toString();
            if(tagText.startsWith("itemRow")) {
                selectedItemIndex = Integer.parseInt(tagText.replace("itemRow", ""));

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String dialogTitle = getString(R.string.remove_item_confirmation_dialog_title);
                builder.setTitle(dialogTitle);
                builder.setMessage(getString(R.string.remove_item_confirmation_dialog_text));
                builder.setPositiveButton(getString(R.string.remove_item_confirmation_dialog_title), new ConfirmActionClickListener(1,this));
                builder.setNegativeButton(getString(R.string.cancel),new DialogCancelOrDismissListener(1));
                builder.create().show();
                return true;
            }
        }
        return false;
    }

    /**
     * The first run loads or creates the document and fills the working fields. Every run rebuilds
     * the views from those fields: labels, listeners, business spinner, tax rows, item cards,
     * totals and the preview WebView. At the end it replays a result recorded by onActivityResult
     * as a button click.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        Logger.log("InvoiceLog","Add Invoice onActivityCreated");
        if(invoiceData!=null)
            Logger.log("InvoiceLog",invoiceData.toString());
        if (!initialized)
        {
            initialized=true;
            Logger.log("InvoiceLog","Not Initialized Add Invoice Fragment");
            // Cached for the rest of the fragment's life; all view lookups below go through it.
            activity = (AppCompatActivity) getActivity();

            // Fresh empty collections. The code below fills iDict and these lists, and iDict then
            // replaces invoiceData.
            items = new ArrayList<>();
            removedItems = new ArrayList<>();
            payments = new ArrayList<>();
            removedPayments= new ArrayList<>();
            companyIds = new ArrayList<>();
            companyNames = new ArrayList<>();
            taxes = new ArrayList<>();
            invoiceData = new HashMap<>();
            calendar = Calendar.getInstance();
            invoiceId = AppUtils.clean(invoiceId);

            InvoiceDatabaseHelper databaseHelper = InvoiceDatabaseHelper.getInstance(activity);

            HashMap iDict = new HashMap();
            if(invoiceId.length()>0){
                // SQLite matches table names without regard to case, so "Invoice" is the same
                // table that save writes as "invoice".
                Cursor cursor = databaseHelper.database.rawQuery("SELECT * FROM Invoice WHERE inv_ID=?", new String[]{invoiceId});
                if (cursor != null) {
                    while (cursor.moveToNext()) {

                        String dateTxt = cursor.getString(cursor.getColumnIndex("inv_Date"));
                        Date date = AppUtils.parseDbDate(dateTxt);
                        if (date != null)
                            iDict.put("inv_Date", date);

                        // Text columns pass through AppUtils.clean. Numeric columns are read as
                        // doubles and turned into strings with formatDecimal, so every amount in
                        // the maps is text.
                        String invNo = AppUtils.clean(cursor.getString(cursor.getColumnIndex("inv_Number")));
                        iDict.put("inv_Number", invNo);

                        String invPONo = AppUtils.clean(cursor.getString(cursor.getColumnIndex("inv_PONumber")));
                        iDict.put("inv_PONumber", invPONo);

                        String companyId = AppUtils.clean(cursor.getString(cursor.getColumnIndex("inv_CompanyID")));
                        iDict.put("inv_CompanyID", companyId);

                        String isArchived= AppUtils.clean(cursor.getString(cursor.getColumnIndex("inv_Archived")));
                        iDict.put("key_is_archived", isArchived);

                        String clientId = AppUtils.clean(cursor.getString(cursor.getColumnIndex("inv_ClientID")));
                        iDict.put("inv_ClientID", clientId);

                        String subTotal = AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("inv_SubTotal")));
                        iDict.put("inv_SubTotal", subTotal);

                        // An empty discount type defaults to "2", the percentage type in
                        // updateTotals.
                        String discountType = AppUtils.clean(cursor.getString(cursor.getColumnIndex("inv_DiscountType")));
                        if(discountType.length()==0)
                            discountType = Integer.toString(2);
                        iDict.put("inv_DiscountType", discountType);

                        String discountValue = AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("inv_DiscountValue")));
                        iDict.put("inv_DiscountValue", discountValue);

                        String shippingValue = AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("inv_ShippingValue")));
                        iDict.put("inv_ShippingValue", shippingValue);

                        String grandTotal = AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("inv_GrandTotal")));
                        iDict.put("inv_GrandTotal", grandTotal);

                        String totalPaid = AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("inv_TotalPaid")));
                        iDict.put("inv_TotalPaid", totalPaid);

                        String notes = AppUtils.clean(cursor.getString(cursor.getColumnIndex("inv_Notes")));
                        iDict.put("inv_Notes", notes);

                        String dueDateTxt = cursor.getString(cursor.getColumnIndex("inv_DueDate"));
                        // Empty text means no due date, and inv_DueDate is left unset.
                        if(dueDateTxt.length()>0)
                        {
                            Date dueDate = AppUtils.parseDbDate(dueDateTxt);
                            if (dueDate != null)
                                iDict.put("inv_DueDate", dueDate);
                        }

                        String dueDateType = AppUtils.clean(cursor.getString(cursor.getColumnIndex("inv_DueDateType")));
                        iDict.put("inv_DueDateType", dueDateType);

                        String inAppTheme = AppUtils.clean(cursor.getString(cursor.getColumnIndex("inv_Theme")));
                        iDict.put("inv_Theme", inAppTheme);

                        String inSignatureID = cursor.getString(cursor.getColumnIndex("inv_SignatureID"));

                        String sigBase64 = null;
                        // The signature is looked up in its own table by invoice id, and stored as
                        // key_inv_signature_base64 only when found.
                        Cursor signatureCursor = InvoiceDatabaseHelper.getInstance(activity).database.rawQuery("SELECT * FROM invoice_signature WHERE sign_InvoiceID=?", new String[]{invoiceId});
                        if (signatureCursor != null) {
                            while (signatureCursor.moveToNext()) {
                                try {
                                    sigBase64 = signatureCursor.getString(signatureCursor.getColumnIndex("sign_Data"));
                                } finally {
                                    signatureCursor.close();
                                }
                            }
                            signatureCursor.close();
                        }
                        if(sigBase64!=null) {
                            iDict.put("key_inv_signature_base64", sigBase64);
                        }
                    }
                    cursor.close();
                }
            }
            else {

                // A new document gets these defaults: the next number for the type, no business or
                // client, today's date, zero shipping, the percentage discount type (as an
                // Integer) with value 0.0, due type -1, an empty PO number and not archived. Theme
                // and notes come from settings.
                String newInvoiceNo = InvoiceUtils.nextInvoiceNumber(activity,documentType);

                iDict.put("inv_Number",newInvoiceNo);

                iDict.put("inv_CompanyID","");
                iDict.put("inv_ClientID","");
                iDict.put("inv_Date", new Date());
                iDict.put("inv_ShippingValue","0.0");
                iDict.put("inv_DiscountType",2);
                iDict.put("inv_DiscountValue","0.0");
                iDict.put("inv_DueDateType","-1");
                iDict.put("inv_PONumber","");
                iDict.put("key_is_archived", "0");

                Cursor cursor = databaseHelper.database.rawQuery("SELECT set_DefaultTheme,set_InvoiceNotes,set_EstimateNotes FROM settings", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // The theme is stored as an Integer here and read back through toString
                        // everywhere, for example in saveInvoiceHtml.
                        iDict.put("inv_Theme",cursor.getInt(cursor.getColumnIndex("set_DefaultTheme")));

                        if(documentType==1)
                            iDict.put("inv_Notes",cursor.getString(cursor.getColumnIndex("set_InvoiceNotes")));
                        else
                            iDict.put("inv_Notes",cursor.getString(cursor.getColumnIndex("set_EstimateNotes")));
                    }
                    cursor.close();
                }
            }

            Logger.log("InvoiceLog",iDict.toString());
            invoiceData = iDict;

            if(invoiceId.length()>0) {
                databaseHelper = InvoiceDatabaseHelper.getInstance(this.activity);
                // Items are added in the order the query returns them. row_index starts as "0",
                // and renderItems overwrites it with the card's position.
                Cursor cursor = databaseHelper.database.rawQuery("SELECT * FROM invoice_items WHERE inv_InvoiceID=?",
                        new String[]{invoiceId});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String inUniqueId = AppUtils.clean(cursor.getString(cursor.getColumnIndex("inv_UniqueID")));
                        String inItemID = AppUtils.clean(cursor.getString(cursor.getColumnIndex("inv_ItemID")));
                        String inItemName = AppUtils.clean(cursor.getString(cursor.getColumnIndex("inv_ItemName")));
                        String inItemDesc = AppUtils.clean(cursor.getString(cursor.getColumnIndex("inv_ItemDesc")));

                        String inItemPrice = AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("inv_ItemPrice")));
                        String inItemTotal = AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("inv_ItemTotal")));
                        String inItemQuantity = AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("inv_ItemQuantity")));
                        String inItemDiscount = AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("inv_ItemDiscount")));
                        String inItemDiscountType = AppUtils.clean(cursor.getString(cursor.getColumnIndex("inv_ItemDiscountType")));
                        String inItemTaxable = AppUtils.clean(cursor.getString(cursor.getColumnIndex("inv_Taxable")));

                        HashMap itemMap = new HashMap();

                        itemMap.put("inv_UniqueID", inUniqueId);
                        itemMap.put("inv_ItemID", inItemID);
                        itemMap.put("inv_ItemName", inItemName);
                        itemMap.put("inv_ItemDesc", inItemDesc);
                        itemMap.put("inv_ItemPrice", inItemPrice);
                        itemMap.put("inv_ItemQuantity", inItemQuantity);
                        itemMap.put("inv_ItemDiscount", inItemDiscount);
                        itemMap.put("inv_ItemDiscountType", inItemDiscountType);
                        itemMap.put("inv_ItemTotal", inItemTotal);
                        itemMap.put("inv_Taxable", inItemTaxable);
                        itemMap.put("row_index", Integer.toString(0));
                        Logger.log("InvoiceLog","======");
                        Logger.log("InvoiceLog",itemMap.toString());
                        Logger.log("InvoiceLog","======");
                        items.add(itemMap);
                    }
                    cursor.close();
                }

                // For payments, an empty or unparseable pmt_Date leaves that key unset.
                cursor = databaseHelper.database.rawQuery("SELECT * FROM payments WHERE pmt_InvoiceID=?",
                        new String[]{invoiceId});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        HashMap pmtMap = new HashMap();
                        String dateTxt = AppUtils.clean(cursor.getString(cursor.getColumnIndex("pmt_Date")));
                        if(dateTxt.length()>0) {
                            Date date = AppUtils.parseDbDate(dateTxt);
                            if (date != null)
                                pmtMap.put("pmt_Date", date);
                        }

                        String pmtID = AppUtils.clean(cursor.getString(cursor.getColumnIndex("pmt_ID")));

                        String pmtAmount = AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("pmt_Amount")));

                        String pmtType = AppUtils.clean(cursor.getString(cursor.getColumnIndex("pmt_Type")));
                        String pmtNotes = AppUtils.clean(cursor.getString(cursor.getColumnIndex("pmt_Notes")));

                        pmtMap.put("pmt_ID", pmtID);
                        pmtMap.put("pmt_Amount", pmtAmount);
                        pmtMap.put("pmt_Type", pmtType);
                        pmtMap.put("pmt_Notes", pmtNotes);
                        pmtMap.put("row_index", Integer.toString(0));

                        payments.add(pmtMap);
                    }
                    cursor.close();
                }
            }

            // A saved document's tax list holds its saved taxes first, each with invt_ID, then
            // every active tax not yet on it at "0" percent. Example: with tax 3 saved at 5 and
            // active taxes 3 and 4, the list becomes [3 at 5, 4 at 0]. A new document takes all
            // active taxes at their default percentages.
            databaseHelper = InvoiceDatabaseHelper.getInstance(this.activity);
            if(invoiceId.length()>0) {

                ArrayList<HashMap> invoiceTaxes = new ArrayList<>();
                ArrayList<String> invoiceTaxIds = new ArrayList<>();

                Cursor cursor = databaseHelper.database.rawQuery("SELECT * FROM invoice_taxes WHERE invt_InvoiceID=?", new String[]{invoiceId});

                if (cursor != null)
                {
                    while (cursor.moveToNext()) {
                        String inTaxID = cursor.getString(cursor.getColumnIndex("inv_TaxID"));
                        invoiceTaxIds.add(inTaxID);
                        String inTaxName = cursor.getString(cursor.getColumnIndex("invt_TaxName"));
                        String inTaxPercent = AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("invt_TaxPercent")));
                        String invoiceTaxId = cursor.getString(cursor.getColumnIndex("invt_ID"));
                        HashMap taxMap = new HashMap();

                        taxMap.put("inv_TaxID", inTaxID);
                        taxMap.put("invt_TaxName", inTaxName);
                        taxMap.put("invt_TaxPercent", inTaxPercent);
                        taxMap.put("invt_ID", invoiceTaxId);
                        invoiceTaxes.add(taxMap);
                    }
                    cursor.close();
                }

                // active taxes not yet on this invoice are added with 0%
                cursor = databaseHelper.database.rawQuery("SELECT * FROM taxes WHERE tax_Status=1", null);
                if (cursor != null)
                {
                    while (cursor.moveToNext()) {
                        String taxId = cursor.getString(cursor.getColumnIndex("tax_ID"));
                        // Both ids are compared as strings read with getString.
                        if(!invoiceTaxIds.contains(taxId))
                        {
                            String taxName = cursor.getString(cursor.getColumnIndex("tax_Name"));
                            HashMap taxMap = new HashMap();
                            taxMap.put("inv_TaxID",taxId);
                            taxMap.put("invt_TaxName",taxName);taxMap.put("invt_TaxPercent","0");invoiceTaxes.add(taxMap);
                        }
                    }
                    cursor.close();
                }
                taxes = invoiceTaxes;
            }
            else {
                Cursor cursor = databaseHelper.database.rawQuery("SELECT * FROM taxes WHERE tax_Status=1", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String taxId = cursor.getString(cursor.getColumnIndex("tax_ID"));
                        String taxName = cursor.getString(cursor.getColumnIndex("tax_Name"));
                        String taxPercent = AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("tax_Percentage")));

                        HashMap taxMap = new HashMap();

                        taxMap.put("inv_TaxID", taxId);
                        taxMap.put("invt_TaxName", taxName);
                        taxMap.put("invt_TaxPercent", taxPercent);

                        taxes.add(taxMap);
                    }
                    cursor.close();
                }
            }
            Logger.log("InvoiceLog",taxes.toString());
        }
        else
        {
            Logger.log("InvoiceLog","Initialized, Returning");
        }
        // From here on everything runs on every call, initialized or not, because the views are
        // new each time.
        Resources res = getResources();
        Button button = activity.findViewById(R.id.preview_button);
        button.setText(res.getString(documentType ==1?R.string.preview_invoice:R.string.preview_estimate));

        // set invoice number field
        TextView noLabel = activity.findViewById(R.id.invoice_number_label);
        EditText noField = activity.findViewById(R.id.invoice_no_field);
        String noLabelHelperText = res.getString(documentType ==1?R.string.invoice_number:R.string.estimate_number);
        noLabel.setText(noLabelHelperText);
        noField.setHint(noLabelHelperText);
        // The text is set before the watcher is added, so filling the field does not trigger
        // InvoiceFieldWatcher.
        noField.setText(this.invoiceData.get("inv_Number").toString());
        InvoiceFieldWatcher numberWatcher = new InvoiceFieldWatcher(this,noField);
        noField.addTextChangedListener(numberWatcher);

        EditText poNoField = activity.findViewById(R.id.po_field);
        poNoField.setText(this.invoiceData.get("inv_PONumber").toString());
        InvoiceFieldWatcher poNumberWatcher = new InvoiceFieldWatcher(this,poNoField);
        poNoField.addTextChangedListener(poNumberWatcher);

        if(this.invoiceData.get("inv_Notes")!=null) {
            ((TextView) activity.findViewById(R.id.notes_value)).setText(this.invoiceData.get("inv_Notes").toString());
        }

        Button previewButton = activity.findViewById(R.id.preview_button);
        previewButton.setOnClickListener(this);

        activity.findViewById(R.id.date_layout).setOnClickListener(this);
        activity.findViewById(R.id.client_layout).setOnClickListener(this);
        activity.findViewById(R.id.plus).setOnClickListener(this);
        activity.findViewById(R.id.add_item_button).setOnClickListener(this);
        activity.findViewById(R.id.search_item_button).setOnClickListener(this);
        activity.findViewById(R.id.discount_layout).setOnClickListener(this);
        activity.findViewById(R.id.shipping_layout).setOnClickListener(this);
        activity.findViewById(R.id.total_paid_layout).setOnClickListener(this);
        activity.findViewById(R.id.notes_layout).setOnClickListener(this);
        activity.findViewById(R.id.due_terms_layout).setOnClickListener(this);
        activity.findViewById(R.id.signature_layout).setOnClickListener(this);
        activity.findViewById(R.id.pdf_save_button).setOnClickListener(this);
        activity.findViewById(R.id.share_button).setOnClickListener(this);
        activity.findViewById(R.id.print_button).setOnClickListener(this);
        activity.findViewById(R.id.send_mail_button).setOnClickListener(this);
        activity.findViewById(R.id.theme_button).setOnClickListener(this);
        activity.findViewById(R.id.save_button).setOnClickListener(this);
        activity.findViewById(R.id.close_icon).setOnClickListener(this);

        updateDateView();
        updateDueDateView();

        // inv_ClientID must be non-null. When it is set, the client's name is shown from the
        // client table.
        String clientId = this.invoiceData.get("inv_ClientID").toString();

        if(clientId.length()>0)
        {
            HashMap clientMap = AppUtils.getClient(activity,clientId);
            TextView clientNameLabel = activity.findViewById(R.id.client_name);
            clientNameLabel.setText((CharSequence)clientMap.get("client_Name"));
        }

        TextView paymentsStatus = activity.findViewById(R.id.active_status);

        if(payments.size()>0)
        {
            // The payments row reads "list" when payments exist and "add" otherwise, matching what
            // a tap opens.
            paymentsStatus.setText(getString(R.string.list));
        }
        else
        {
            paymentsStatus.setText(getString(R.string.add));
        }

        // Recreated on each run with mode 1 and this fragment.
        pdfHandler = new PendingActionHandler(1, this);

        pendingAction = 0;

        // Cleared so that repeated runs do not duplicate businesses in the spinner.
        this.companyNames.clear();
        this.companyIds.clear();

        if(this.invoiceData.get("inv_CompanyID")!=null)
            this.companyId = this.invoiceData.get("inv_CompanyID").toString();
        else
            this.companyId = "";

        InvoiceDatabaseHelper databaseHelper = InvoiceDatabaseHelper.getInstance(getActivity());
        // Only businesses with bus_Status 1 are listed; a row that fails to read is logged and
        // skipped.
        Cursor cursor = databaseHelper.database.rawQuery("SELECT bus_ID,bus_CompanyName FROM business WHERE bus_Status=?", new String[]{String.valueOf(1)});
        if (cursor != null){
            while (cursor.moveToNext()) {
                try {
                    String name = cursor.getString(cursor.getColumnIndex("bus_CompanyName"));
                    this.companyNames.add(name);
                    Integer businessId = cursor.getInt(cursor.getColumnIndex("bus_ID"));
                    this.companyIds.add(businessId);
                } catch (Exception ex) {
                    Logger.log("InvoiceLog",ex.getMessage());
                }
            }
            cursor.close();
        }

        Spinner businessSpinner = activity.findViewById(R.id.bank_spinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, this.companyNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        businessSpinner.setAdapter(adapter);
        // With ids [1, 2] and companyId "2", the value stays "2". With a single business or an
        // empty id, it becomes "1". The result goes back into invoiceData, and its index in
        // companyIds selects the spinner entry; parseInt requires numeric text.
        if(companyIds.size()==1 || this.companyId.equals(""))
            this.companyId = "1";
        this.invoiceData.put("inv_CompanyID",this.companyId);
        businessSpinner.setSelection(this.companyIds.indexOf(Integer.valueOf(Integer.parseInt(this.companyId))));
        // Spinner changes go to SpinnerSelectionListener with mode 2 and this fragment.
        businessSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(2, this));

        LinearLayout taxLinearLayout = activity.findViewById(R.id.tax_list_container);
        // Builds one clickable row per tax, tagged taxRow<i>, with id 1000+i, a name label 2000+i
        // and an empty amount label 3000+i. An empty percentage shows as 0, and BigDecimal's text
        // keeps the stored form: name "GST" with "5" gives "GST (5%)".
        for(int i=0;i<taxes.size();i++)
        {
            String tagText = String.format(Locale.getDefault(),"taxRow%d",i);
            String taxPercentTxt = AppUtils.clean(((HashMap)taxes.get(i)).get("invt_TaxPercent").toString());
            if(taxPercentTxt.length()==0)
                taxPercentTxt = "0";
            BigDecimal taxPercent = new BigDecimal(taxPercentTxt);
            String taxTitle = ((HashMap)taxes.get(i)).get("invt_TaxName") + " (" + taxPercent.toString() + "%)";
            Logger.log("InvoiceLog",taxTitle);

            LinearLayout taxRow = new LinearLayout(activity);
            double rowHeight = getResources().getDimension(R.dimen.tax_row_height);
            taxRow.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int)(rowHeight+0.5)));
            taxRow.setOrientation(LinearLayout.HORIZONTAL);
            taxRow.setClickable(true);
            taxRow.setId(1000+i);
            taxRow.setTag(tagText);
            taxRow.setOnClickListener(this);
            taxLinearLayout.addView(taxRow);

            TextView taxNameLabel = new TextView(activity);
            taxNameLabel.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 0.55f));
            taxNameLabel.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
            taxNameLabel.setPadding((int)getResources().getDimension(R.dimen.item_padding_lr),0,(int)getResources().getDimension(R.dimen.item_padding_lr),0);
            taxNameLabel.setText(taxTitle);
            taxNameLabel.setTextColor(getResources().getColor(R.color.item_text_color,activity.getTheme()));
            // Uses the same px-to-sp conversion as the item labels, so tax and item text match in
            // size.
            float fontSize = (int)(getResources().getDimension(R.dimen.item_name_label_font_size) / getResources().getDisplayMetrics().density);
            taxNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
            taxNameLabel.setId(2000+i);
            taxRow.addView(taxNameLabel);

            // filled in by updateTotals()
            TextView taxAmountLabel = new TextView(activity);
            taxAmountLabel.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 0.45f));
            taxAmountLabel.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
            taxAmountLabel.setPadding((int)getResources().getDimension(R.dimen.item_padding_lr),0,(int)getResources().getDimension(R.dimen.item_padding_lr),0);
            taxAmountLabel.setText("");
            taxAmountLabel.setTextColor(getResources().getColor(R.color.item_text_color,activity.getTheme()));
            taxAmountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
            taxAmountLabel.setId(3000+i);
            taxRow.addView(taxAmountLabel);

            ImageView taxArrow = new ImageView(activity);
            taxArrow.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_arrow_right, activity.getTheme()));
            LinearLayout.LayoutParams lp_arrow = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            lp_arrow.gravity = Gravity.END|Gravity.CENTER_VERTICAL;
            taxArrow.setLayoutParams(lp_arrow);
            taxRow.addView(taxArrow);
        }

        // Item cards are built after the tax rows, and both must exist before updateTotals below
        // writes into the tax amount labels.
        renderItems();

        LinearLayout shippingLayout = activity.findViewById(R.id.shipping_layout);
        LinearLayout invoiceDueLayout = activity.findViewById(R.id.invoice_due_layout);
        LinearLayout paidHeaderLayout = activity.findViewById(R.id.paid_header_layout);
        LinearLayout totalPaidLayout = activity.findViewById(R.id.total_paid_layout);
        LinearLayout dueTermsLayout = activity.findViewById(R.id.due_terms_layout);
        LinearLayout paymentTermsHeaderLayout = activity.findViewById(R.id.payment_terms_header_layout);
        // Type 4 hides the payment terms header, the amount due, the paid header, the total paid
        // and the due terms rows.
        if(documentType==4)
        {
            paymentTermsHeaderLayout.setVisibility(View.GONE);
            invoiceDueLayout.setVisibility(View.GONE);
            paidHeaderLayout.setVisibility(View.GONE);
            totalPaidLayout.setVisibility(View.GONE);
            dueTermsLayout.setVisibility(View.GONE);
        }

        // The shipping row shows whenever shipping is above zero; otherwise the settings flag
        // set_UseShipping decides.
        if(Double.parseDouble(AppUtils.clean(this.invoiceData.get("inv_ShippingValue").toString()))>0.0)
        {
            shippingLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            Cursor settingsCursor = InvoiceDatabaseHelper.getInstance(getActivity()).database.rawQuery("SELECT set_UseShipping From settings", null);
            if (settingsCursor != null) {
                while (settingsCursor.moveToNext()) {
                    try {
                        if (settingsCursor.getInt(settingsCursor.getColumnIndex("set_UseShipping")) != 0)
                            shippingLayout.setVisibility(View.VISIBLE);
                        else
                            shippingLayout.setVisibility(View.GONE);
                    } finally {
                        settingsCursor.close();
                    }
                }
            }
        }

        // updateTotals finds tax rows by tag, so it must run only after they are built.
        updateTotals();

        // A new hidden WebView is attached to the preview container on each run, and showPreview
        // loads the HTML into it.
        previewWebView = new WebView(activity);
        ((LinearLayout)activity.findViewById(R.id.preview_webview_container)).addView(previewWebView);
        previewWebView.setVisibility(View.GONE);

        // Baselines are taken once, after updateTotals, so the computed keys are in them.
        // Reopening the screen from a child fragment keeps the original baseline, so edits made
        // since then count as changes.
        if (initialInvoiceData == null)
        {
            initialInvoiceData = new HashMap(invoiceData);
            initialItems = new ArrayList(items);
            initialPayments = new ArrayList(payments);
            initialTaxes = new ArrayList(taxes);
        }

        // Placed last, so performClick reaches onClick through the listeners attached above.
        if (getActivity() != null)
        {
            if(pendingResult == resultFirstAction)
            {
                Button pdfButton = getActivity().findViewById(R.id.pdf_save_button);
                pdfButton.performClick();
            }
            if(pendingResult == resultSecondAction)
            {
                Button printButton = getActivity().findViewById(R.id.print_button);
                printButton.performClick();
            }
        }
        pendingResult = resultNone;
    }

    /**
     * Records only which of the two known result codes arrived; other codes leave pendingResult as
     * it is. The action itself runs when onActivityCreated next rebuilds the view.
     */
    @Override
    public final void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        if(resultCode == resultFirstAction)
            pendingResult = resultFirstAction;
        else
        if(resultCode == resultSecondAction)
            pendingResult = resultSecondAction;
    }
}
