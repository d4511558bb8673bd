/*
 * Gives every screen two hooks, applyStatusBarColor after creation and refreshUi on every resume,
 * both empty here for subclasses to fill.
 */
package com.galretix.primebox.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: the status bar colour, a UI refresh on resume, and whether the
 * screen is going away.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarColor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume on each return to the screen, including the first.
        refreshUi();
    }

    /** Screens with their own status bar colour set it here. */
    protected void applyStatusBarColor() {
    }

    /** Brings the views up to date (e.g. after a theme change). */
    public void refreshUi() {
    }

    /** Whether the screen is finishing or destroyed, so late callbacks leave it alone. */
    public boolean isFinishedState() {
        return isFinishing() || isDestroyed();
    }
}
