/*
 * Empty Animation subclass; SettingsContainerFragment gives it zero duration for instant
 * transitions.
 */
package app.invoice.ui2;

import android.view.animation.Animation;

public final class NoDurationAnimation extends Animation {
}
