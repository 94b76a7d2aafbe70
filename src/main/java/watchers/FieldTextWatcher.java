package watchers;

import android.text.Editable;
import android.text.TextWatcher;

// SKELETON: compiles only; its issue gives it its behaviour.
public class FieldTextWatcher implements TextWatcher {
    public final int code;
    public final Object owner;

    public FieldTextWatcher(int code, Object owner) {
        this.code = code;
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
