/*
 * Walks the launcher into the main screen and drives the key dialog that blocks it. SplashActivity
 * starts MainActivity and finishes; MainActivity shows a dialog that cannot be cancelled and
 * checks the typed key on its positive button. A wrong key shows a toast and a new dialog, while
 * the right key stores a logged-in state, so later main screens open without the dialog. The
 * before step clears LoginHelper.showed, so each test starts with no dialog marked as shown.
 */
package com.galretix.primebox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.ui.activity.SplashActivity;
import com.galretix.primebox.ui.activity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import syrovia.signature.LoginHelper;

/** The launcher opens the main screen, and the key dialog stands over it. */
@RunWith(RobolectricTestRunner.class)
public class KeyCheckTest {

    @Before
    public void reset() {
        LoginHelper.showed = false;
        // Called before opening so the main screen starts as for a returning user, as
        // MainScreenTest also does.
        AppSettings.enableFirstOpenShowGuide();
    }

    private static AlertDialog keyDialog() {
        // Always the most recently created AlertDialog, so after a re-show this is the new
        // instance.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog enterKey(AlertDialog dialog, String key) {
        ((EditText) shadowOf(dialog).getView()).setText(key);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the click's posted work runs, including showing the next dialog, before the
        // latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return keyDialog();
    }

    @Test
    public void keyDialogGuardsTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The splash tags the start with "main_from_launcher" under "main_from".
        assertEquals("main_from_launcher", main.getStringExtra("main_from"));
        assertTrue(splash.isFinishing());

        Robolectric.buildActivity(MainActivity.class, main).setup();
        AlertDialog dialog = keyDialog();
        assertTrue(dialog.isShowing());
        // Neither back nor a tap outside can close the dialog; a key is the only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(((ShadowDialog) shadowOf(dialog)).isCancelableOnTouchOutside());

        // A wrong key: a toast, and the dialog is back.
        AlertDialog again = enterKey(dialog, "WRONG");
        assertEquals("Key salah!", ShadowToast.getTextOfLatestToast());
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        // A new main screen (the old one gone with the dialog up) asks again.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        AlertDialog third = keyDialog();
        assertNotSame(again, third);
        assertTrue(third.isShowing());

        // The right key closes it for good: the next start shows no dialog.
        assertFalse(enterKey(third, " NEXORA-2024 ").isShowing());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // The login is stored, so it is visible through the splash's context too.
        assertTrue(LoginHelper.isLoggedIn(splash));
        // No new dialog is made; the latest one is still the closed dialog from the right key.
        assertFalse(keyDialog().isShowing());
    }
}
