/*
 * Wraps a caller's TextAppearanceFontCallback so that a retrieved font is first applied to one
 * TextPaint through TextAppearance.applyTypefaceToPaint and then reported on unchanged, while
 * failures pass straight through. TextAppearance.applyFontToPaint creates it to swap the real font
 * into a paint that already holds the fallback.
 */
package app.text;

import com.google.android.material.resources.TextAppearanceFontCallback;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class ApplyFontCallback extends TextAppearanceFontCallback
{

	public final TextAppearance appearance;
	public final Context context;
	public final TextPaint paint;
	public final TextAppearanceFontCallback callback;

	public ApplyFontCallback(TextAppearance appearance, Context context, TextPaint paint, TextAppearanceFontCallback callback) {
		this.appearance = appearance;
		this.context = context;
		this.paint = paint;
		this.callback = callback;
	}

	@Override
	public final void onFontRetrievalFailed(int reason) {
		callback.onFontRetrievalFailed(reason);
	}

	@Override
	public final void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
		appearance.applyTypefaceToPaint(context, paint, typeface);
		callback.onFontRetrieved(typeface, fontResolvedSynchronously);
	}
}
