package app.cache;

import android.webkit.WebView;

import app.settings.ThemeFragment;

// SKELETON: compiles only; its issue gives it its behaviour.
public class ThemePreviewTask implements Runnable {
    public final int themeNumber;
    public final int mode;
    public final ThemeFragment owner;
    public final WebView webView;

    public ThemePreviewTask(int themeNumber, int mode, ThemeFragment owner, WebView webView) {
        this.themeNumber = themeNumber;
        this.mode = mode;
        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public void run() {
    }
}
