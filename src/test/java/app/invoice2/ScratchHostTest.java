package app.invoice2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import app.invoice.ui.InvoiceDatabaseHelper;
import app.invoice.ui2.ContainerFragment;
import com.tordetia.Invoicecreator.R;

@RunWith(RobolectricTestRunner.class)
public class ScratchHostTest {
    public static class Box extends ContainerFragment {
        @Override
        public android.view.View onCreateView(android.view.LayoutInflater i, android.view.ViewGroup c, Bundle b) {
            return i.inflate(R.layout.fragment_container, null);
        }
    }
    public static class Host extends AppCompatActivity {
        @Override protected void onCreate(Bundle b) {
            setTheme(R.style.AppTheme);
            super.onCreate(b);
            FrameLayout f = new FrameLayout(this); f.setId(0x7f0fffff);
            setContentView(f);
            getSupportFragmentManager().beginTransaction().add(0x7f0fffff, new Box(), "box").commitNow();
        }
        @Override public void onBackPressed() {
            Box box = (Box) getSupportFragmentManager().findFragmentByTag("box");
            if (!box.popFragment()) super.onBackPressed();
        }
    }
    @After public void reset() {
        if (InvoiceDatabaseHelper.instance != null) InvoiceDatabaseHelper.instance.close();
        InvoiceDatabaseHelper.instance = null;
    }
    Host h; Box box;
    void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    AddInvoiceFragment open(int type, String id) {
        AddInvoiceFragment f = new AddInvoiceFragment();
        f.documentType = type; f.invoiceId = id;
        f.setArguments(bundles.BundleUtils.createBundle("fragment_tag", "add_invoice_tag"));
        box.showFragment(f, true);
        idle();
        return f;
    }
    String text(int id) { return ((TextView) h.findViewById(id)).getText().toString(); }
    void click(int id) { h.findViewById(id).performClick(); idle(); }
    static String one(String sql) {
        try (Cursor c = InvoiceDatabaseHelper.instance.database.rawQuery(sql, null)) { c.moveToFirst(); return c.getString(0); }
    }
    static HashMap item(String name, String price, String qty, String total, String taxable) {
        HashMap m = new HashMap();
        m.put("inv_ItemName", name); m.put("inv_ItemPrice", price); m.put("inv_ItemQuantity", qty);
        m.put("inv_ItemDiscount", "0"); m.put("inv_ItemDiscountType", "2"); m.put("inv_ItemTotal", total);
        m.put("inv_Taxable", taxable); m.put("inv_ItemDesc", ""); m.put("inv_ItemID", ""); m.put("inv_UniqueID", "");
        return m;
    }

    static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof android.view.ViewGroup) { android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) { T t = find(g.getChildAt(i), c); if (t != null) return t; } }
        return null;
    }
    @Test public void flows() {
        h = Robolectric.buildActivity(Host.class).setup().get();
        box = (Box) h.getSupportFragmentManager().findFragmentByTag("box");
        SQLiteDatabase db = InvoiceDatabaseHelper.getInstance(h).database;
        db.execSQL("UPDATE taxes SET tax_Percentage=5 WHERE tax_ID=1");
        db.execSQL("INSERT INTO business (bus_ID,bus_CompanyName) VALUES (2,'Second Co')");
        AddInvoiceFragment f = open(1, null);
        System.out.println("NUM " + text(R.id.invoice_no_field) + " DATE " + text(R.id.date_value));
        // items seeded
        f.items.add(item("Chair", "50", "2", "100", "1"));
        f.items.add(item("Desk", "50", "1", "50", "0"));
        // date
        click(R.id.date_layout);
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(2024, 2, 10);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle();
        System.out.println("DATE " + text(R.id.date_value));
        // due terms
        click(R.id.due_terms_layout);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d.findViewById(R.id.payment_duration_list_view);
        System.out.println("LV count " + lv.getCount());
        lv.performItemClick(null, 4, 4); idle();
        System.out.println("DUE " + text(R.id.due_date_value) + " showing " + d.isShowing());
        // business
        Spinner sp = h.findViewById(R.id.bank_spinner);
        sp.setSelection(1); idle();
        System.out.println("BUS " + f.invoiceData.get("inv_CompanyID"));
        // shipping
        click(R.id.shipping_layout);
        AlertDialog ad = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText et = find(ad.getWindow().getDecorView(), EditText.class);
        System.out.println("AD view " + et.getText());
        et.setText("12.5");
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle();
        System.out.println("SHIP " + text(R.id.shipping_value) + " TOTAL " + text(R.id.grand_total_value)+ " SUB " + text(R.id.sub_total_value) + " showing " + ad.isShowing());
        System.out.println("DATA " + f.invoiceData);
        // discount
        click(R.id.discount_layout);
        Spinner ds = h.findViewById(R.id.invoice_discount_spinner);
        System.out.println("DSP " + ds.getSelectedItem());
        ((EditText) h.findViewById(R.id.invoice_discount_percent)).setText("10");
        click(R.id.invoice_discount_save_button);
        System.out.println("DISC " + text(R.id.discount_head) + " " + text(R.id.discount_value) + " TOTAL " + text(R.id.grand_total_value));
        // tax
        LinearLayout taxes = h.findViewById(R.id.tax_list_container);
        System.out.println("TAXROWS " + taxes.getChildCount() + " " + text(2000) + " " + text(3000));
        taxes.findViewWithTag("taxRow0").performClick(); idle();
        ((EditText) h.findViewById(R.id.etv_tax_name)).setText("GST");
        ((EditText) h.findViewById(R.id.etv_tax_percent)).setText("7.5");
        click(R.id.btn_save_tax);
        System.out.println("TAX " + text(2000) + " " + text(3000) + " TOTAL " + text(R.id.grand_total_value));
        // notes
        click(R.id.notes_layout);
        ((EditText) h.findViewById(R.id.etv_invoice_notes)).setText("Thanks");
        click(R.id.btn_save_invoice_notes);
        System.out.println("NOTES " + text(R.id.notes_value));
        // payment + signature seeded
        HashMap p = new HashMap(); p.put("pmt_Date", new Date()); p.put("pmt_Amount", "20"); p.put("pmt_Type", "1"); p.put("pmt_Notes", "cash");
        f.payments.add(p);
        f.invoiceData.put("key_inv_signature_base64", "AAAA");
        click(R.id.shipping_layout);
        ad = (AlertDialog) ShadowDialog.getLatestDialog();
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle();
        System.out.println("PAID " + text(R.id.total_paid_value) + " DUE " + text(R.id.invoice_total_due_value) + " TOTAL " + text(R.id.grand_total_value));
        ((EditText) h.findViewById(R.id.po_field)).setText("PO-7");
        click(R.id.save_button);
        System.out.println("AFTER SAVE frag " + h.findViewById(R.id.save_button) + " stack " + box.getChildFragmentManager().getBackStackEntryCount());
        System.out.println("DB " + one("SELECT inv_Number||'|'||inv_PONumber||'|'||inv_Date||'|'||inv_GrandTotal||'|'||inv_TotalPaid||'|'||inv_DueDate||'|'||inv_DueDateType||'|'||inv_CompanyID||'|'||inv_DiscountType||'|'||inv_DiscountValue||'|'||inv_ShippingValue||'|'||inv_Notes FROM invoice"));
        System.out.println("DB items " + one("SELECT group_concat(inv_ItemName||':'||inv_ItemTotal||':'||inv_Order) FROM invoice_items"));
        System.out.println("DB taxes " + one("SELECT group_concat(invt_TaxName||':'||invt_TaxPercent) FROM invoice_taxes"));
        System.out.println("DB pay " + one("SELECT group_concat(pmt_Amount||':'||pmt_Date) FROM payments"));
        System.out.println("DB sig " + one("SELECT group_concat(sign_Data) FROM invoice_signature"));
        String id = one("SELECT inv_ID FROM invoice");
        AddInvoiceFragment g = open(1, id);
        System.out.println("RE " + text(R.id.invoice_no_field) + " " + text(R.id.po_field) + " " + text(R.id.date_value) + " " + text(R.id.due_date_value) + " " + text(R.id.discount_head) + " " + text(R.id.grand_total_value)+ " " + text(R.id.total_paid_value)+ " " + text(R.id.invoice_total_due_value) + " " + text(2000) + " " + text(R.id.notes_value) + " " + text(5000) + " " + text(5001)+ " bus " + ((Spinner) h.findViewById(R.id.bank_spinner)).getSelectedItemPosition());
        h.onBackPressed(); idle();
        System.out.println("BACK unchanged stack " + box.getChildFragmentManager().getBackStackEntryCount());
        g = open(1, id);
        ((EditText) h.findViewById(R.id.invoice_no_field)).setText("");
        click(R.id.save_button);
        System.out.println("EMPTY err " + ((EditText) h.findViewById(R.id.invoice_no_field)).getError() + " stack " + box.getChildFragmentManager().getBackStackEntryCount());
        h.onBackPressed(); idle();
        Dialog ex = ShadowDialog.getLatestDialog();
        System.out.println("ASK " + ex.isShowing() + " stack " + box.getChildFragmentManager().getBackStackEntryCount());
        ex.findViewById(R.id.yes).performClick(); idle();
        System.out.println("STAY stack " + box.getChildFragmentManager().getBackStackEntryCount());
        h.onBackPressed(); idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick(); idle();
        System.out.println("LEAVE stack " + box.getChildFragmentManager().getBackStackEntryCount() + " num " + one("SELECT inv_Number FROM invoice"));
        AddInvoiceFragment e = open(4, null);
        System.out.println("EST " + text(R.id.invoice_no_field) + " " + h.findViewById(R.id.total_paid_layout).getVisibility());
    }
}
