/*
 * Delivers a font result to a CancelableFontCallback.ApplyFont holder unless cancelled is set. A
 * retrieved font is passed on as it is; a failure passes the typeface given at construction
 * instead. Once cancelled is true, later results are dropped.
 */
package app.text;

import com.google.android.material.resources.TextAppearanceFontCallback;

import android.graphics.Typeface;

import com.google.android.material.resources.CancelableFontCallback;

public final class FontLoadCallback extends TextAppearanceFontCallback
{
	public boolean cancelled;
	public final Typeface typeface;
	public final CancelableFontCallback.ApplyFont holder;

	public FontLoadCallback(CancelableFontCallback.ApplyFont holder, Typeface typeface) {
		this.typeface = typeface;
		this.holder = holder;
	}

	@Override
	public final void onFontRetrievalFailed(int reason) {
		if (!cancelled) {
			// fall back to the typeface given at construction
			holder.apply(typeface);
		}
	}

	@Override
	public final void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
		if (!cancelled) {
			holder.apply(typeface);
		}
	}
}
