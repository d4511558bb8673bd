package com.galretix.primebox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galretix.primebox.ui.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import syrovia.signature.LoginHelper;

/** Job 1: the launcher asks for the key before the main screen. */
@RunWith(RobolectricTestRunner.class)
public class KeyCheckTest {
    private static final String MAIN = "com.galretix.primebox.ui.activity.main.MainActivity";

    @Before
    public void reset() {
        LoginHelper.showed = false;
    }

    private static AlertDialog enterKey(AlertDialog dialog, String key) {
        ((EditText) shadowOf(dialog).getView()).setText(key);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void keyDialogGuardsTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(((ShadowDialog) shadowOf(dialog)).isCancelableOnTouchOutside());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A wrong key: a toast, and the dialog is back; the main screen stays closed.
        AlertDialog again = enterKey(dialog, "WRONG");
        assertEquals("Key salah!", ShadowToast.getTextOfLatestToast());
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The right key opens the main screen and is remembered.
        enterKey(again, " NEXORA-2024 ");
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MAIN, main.getComponent().getClassName());
        assertEquals("main_from_launcher", main.getStringExtra("main_from"));
        assertTrue(splash.isFinishing());

        // The next start goes straight on, with no dialog.
        LoginHelper.showed = false;
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MAIN, shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }
}
