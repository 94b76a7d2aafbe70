/*
 * Launches the Dashboard, reaches the invoice form and offers helpers that act on views by id and
 * then run the main looper, so each click or edit has taken effect before the next step. openForm
 * sets the shared Dashboard field d that every helper reads, so it must run first. The static
 * database helper is closed after each test, and one reads single values from it to check what the
 * form stored.
 */
package app.invoice2;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.tordetia.Invoicecreator.Dashboard;
import com.tordetia.Invoicecreator.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import app.invoice.ui.InvoiceDatabaseHelper;

/** Drives the form as a user reaches it: Dashboard -> Invoices tab -> add (or a saved row). */
abstract class FormTest {
    Dashboard d;

    @After
    public void reset() {
        // The helper sits in a static field that outlives the test's application, so it is closed
        // and nulled to keep the next test from reusing it.
        if (InvoiceDatabaseHelper.instance != null) InvoiceDatabaseHelper.instance.close();
        InvoiceDatabaseHelper.instance = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app, opens the Invoices tab and its add button; returns the form. */
    AddInvoiceFragment openForm() {
        d = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Tab 0 is the Invoices tab; idling lets its fragment attach before the add button is
        // looked up.
        d.tabHost.setCurrentTab(0);
        idle();
        click(R.id.addInvoiceButton);
        return (AddInvoiceFragment) tagged("add_invoice_tag");
    }

    Fragment tagged(String tag) {
        // The tab's fragment is found by the current tab tag, then the form among that fragment's
        // children; the result is null if no child has the tag.
        return d.getSupportFragmentManager().findFragmentByTag(d.tabHost.getCurrentTabTag())
                .getChildFragmentManager().findFragmentByTag(tag);
    }

    void click(int id) {
        d.findViewById(id).performClick();
        idle();
    }

    void type(int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
        idle();
    }

    String text(int id) {
        return String.valueOf(((TextView) d.findViewById(id)).getText());
    }

    String error(int id) {
        return String.valueOf(((TextView) d.findViewById(id)).getError());
    }

    void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    HashMap line(AddInvoiceFragment form, int i) {
        return (HashMap) form.items.get(i);
    }

    void discountType(int position) {
        ((Spinner) d.findViewById(R.id.discount_type)).setSelection(position);
        idle();
    }

    String one(String sql, String... args) {
        Cursor c = InvoiceDatabaseHelper.instance.database.rawQuery(sql, args);
        // Null when no row matches, which tests use to check that a row is gone; the cursor is
        // closed either way.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /** Adds a line with a name and price through the line form. */
    void addLine(String name, String price) {
        click(R.id.add_item_button);
        type(R.id.invoice_item_name, name);
        type(R.id.invoice_item_price, price);
        click(R.id.btn_save_invoice);
    }

    /** Saves the form (back to the list) and opens the first row of the invoice list again. */
    AddInvoiceFragment saveAndReopen() {
        click(R.id.save_button);
        ListView list = d.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        return (AddInvoiceFragment) tagged("add_invoice_tag");
    }
}
