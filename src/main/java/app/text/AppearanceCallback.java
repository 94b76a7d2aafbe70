package app.text;

import app.res.FontRequestCallback;

import app.util.AppUtils;

import android.graphics.Typeface;

public final class AppearanceCallback extends FontRequestCallback
{

	public final TextAppearance appearance;
	public final AppUtils callback;

	public AppearanceCallback(TextAppearance textappearance, AppUtils dataformcallback) {
		appearance = textappearance;
		callback = dataformcallback;
	}

	@Override
	public final void onRequestFailed(int i) {
		// fontLoaded is set even on failure, so later getFont calls return the cached font instead
		// of loading again.
		appearance.fontLoaded = true;
		callback.onFontRetrievalFailed(i);
	}

	@Override
	public final void onFontRetrieved(Typeface typeface) {
		// The styled typeface, not the raw one, is cached and forwarded.
		appearance.font = Typeface.create(typeface, appearance.textStyle);
		appearance.fontLoaded = true;
		typeface = appearance.font;
		callback.onFontRetrieved(typeface, false);
	}
}
