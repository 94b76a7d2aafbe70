/*
 * Checks that a TextAppearance built from a framework text style sets size, colour and bold on a
 * TextPaint and reports its font through a callback. The anonymous callback stores the typeface,
 * the synchronous flag and a call count in fields, which the assertions read once applyToPaint
 * returns.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.ContextThemeWrapper;

import com.google.android.material.resources.TextAppearanceFontCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextAppearanceTest {
    /**
     * Wraps the application in the app theme so the style is resolved against it.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            com.tordetia.Invoicecreator.R.style.AppTheme);

    private Typeface delivered;
    private boolean synchronous;
    private int calls;

    @Test
    public void appliesSizeColourAndStyleToAPaint() {
        // framework style: 14sp, bold, white
        TextAppearance appearance = new TextAppearance(context, android.R.style.TextAppearance_WindowTitle);
        TextPaint paint = new TextPaint();

        appearance.applyToPaint(context, paint, new TextAppearanceFontCallback() {
            @Override public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
                delivered = typeface;
                synchronous = fontResolvedSynchronously;
                calls++;
            }
            @Override public void onFontRetrievalFailed(int reason) {
                // A failure sets calls to -100, so the later check for exactly one call also
                // catches a failed retrieval.
                calls = -100;
            }
        });

        // The size is in sp, so the expected pixels are 14 times scaledDensity, for example 28 at
        // a scaledDensity of 2.
        assertEquals(14f * context.getResources().getDisplayMetrics().scaledDensity, paint.getTextSize(), 0.001f);
        assertEquals(Color.WHITE, paint.getColor());
        // bold comes from the typeface or, where it lacks it, is faked
        assertEquals(Typeface.BOLD, paint.getTypeface().getStyle() | (paint.isFakeBoldText() ? Typeface.BOLD : 0));
        // the callback is handed the font that is on the paint
        assertEquals(1, calls);
        // True means the callback ran before applyToPaint returned, which the assertions need
        // since they follow it straight away.
        assertTrue(synchronous);
        assertSame(paint.getTypeface(), delivered);
        assertSame(delivered, appearance.getFont(context));
    }
}
