/*
 * Reads a text appearance style into fields once, then resolves its font and applies size, color,
 * shadow, letter spacing and font to a TextPaint. Fonts come from three sources in order: the font
 * resource fontResId, the named family familyName, and a generic family chosen by the fontFamily
 * code; font holds the result and fontLoaded marks it final so getFont stops trying. applyToPaint
 * is the usual entry: when the resource is not cached it applies a fallback at once and lets
 * loadFontAsync, through AppearanceCallback and ApplyFontCallback, swap the real font in later.
 */
package app.text;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.resources.MaterialResources;

import com.google.android.material.resources.TextAppearanceFontCallback;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;

public final class TextAppearance
{
	public Typeface font;
	/**
	 * Once true, getFont returns font as it is; set by getFont, loadFontAsync and
	 * AppearanceCallback.
	 */
	public boolean fontLoaded;
	/**
	 * Generic family code: 1 sans serif (also the default when unset), 2 serif, 3 monospace, any
	 * other value the system default.
	 */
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

	public TextAppearance(Context context, int styleResId) {
		fontLoaded = false;
		// Indices passed to this typed array are positions in appcompat's R.styleable.TextAppearance.
		TypedArray typedArray = context.obtainStyledAttributes(styleResId, androidx.appcompat.R.styleable.TextAppearance);
		// 0 when the style sets no size, and applyTypefaceToPaint then sets that 0 on the paint.
		textSize = typedArray.getDimension(0, 0.0F);
		textColor = MaterialResources.getColorStateList(context, typedArray, 3);
		MaterialResources.getColorStateList(context, typedArray, 4);
		MaterialResources.getColorStateList(context, typedArray, 5);
		textStyle = typedArray.getInt(2, 0);
		fontFamily = typedArray.getInt(1, 1);
		// The app fontFamily takes precedence over index 10 when present. The chosen index supplies
		// both the resource id and the family name.
		boolean hasAppFontFamily = typedArray.hasValue(androidx.appcompat.R.styleable.TextAppearance_fontFamily);
		int fontIndex;
		if (hasAppFontFamily) {
			fontIndex = androidx.appcompat.R.styleable.TextAppearance_fontFamily;
		} else {
			fontIndex = 10;
		}
		// 0 when the attribute holds no font resource; loadFontAsync then treats the family-based
		// font as final.
		fontResId = typedArray.getResourceId(fontIndex, 0);
		familyName = typedArray.getString(fontIndex);
		typedArray.getBoolean(androidx.appcompat.R.styleable.TextAppearance_textAllCaps, false);
		shadowColor = MaterialResources.getColorStateList(context, typedArray, 6);
		shadowDx = typedArray.getFloat(7, 0.0F);
		shadowDy = typedArray.getFloat(8, 0.0F);
		shadowRadius = typedArray.getFloat(9, 0.0F);
		typedArray.recycle();
		TypedArray spacingArray = context.obtainStyledAttributes(styleResId, com.google.android.material.R.styleable.MaterialTextAppearance);
		// Letter spacing is applied only when the style sets it, so an unset value never overrides
		// the paint's spacing.
		hasLetterSpacing = spacingArray.hasValue(0);
		letterSpacing = spacingArray.getFloat(0, 0.0F);
		spacingArray.recycle();
	}

	/**
	 * Fills font only while it is null: first by family name with textStyle, then by the
	 * fontFamily code restyled the same way. E.g. no family name, fontFamily 3 and textStyle BOLD
	 * give a bold monospace.
	 */
	public final void ensureTypeface() {
		int style = textStyle;
		if (font == null) {
			if (familyName != null) {
				font = Typeface.create(familyName, style);
			}
		}
		if (font == null) {
			switch (fontFamily) {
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
			font = Typeface.create(font, style);
		}
	}

	public final Typeface getFont(Context context)
	{
		if (fontLoaded) {
			return font;
		}
		// A restricted context skips resource loading and falls through to ensureTypeface.
		if (!context.isRestricted()) {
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
		// Covers a null result or a failed load, because ensureTypeface acts only while font is
		// still null.
		ensureTypeface();
		// Set even after a failure, so later calls reuse the fallback instead of retrying.
		fontLoaded = true;
		return font;
	}

	/**
	 * Fills font synchronously first. It then either reports the cached font at once (synchronously)
	 * or requests it and reports through AppearanceCallback. Failure codes are -4 for a restricted
	 * context, 1 for not found and -3 otherwise.
	 */
	public final void loadFontAsync(Context context, TextAppearanceFontCallback callback) {
		if (hasFontResource(context)) {
			getFont(context);
		} else {
			ensureTypeface();
		}
		// With no resource there is nothing to fetch, so the family-based font is final and is
		// reported synchronously below.
		if (fontResId == 0) {
			fontLoaded = true;
		}
		if (!fontLoaded) {
			try {
				ResourcesCompat.FontCallback appearanceCallback;
				appearanceCallback = new AppearanceCallback(this, callback);
				// A restricted context is reported by getFont itself, with -4.
				ResourcesCompat.getFont(context, fontResId, appearanceCallback, null);
			} catch (Resources.NotFoundException e) {
				fontLoaded = true;
				callback.onFontRetrievalFailed(1);
			} catch (Exception exception) {
				Log.d("TextAppearance", (new StringBuilder()).append("Error loading font ").append(familyName).toString(), exception);
				fontLoaded = true;
				callback.onFontRetrievalFailed(-3);
			}
		} else {
			// Reached when getFont already ran on a cached font or when no resource exists; true
			// marks a synchronous result.
			callback.onFontRetrieved(font, true);
		}
	}

	/**
	 * True only when the resource is already in ResourcesCompat's cache; an existing but uncached
	 * resource returns false, which sends callers down the asynchronous path.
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

	public final void applyToPaint(Context context, TextPaint textPaint, TextAppearanceFontCallback callback) {
		applyFontToPaint(context, textPaint, callback);
		ColorStateList colorStateList = textColor;
		if (colorStateList != null) {
			int defaultColor = colorStateList.getDefaultColor();
			// Uses the color for the paint's current drawableState, or the list's default color
			// when that state has no entry.
			textPaint.setColor(colorStateList.getColorForState(textPaint.drawableState, defaultColor));
		} else {
			textPaint.setColor(Color.BLACK);
		}
		colorStateList = shadowColor;
		// 0 is a fully transparent color, so without a shadow color the shadow layer draws
		// nothing.
		int shadow = 0;
		if (colorStateList != null) {
			shadow = colorStateList.getDefaultColor();
			shadow = colorStateList.getColorForState(textPaint.drawableState, shadow);
		}
		textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadow);
	}

	public final void applyFontToPaint(Context context, TextPaint textPaint, TextAppearanceFontCallback callback) {
		if (hasFontResource(context)) {
			// A cached resource lets getFont return at once, so the callback is never invoked on
			// this path.
			applyTypefaceToPaint(context, textPaint, getFont(context));
			return;
		} else {
			// apply the fallback now and swap in the real font once it has loaded
			ensureTypeface();
			applyTypefaceToPaint(context, textPaint, font);
			loadFontAsync(context, new ApplyFontCallback(this, context, textPaint, callback));
			return;
		}
	}

	public final void applyTypefaceToPaint(Context context, TextPaint textPaint, Typeface typeface) {
		// The system weight adjustment is applied first, so the fake-style check below sees the
		// adjusted typeface.
		Typeface adjusted = adjustForConfiguration(context.getResources().getConfiguration(), typeface);
		if (adjusted != null) {
			typeface = adjusted;
		}
		textPaint.setTypeface(typeface);
		// fake the style bits that the typeface itself does not provide
		int fakeStyle = ~typeface.getStyle() & textStyle;
		textPaint.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);
		float skewX;
		if ((fakeStyle & Typeface.ITALIC) != 0) {
			skewX = -0.25F;
		} else {
			skewX = 0.0F;
		}
		textPaint.setTextSkewX(skewX);
		textPaint.setTextSize(textSize);
		if (hasLetterSpacing) {
			textPaint.setLetterSpacing(letterSpacing);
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
			// The weight is clamped to 1..1000; e.g. weight 400 with an adjustment of 300 gives
			// 700.
			int weight = Math.max(1, Math.min(1000, typeface.getWeight() + configuration.fontWeightAdjustment));
			return Typeface.create(typeface, weight, typeface.isItalic());
		}
		return null;
	}
}
