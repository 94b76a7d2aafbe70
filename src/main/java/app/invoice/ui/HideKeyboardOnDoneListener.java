/*
 * On the keyboard's Done action, hides the soft keyboard, takes focus off the field and gives it
 * to the linearLayoutCompat1 view of the same window.
 */
package app.invoice.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.tordetia.Invoicecreator.R;

public final class HideKeyboardOnDoneListener implements TextView.OnEditorActionListener {
    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Other actions return false so default handling still runs.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        ((InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textView.getWindowToken(), 0);
        textView.clearFocus();
        // That view must exist in the root view; otherwise findViewById returns null and this call
        // throws.
        textView.getRootView().findViewById(R.id.linearLayoutCompat1).requestFocus();
        // Returning true marks the Done action as handled.
        return true;
    }
}
