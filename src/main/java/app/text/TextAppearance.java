package app.text;

import app.res.ResourcesCompatCache;

import app.res.FontRequestCallback;

import app.styles.Styleables;

import app.support.Logger2;

import app.typeface.TypefaceUtils;

import app.util.AppUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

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
		// Indices passed to this typed array are positions in Styleables.textAppearanceAttrs.
		TypedArray typedarray = context.obtainStyledAttributes(i, Styleables.textAppearanceAttrs);
		textSize = typedarray.getDimension(0, 0.0F);
		textColor = Logger2.readColorStateList(context, typedarray, 3);
		Logger2.readColorStateList(context, typedarray, 4);
		Logger2.readColorStateList(context, typedarray, 5);
		textStyle = typedarray.getInt(2, 0);
		// Defaults to 1, which ensureTypeface maps to sans-serif.
		fontFamily = typedarray.getInt(1, 1);
		// Index 12 takes precedence over 10 when present. The chosen index supplies both the
		// resource id and the family name.
		boolean flag = typedarray.hasValue(12);
		int j;
		if (flag) {
			j = 12;
		} else {
			j = 10;
		}
		fontResId = typedarray.getResourceId(j, 0);
		familyName = typedarray.getString(j);
		typedarray.getBoolean(14, false);
		shadowColor = Logger2.readColorStateList(context, typedarray, 6);
		shadowDx = typedarray.getFloat(7, 0.0F);
		shadowDy = typedarray.getFloat(8, 0.0F);
		shadowRadius = typedarray.getFloat(9, 0.0F);
		// The array must not be read after recycle.
		typedarray.recycle();
		TypedArray spacingArray = context.obtainStyledAttributes(i, Styleables.letterSpacingAttrs);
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
				font = ResourcesCompatCache.loadTypeface(context, fontResId);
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
	public final void loadFontAsync(Context context, AppUtils dataformcallback) {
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
				FontRequestCallback appearancecallback;
				appearancecallback = new AppearanceCallback(this, dataformcallback);
				ThreadLocal typedValues = ResourcesCompatCache.typedValues;
				if (context.isRestricted()) {
					appearancecallback.notifyFailure(-4);
				} else {
					ResourcesCompatCache.requestFont(context, fontResId, new TypedValue(), 0, appearancecallback, false, false);
				}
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
			ThreadLocal typedValues = ResourcesCompatCache.typedValues;
			if (!context.isRestricted()) {
				typeface = ResourcesCompatCache.requestFont(context, id, new TypedValue(), 0, null, false, true);
			}
		}
		if (typeface != null) {
			return true;
		}
		return false;
	}

	public final void applyToPaint(Context context, TextPaint textpaint, AppUtils dataformcallback) {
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
	public final void applyFontToPaint(Context context, TextPaint textpaint, AppUtils dataformcallback) {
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
		Typeface adjusted = TypefaceUtils.adjustForConfiguration(context.getResources().getConfiguration(), typeface);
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
}
