/*
 * Handles the client form's save tap by flagging the form as saved, then asking it to save with
 * true as its argument.
 */
package app.invoice2;

import android.view.View;

/**
 * Save button of the client form. The form is marked saved first, so the Back press that follows a
 * successful save does not save it a second time.
 */
public class SaveClientClickListener implements View.OnClickListener {
    public final ClientEditFragment owner;

    public SaveClientClickListener(ClientEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Set before saveClient runs, so the flag is already true during that save.
        owner.saved = true;
        owner.saveClient(true);
    }
}
