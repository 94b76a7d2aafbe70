package app.text;

import app.util.AppUtils;

import android.graphics.Typeface;

import app.callback.PermissionCallback;

import app.widget.TypefaceTarget;

/**
 * Passes font load results to the holder's target unless cancelled. Failure and success both end
 * with a typeface being offered to the target.
 */
public final class FontLoadCallback extends AppUtils
{
	public boolean cancelled;
	public final Typeface typeface;
	public final PermissionCallback holder;

	public FontLoadCallback(PermissionCallback holder, Typeface typeface) {
		this.typeface = typeface;
		this.holder = holder;
	}

	@Override
	public final void onFontRetrievalFailed(int i) {
		if (!cancelled) {
			// fall back to the typeface given at construction
			TypefaceTarget inputdialog = (TypefaceTarget) holder.target;
			// The target recalculates only when updateTypeface returns true.
			if (inputdialog.updateTypeface(typeface)) {
				inputdialog.recalculate(false);
			}
		}
	}

	@Override
	public final void onFontRetrieved(Typeface typeface, boolean flag) {
		if (!cancelled) {
			TypefaceTarget inputdialog = (TypefaceTarget) holder.target;
			if (inputdialog.updateTypeface(typeface)) {
				inputdialog.recalculate(false);
			}
		}
	}
}
