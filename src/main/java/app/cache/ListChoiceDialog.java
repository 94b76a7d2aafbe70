/*
 * Builds and shows a modal dialog of stacked radio groups from an options array that the caller
 * sets beforehand. The caller fills title, listener and options, then calls showDialog, and each
 * group's first check comes from its option's selectedIndex. On OK the checked button of every
 * group is read back and stored into its option. All picks then go to the listener together in one
 * int array, while Cancel dismisses with no callback at all.
 */
package app.cache;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import app.sort.SortListener;

/**
 * A dialog with one single-choice group per option (e.g. sort field and sort order). OK reports
 * the picked index of every group, in option order, through listener.onSortChanged.
 */
public class ListChoiceDialog {
    public final Context context;
    public String title;
    public SortListener listener;
    public ChoiceOption[] options;

    public ListChoiceDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, e.g. 32 px at density 2.0; the bottom edge gets no padding.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        final RadioGroup[] groups = new RadioGroup[options.length];
        for (int i = 0; i < options.length; i++) {
            groups[i] = new RadioGroup(context);
            for (int j = 0; j < options[i].labels.length; j++) {
                RadioButton button = new RadioButton(context);
                button.setText(options[i].labels[j]);
                groups[i].addView(button);
                // A selectedIndex outside 0..labels.length-1 leaves that group with nothing
                // checked.
                if (j == options[i].selectedIndex) {
                    button.setChecked(true);
                }
            }
            layout.addView(groups[i]);
        }

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // picked[i] starts at the old index, so a group with no checked button
                        // keeps its previous value instead of reporting an invalid one.
                        int[] picked = new int[groups.length];
                        for (int i = 0; i < groups.length; i++) {
                            picked[i] = options[i].selectedIndex;
                            for (int j = 0; j < groups[i].getChildCount(); j++) {
                                if (((RadioButton) groups[i].getChildAt(j)).isChecked()) {
                                    picked[i] = j;
                                }
                            }
                            options[i].selectedIndex = picked[i];
                        }
                        listener.onSortChanged(picked);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
