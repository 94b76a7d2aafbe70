/*
 * Exercises the invoice line editor and the item catalogue through the form, checking live totals,
 * field errors, the form's items list and the rows stored in the items and invoice_items tables.
 * Each test starts from openForm, and item fills the catalogue's add form, which must already be
 * open.
 */
package app.invoice2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.tordetia.Invoicecreator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Invoice lines and the item catalogue, from the form: Dashboard -> Invoices -> add. */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest extends FormTest {
    void item(String name, String price) {
        click(R.id.items_add_button);
        type(R.id.etv_item_name, name);
        type(R.id.etv_item_price, price);
        click(R.id.btn_save_item);
    }

    @Test
    public void addALineWithPercentOrFixedDiscount() {
        AddInvoiceFragment form = openForm();
        click(R.id.add_item_button);
        type(R.id.invoice_item_price, "10");
        type(R.id.invoice_item_quantity, "3");
        type(R.id.invoice_item_discount, "15");
        // 10 x 3 = 30, and a 15 percent discount takes 4.50 off, leaving 25.50.
        assertEquals("$25.50", text(R.id.invoice_item_total));
        discountType(1);
        // Position 1 makes the discount a fixed amount: 30 - 15 = 15.00.
        assertEquals("$15.00", text(R.id.invoice_item_total));
        click(R.id.btn_save_invoice);
        assertEquals("Please enter the item name", error(R.id.invoice_item_name));
        // A line without a name is refused and nothing is added to the items list.
        assertEquals(0, form.items.size());

        // 10.05 x 2.5 = 25.125, rounded half-even
        type(R.id.invoice_item_name, "Desk");
        type(R.id.invoice_item_price, "10.05");
        type(R.id.invoice_item_quantity, "2.5");
        type(R.id.invoice_item_discount, "");
        assertEquals("$25.12", text(R.id.invoice_item_total));
        click(R.id.btn_save_invoice);
        assertEquals("25.12", line(form, 0).get("inv_ItemTotal"));
        // The stored total is a plain number without currency, and the discount type is still 1
        // because the spinner kept the fixed selection through the failed save.
        assertEquals("1", line(form, 0).get("inv_ItemDiscountType"));
        assertEquals("Desk", text(5000));
        assertEquals("$25.12", text(R.id.grand_total_value));
    }

    @Test
    public void createEditAndDeleteASavedItem() {
        openForm();
        click(R.id.search_item_button);
        click(R.id.items_add_button);
        type(R.id.etv_item_price, "5");
        click(R.id.btn_save_item);
        // Name and price are checked one at a time: a missing name is reported first, then, once a
        // name is given, a missing price.
        assertEquals("Please enter the item name", error(R.id.etv_item_name));
        type(R.id.etv_item_price, "");
        type(R.id.etv_item_name, "Chair");
        click(R.id.btn_save_item);
        assertEquals("Please enter the item price", error(R.id.etv_item_price));
        type(R.id.etv_item_price, "5");
        click(R.id.btn_save_item);
        assertEquals("Item saved", ShadowToast.getTextOfLatestToast());
        ListView list = d.findViewById(R.id.items_list_view);
        assertEquals(1, list.getAdapter().getCount());

        String id = one("SELECT item_ID FROM items WHERE item_Name='Chair'");
        list.performItemClick(list.getChildAt(0), 0, 0); // picker mode: a tap adds it to the form
        idle();
        // The catalogue is opened again and its list looked up afresh before the long press, which
        // opens the item's edit form filled from the saved row.
        click(R.id.search_item_button);
        list = d.findViewById(R.id.items_list_view);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        idle();
        assertEquals("Chair", text(R.id.etv_item_name));
        type(R.id.etv_item_price, "7.5");
        click(R.id.btn_save_item);
        // The edit updates the same row, found by the id read before, and the price is stored as
        // typed.
        assertEquals("7.5", one("SELECT item_Price FROM items WHERE item_ID=?", id));

        list = d.findViewById(R.id.items_list_view);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        idle();
        click(R.id.btn_delete_item);
        confirm();
        assertNull(one("SELECT item_ID FROM items WHERE item_ID=?", id));
        assertEquals(0, ((ListView) d.findViewById(R.id.items_list_view)).getAdapter().getCount());
    }

    @Test
    public void addALineFromTheCatalogue() {
        AddInvoiceFragment form = openForm();
        click(R.id.search_item_button);
        item("Lamp", "12.5");
        ListView list = d.findViewById(R.id.items_list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals("Lamp", text(5000));
        assertEquals("$12.50", text(R.id.grand_total_value));
        assertEquals(one("SELECT item_ID FROM items"), line(form, 0).get("inv_ItemID"));

        // an edited line keeps its catalogue link
        saveAndReopen();
        // After a save and reopen, the first line is edited and the form saved again; the stored
        // line must still point at the catalogue item.
        click(4000);
        type(R.id.invoice_item_quantity, "2");
        click(R.id.btn_save_invoice);
        click(R.id.save_button);
        assertEquals(one("SELECT item_ID FROM items"), one("SELECT inv_ItemID FROM invoice_items"));
    }

    @Test
    public void editALine() {
        AddInvoiceFragment form = openForm();
        click(R.id.add_item_button);
        type(R.id.invoice_item_name, "Desk");
        type(R.id.invoice_item_price, "40");
        type(R.id.invoice_item_discount, "10");
        click(R.id.btn_save_invoice);
        click(4000);
        assertEquals("Desk", text(R.id.invoice_item_name));
        // The discount type was left at its default, a percentage: 40 less 10 percent is 36.00.
        assertEquals("$36.00", text(R.id.invoice_item_total));
        type(R.id.invoice_item_quantity, "2");
        click(R.id.btn_save_invoice);
        assertEquals(1, form.items.size());
        // Editing replaces the line rather than adding one: 2 x 36 = 72, stored without trailing
        // zeros.
        assertEquals("72", line(form, 0).get("inv_ItemTotal"));
        assertEquals("$72.00", text(R.id.grand_total_value));
    }

    @Test
    public void removeALineAfterConfirming() {
        AddInvoiceFragment form = openForm();
        for (String name : new String[] {"Desk", "Lamp", "Pen"}) {
            addLine(name, "10");
        }
        // A long press on the second line, once confirmed, removes it; the later rows move up, so
        // the second row now shows Pen and the total drops from 30 to 20.
        d.findViewById(4001).performLongClick();
        idle();
        confirm();
        assertEquals(2, form.items.size());
        assertEquals("Pen", text(5001));
        assertEquals("$20.00", text(R.id.grand_total_value));

        // the line editor's delete removes the line it edits
        click(4000);
        click(R.id.btn_delete);
        confirm();
        assertEquals(1, form.items.size());
        assertEquals("Pen", text(5000));
        assertEquals("$10.00", text(R.id.grand_total_value));
        assertFalse(form.removedItems.isEmpty());
    }

    @Test
    public void aNewLineCanAlsoBeSavedAsAnItem() {
        AddInvoiceFragment form = openForm();
        click(R.id.add_item_button);
        type(R.id.invoice_item_name, "Lamp");
        type(R.id.invoice_item_price, "12.5");
        // The switch is shown for a new line; with it on, saving also inserts an items row with
        // the typed name and price, and the line carries that row's id.
        assertTrue(d.findViewById(R.id.sw_save_to_items).isShown());
        click(R.id.sw_save_to_items);
        click(R.id.btn_save_invoice);
        assertEquals("Lamp:12.5", one("SELECT item_Name||':'||item_Price FROM items"));
        assertEquals(one("SELECT item_ID FROM items"), line(form, 0).get("inv_ItemID"));
    }

    @Test
    @Config(qualifiers = "de")
    public void underADecimalCommaLocaleLineAmountsKeepTheirValue() {
        openForm();
        addLine("Lamp", "12.5");
        // Under German settings, which use a decimal comma, the typed 12.5 must still mean twelve
        // and a half: amounts show 12.50 before and after a save and reopen, and the stored total
        // stays 12.5.
        assertEquals("$12.50 $12.50 x 1 $12.50", text(6000) + " " + text(7000) + " " + text(R.id.grand_total_value));
        saveAndReopen();
        assertEquals("12.5", one("SELECT inv_ItemTotal FROM invoice_items"));
        assertEquals("$12.50 $12.50 x 1 $12.50", text(6000) + " " + text(7000) + " " + text(R.id.grand_total_value));
    }
}
