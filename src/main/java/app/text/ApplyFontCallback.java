package app.text;

import com.google.android.material.resources.TextAppearanceFontCallback;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * Puts a late-arriving font on the paint and then passes it on to the wrapped callback. Failures
 * are only passed on.
 */
public final class ApplyFontCallback extends TextAppearanceFontCallback
{

	public final TextAppearance appearance;
	public final Context context;
	public final TextPaint paint;
	public final TextAppearanceFontCallback callback;

	public ApplyFontCallback(TextAppearance textappearance, Context context1, TextPaint textpaint, TextAppearanceFontCallback dataformcallback) {
		appearance = textappearance;
		context = context1;
		paint = textpaint;
		callback = dataformcallback;
	}

	@Override
	public final void onFontRetrievalFailed(int i) {
		callback.onFontRetrievalFailed(i);
	}

	@Override
	public final void onFontRetrieved(Typeface typeface, boolean flag) {
		TextAppearance textappearance = appearance;
		Context context1 = context;
		TextPaint textpaint = paint;
		// The paint is updated before the wrapped callback is told.
		textappearance.applyTypefaceToPaint(context1, textpaint, typeface);
		callback.onFontRetrieved(typeface, flag);
	}
}
