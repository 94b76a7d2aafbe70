package app.cache;

import android.content.Context;

import app.sort.SortListener;

// SKELETON: compiles only; its issue gives it its behaviour.
public class ListChoiceDialog {
    public final Context context;
    public String title;
    public SortListener listener;
    public ChoiceOption[] options;

    public ListChoiceDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {
    }
}
