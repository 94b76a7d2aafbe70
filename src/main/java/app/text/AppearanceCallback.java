/*
 * Bridges a ResourcesCompat font callback to a TextAppearanceFontCallback for
 * TextAppearance.loadFontAsync: a retrieved font is restyled with the appearance's textStyle,
 * cached in the appearance, marked loaded and passed on. A failure also marks the appearance
 * loaded, so later getFont calls return the font already set instead of retrying.
 */
package app.text;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.resources.TextAppearanceFontCallback;

import android.graphics.Typeface;

public final class AppearanceCallback extends ResourcesCompat.FontCallback
{

	public final TextAppearance appearance;
	public final TextAppearanceFontCallback callback;

	public AppearanceCallback(TextAppearance appearance, TextAppearanceFontCallback callback) {
		this.appearance = appearance;
		this.callback = callback;
	}

	@Override
	public final void onFontRetrievalFailed(int reason) {
		appearance.fontLoaded = true;
		callback.onFontRetrievalFailed(reason);
	}

	@Override
	public final void onFontRetrieved(Typeface typeface) {
		appearance.font = Typeface.create(typeface, appearance.textStyle);
		appearance.fontLoaded = true;
		typeface = appearance.font;
		// false tells the receiver that the font arrived asynchronously.
		callback.onFontRetrieved(typeface, false);
	}
}
