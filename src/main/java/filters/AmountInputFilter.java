/*
 * Filters each edit of an amount field so the resulting text has digits and at most one decimal
 * point.
 */
package filters;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps amount fields to an unsigned decimal: digits and one '.'. Anything else (a currency
 * symbol, grouping commas, letters, '-') is dropped, so formatted amounts set as text stay usable.
 */
public final class AmountInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only the text outside the replaced range counts, so replacing a selection that holds the
        // point may add a new one.
        boolean dot = dest.subSequence(0, dstart).toString().contains(".")
                || dest.subSequence(dend, dest.length()).toString().contains(".");
        StringBuilder kept = new StringBuilder();
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c >= '0' && c <= '9' || c == '.' && !dot) {
                dot |= c == '.';
                kept.append(c);
            } else {
                changed = true;
            }
        }
        // null accepts the input unchanged. Example: typing "$1,2.5" into "3.0" keeps only "125".
        return changed ? kept : null;
    }
}
