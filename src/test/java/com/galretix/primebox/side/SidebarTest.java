/*
 * Robolectric tests for sidebar screens and helpers. The dark-mode screen sets the dark-theme flag
 * in PermissionUtils. The feedback screen prefills the contact from AppSettings, saves the edited
 * contact, and sends a mail intent to the address the setting picks. TelegramContactHelper reacts
 * in three ways depending on where its package is installed: a toast, a started intent, or an
 * InstallTipDialog. CdkDialog counts its showings. Settings and singletons persist across tests,
 * so the Telegram test advances the clock before each call and uninstalls the space package in
 * finally.
 */
package com.galretix.primebox.side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.galretix.primebox.R;
import com.galretix.primebox.base.BaseActivity;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.ui.TelegramContactHelper;
import com.galretix.primebox.ui.activity.DarkModeActivity;
import com.galretix.primebox.ui.dialog.CdkDialog;
import com.galretix.primebox.ui.dialog.InstallTipDialog;
import com.galretix.primebox.ui.feedback.FeedbackActivity;
import com.galretix.primebox.util.PermissionUtils;
import com.gspace.virtual.client.core.VirtualCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SidebarTest {

    @Test
    public void darkModeScreenSetsTheme() {
        DarkModeActivity activity = Robolectric.buildActivity(DarkModeActivity.class,
                DarkModeActivity.createIntent()).setup().get();
        // The theme starts out not dark, so the click is what turns it on.
        assertFalse(PermissionUtils.getInstance().isDarkTheme());
        activity.findViewById(R.id.rb_dark).performClick();
        assertTrue(PermissionUtils.getInstance().isDarkTheme());
    }

    @Test
    public void feedbackKeepsContactAndMailsTheAddressTheSettingPicks() {
        AppSettings.setFeedbackContact("me@example.org");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                FeedbackActivity.createIntent()).setup().get();
        EditText contact = activity.findViewById(R.id.et_contact);
        assertEquals("me@example.org", contact.getText().toString());
        // Send is disabled while the message editor is empty.
        assertFalse(activity.findViewById(R.id.btn_send).isEnabled());

        ((EditText) activity.findViewById(R.id.editor)).setText("   ");
        // A message of only spaces must not start a mail.
        activity.findViewById(R.id.btn_send).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.editor)).setText("Crash on start");
        contact.setText("new@example.org");
        // Passing false selects OLD_FEEDBACK_EMAIL as the recipient.
        AppSettings.setFeedbackEmail(false);
        activity.findViewById(R.id.btn_send).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:" + FeedbackActivity.OLD_FEEDBACK_EMAIL, mail.getDataString());
        // Only the start of the body is checked; text appended after the message is not.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Crash on start"));
        // Sending saves the edited contact back to AppSettings.
        assertEquals("new@example.org", AppSettings.getFeedbackContact());
    }

    @Test
    public void telegramToastThenSystemThenChoice() {
        Application app = RuntimeEnvironment.getApplication();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        TelegramContactHelper helper = new TelegramContactHelper();

        // The app-wide fast-click guard may hold an earlier test's click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        helper.contactViaTelegram(activity, TelegramContactHelper.FROM_SIDEBAR);
        // The package is installed neither on the host nor in the space, so a toast asks the user
        // to install it.
        assertEquals(app.getString(R.string.install_telegram_tips), ShadowToast.getTextOfLatestToast());

        PackageInfo telegram = new PackageInfo();
        telegram.packageName = TelegramContactHelper.TELEGRAM_PACKAGE;
        // Once the package is installed on the host only, the helper starts an intent aimed at
        // that package with a tg-scheme URI.
        shadowOf(app.getPackageManager()).installPackage(telegram);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        helper.contactViaTelegram(activity, TelegramContactHelper.FROM_SIDEBAR);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TelegramContactHelper.TELEGRAM_PACKAGE, started.getPackage());
        assertEquals("tg", started.getData().getScheme());

        VirtualCore.get().installHostPackage(TelegramContactHelper.TELEGRAM_PACKAGE);
        try {
            // Each call needs another clock advance, or the fast-click guard would drop it.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            helper.contactViaTelegram(activity, TelegramContactHelper.FROM_SIDEBAR);
            // With the package also in the virtual space, an InstallTipDialog is shown instead.
            assertTrue(ShadowDialog.getLatestDialog() instanceof InstallTipDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Removes the space copy so later tests start without it.
            VirtualCore.get().uninstallPackage(TelegramContactHelper.TELEGRAM_PACKAGE);
        }
    }

    @Test
    public void cdkPopupCodeCountsShowings() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        CdkDialog dialog = new CdkDialog(activity);
        dialog.show();
        dialog.dismiss();
        dialog.show();
        // A new instance reports 2 after one instance was shown twice, so the count is kept
        // outside the dialog object.
        assertEquals(2, new CdkDialog(activity).getCode());
    }
}
