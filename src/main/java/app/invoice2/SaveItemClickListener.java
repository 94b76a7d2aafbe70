/*
 * Handles the item form's save button. It sets saveRequested before saveItem(true), so the back
 * press that saveItem triggers does not save a second time.
 */
package app.invoice2;

import android.util.Log;
import android.view.View;

public final class SaveItemClickListener
        implements View.OnClickListener {

    public final ItemEditFragment owner;

    public SaveItemClickListener(ItemEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Log.d("InvoiceLog", "Save Client Button Clicked");

        owner.saveRequested = true;
        owner.saveItem(true);

    }

}
