/*
 * Lets one Runnable type carry several delayed actions, keyed by code, with the object it acts on
 * as owner; run() handles only code 22, and any other code does nothing.
 */
package app.cache;

import app.invoice2.SignatureFragment;

/**
 * Work posted to run after a delay; code 22: 200 ms after the signature screen opens, the tab bar
 * is hidden while the user signs (SignatureFragment.onPause shows it again).
 */
public class DelayedRunnable implements Runnable {
    public final int code;
    public final Object owner;

    public DelayedRunnable(int code, Object owner) {
        this.code = code;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (code == 22) {
            ((SignatureFragment) owner).activity.setTabBarVisible(false);
        }
    }
}
