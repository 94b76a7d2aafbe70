package app.text;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.resources.MaterialResources;

import com.google.android.material.resources.TextAppearanceFontCallback;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;

/**
 * Text styling read from a text-appearance style. The font is resolved either synchronously or
 * through a callback.
 */
public final class TextAppearance
{
	public Typeface font;
	public boolean fontLoaded;
	public final int fontFamily;
	public final int fontResId;
	public final String familyName;
	public final ColorStateList textColor;
	public float textSize;
	public final int textStyle;
	public final float letterSpacing;
	public final boolean hasLetterSpacing;
	public final ColorStateList shadowColor;
	public final float shadowDx;
	public final float shadowDy;
	public final float shadowRadius;

	public TextAppearance(Context context, int i) {
		fontLoaded = false;
		// Indices passed to this typed array are positions in appcompat's R.styleable.TextAppearance.
		TypedArray typedarray = context.obtainStyledAttributes(i, androidx.appcompat.R.styleable.TextAppearance);
		textSize = typedarray.getDimension(0, 0.0F);
		textColor = MaterialResources.getColorStateList(context, typedarray, 3);
		MaterialResources.getColorStateList(context, typedarray, 4);
		MaterialResources.getColorStateList(context, typedarray, 5);
		textStyle = typedarray.getInt(2, 0);
		// Defaults to 1, which ensureTypeface maps to sans-serif.
		fontFamily = typedarray.getInt(1, 1);
		// The app fontFamily takes precedence over index 10 when present. The chosen index supplies
		// both the resource id and the family name.
		boolean flag = typedarray.hasValue(androidx.appcompat.R.styleable.TextAppearance_fontFamily);
		int j;
		if (flag) {
			j = androidx.appcompat.R.styleable.TextAppearance_fontFamily;
		} else {
			j = 10;
		}
		fontResId = typedarray.getResourceId(j, 0);
		familyName = typedarray.getString(j);
		typedarray.getBoolean(androidx.appcompat.R.styleable.TextAppearance_textAllCaps, false);
		shadowColor = MaterialResources.getColorStateList(context, typedarray, 6);
		shadowDx = typedarray.getFloat(7, 0.0F);
		shadowDy = typedarray.getFloat(8, 0.0F);
		shadowRadius = typedarray.getFloat(9, 0.0F);
		// The array must not be read after recycle.
		typedarray.recycle();
		TypedArray spacingArray = context.obtainStyledAttributes(i, com.google.android.material.R.styleable.MaterialTextAppearance);
		// Keeps an absent attribute apart from an explicit 0, so an unset spacing leaves the
		// paint's value alone.
		hasLetterSpacing = spacingArray.hasValue(0);
		letterSpacing = spacingArray.getFloat(0, 0.0F);
		spacingArray.recycle();
	}

	/**
	 * If font is still null, tries the family name first, then the fontFamily code (1 sans-serif,
	 * 2 serif, 3 monospace, else default). The result is styled with textStyle.
	 */
	public final void ensureTypeface() {
		Typeface typeface = font;
		int j = textStyle;
		if (typeface == null) {
			String s = familyName;
			if (s != null) {
				font = Typeface.create(s, j);
			}
		}
		if (font == null) {
			int i = fontFamily;
			switch (i) {
			case 1:
				font = Typeface.SANS_SERIF;
				break;

			case 2:
				font = Typeface.SERIF;
				break;

			case 3:
				font = Typeface.MONOSPACE;
				break;
			default:
				font = Typeface.DEFAULT;
				break;
			}
			font = Typeface.create(font, j);
		}
	}

	/**
	 * Loads the font synchronously, skipping the resource in restricted contexts. After the first
	 * call the cached font is returned.
	 */
	public final Typeface getFont(Context context)
	{
		if (fontLoaded) {
			return font;
		}
		if (!context.isRestricted()) {
			// A missing or unsupported font resource falls back silently. Other exceptions are
			// logged before the fallback.
			try {
				font = ResourcesCompat.getFont(context, fontResId);
				if (font != null) {
					font = Typeface.create(font, textStyle);
				}
			} catch (UnsupportedOperationException | Resources.NotFoundException e) {

			} catch (Exception exception) {
				Log.d("TextAppearance", (new StringBuilder()).append("Error loading font ").append(familyName).toString(), exception);
			}
		}
		ensureTypeface();
		// Set whatever the outcome, so a failed load is not retried.
		fontLoaded = true;
		return font;
	}

	/**
	 * Fills font synchronously first. It then either reports the cached font at once (flag true)
	 * or requests it and reports through AppearanceCallback. Failure codes are -4 for a restricted
	 * context, 1 for not found and -3 otherwise.
	 */
	public final void loadFontAsync(Context context, TextAppearanceFontCallback dataformcallback) {
		if (hasFontResource(context)) {
			getFont(context);
		} else {
			ensureTypeface();
		}
		int fontResId;
		fontResId = this.fontResId;
		// With no resource id there is nothing to load, so the current font is reported.
		if (fontResId == 0) {
			fontLoaded = true;
		}
		if (!fontLoaded) {
			try {
				ResourcesCompat.FontCallback appearancecallback;
				appearancecallback = new AppearanceCallback(this, dataformcallback);
				// A restricted context is reported by getFont itself, with -4.
				ResourcesCompat.getFont(context, fontResId, appearancecallback, null);
			} catch (Resources.NotFoundException e) {
				fontLoaded = true;
				dataformcallback.onFontRetrievalFailed(1);
			} catch (Exception exception) {
				Log.d("TextAppearance", (new StringBuilder()).append("Error loading font ").append(familyName).toString(), exception);
				fontLoaded = true;
				dataformcallback.onFontRetrievalFailed(-3);
			}
		} else {
			dataformcallback.onFontRetrieved(font, true);
		}
	}

	/**
	 * True only when requestFont, called without a callback, returns a typeface for this id.
	 */
	public final boolean hasFontResource(Context context) {
		Typeface typeface = null;
		int id = fontResId;
		if (id != 0) {
			if (!context.isRestricted()) {
				typeface = ResourcesCompat.getCachedFont(context, id);
			}
		}
		if (typeface != null) {
			return true;
		}
		return false;
	}

	public final void applyToPaint(Context context, TextPaint textpaint, TextAppearanceFontCallback dataformcallback) {
		applyFontToPaint(context, textpaint, dataformcallback);
		ColorStateList colorstatelist = textColor;
		if (colorstatelist != null) {
			int j = colorstatelist.getDefaultColor();
			// Colour is chosen for the paint's drawable state, with the default colour as
			// fallback.
			textpaint.setColor(colorstatelist.getColorForState(textpaint.drawableState, j));
		} else {
			textpaint.setColor(-16777216);
		}
		colorstatelist = shadowColor;
		// Without a shadow colour, 0 is passed as the shadow colour.
		int i2 = 0;
		if (colorstatelist != null) {
			i2 = colorstatelist.getDefaultColor();
			i2 = colorstatelist.getColorForState(textpaint.drawableState, i2);
		}
		textpaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, i2);
	}

	/**
	 * A font resource that resolves now is applied directly. Otherwise the fallback is applied and
	 * the loaded font replaces it later.
	 */
	public final void applyFontToPaint(Context context, TextPaint textpaint, TextAppearanceFontCallback dataformcallback) {
		if (hasFontResource(context)) {
			applyTypefaceToPaint(context, textpaint, getFont(context));
			return;
		} else {
			// apply the fallback now and swap in the real font once it has loaded
			ensureTypeface();
			applyTypefaceToPaint(context, textpaint, font);
			loadFontAsync(context, new ApplyFontCallback(this, context, textpaint, dataformcallback));
			return;
		}
	}

	public final void applyTypefaceToPaint(Context context, TextPaint textpaint, Typeface typeface) {
		// The configuration-adjusted typeface is used only when non-null.
		Typeface adjusted = adjustForConfiguration(context.getResources().getConfiguration(), typeface);
		if (adjusted != null) {
			typeface = adjusted;
		}
		textpaint.setTypeface(typeface);
		// fake the style bits that the typeface itself does not provide
		int i = ~typeface.getStyle() & textStyle;
		// Example: textStyle 3 (bold and italic) on a bold typeface (style 1) gives ~1 & 3 = 2, so
		// only italic is faked, by a -0.25 skew.
		textpaint.setFakeBoldText((i & 1) != 0);
		float f;
		if ((i & 2) != 0) {
			f = -0.25F;
		} else {
			f = 0.0F;
		}
		textpaint.setTextSkewX(f);
		textpaint.setTextSize(textSize);
		if (hasLetterSpacing) {
			textpaint.setLetterSpacing(letterSpacing);
		}
	}

	/**
	 * The typeface with the system's font weight adjustment (API 31+, e.g. bold text) added, or
	 * null when there is nothing to adjust.
	 */
	private static Typeface adjustForConfiguration(Configuration configuration, Typeface typeface) {
		if (Build.VERSION.SDK_INT >= 31 && typeface != null
				&& configuration.fontWeightAdjustment != Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED
				&& configuration.fontWeightAdjustment != 0) {
			int weight = Math.max(1, Math.min(1000, typeface.getWeight() + configuration.fontWeightAdjustment));
			return Typeface.create(typeface, weight, typeface.isItalic());
		}
		return null;
	}
}
