/*
 * Opens a support chat in Telegram from a given page, choosing between the host-installed and the
 * virtual-space copy of the app. contactViaTelegram filters rapid repeat clicks, tracks the click
 * and then picks a path. When Telegram is installed in both places it shows InstallTipDialog.
 * Otherwise it launches whichever copy exists, or shows a toast when neither does. Both launch
 * methods share one deep-link intent and log success only when startActivity returns.
 */
package com.galretix.primebox.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.gspace.framework.util.AppContextHolder;
import com.gspace.framework.util.PackageUtils;
import com.gspace.virtual.client.manager.VirtualActivityManager;
import com.gspace.virtual.client.core.VirtualCore;
import com.galretix.primebox.R;
import com.galretix.primebox.base.BaseActivity;
import com.galretix.primebox.ui.dialog.InstallTipDialog;
import com.galretix.primebox.util.ClickGuard;
import com.galretix.primebox.util.analytics.Analytics;
import com.galretix.primebox.util.ToastUtil;

public class TelegramContactHelper {

    public static final String TELEGRAM_PACKAGE = "org.telegram.messenger";
    public static final String FROM_SIDEBAR = "from_sidebar";
    public static final String FROM_FEEDBACK = "from_feedback";
    public static final String FROM_FAQ = "from_faq";

    private static final String GSPACE_INSTALL = "gspace_install";
    private static final String SYSTEM_INSTALL = "system_install";
    private static final String GSPACE_CHANNEL = "gspaceChannel";

    /**
     * The dialog is created lazily and kept for the helper's lifetime, so it stays bound to the
     * first activity passed in.
     */
    private InstallTipDialog installDialog;

    public void contactViaTelegram(BaseActivity activity, String fromPage) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        Analytics.getInstance().track("contact_us", "telegram_click", fromPage, false);
        // The check order matters: installed in both places comes first, then host only, then
        // virtual space only.
        if (isTelegramAvailable()) {
            showInstallDialog(activity);
        } else if (PackageUtils.isInstalled(TELEGRAM_PACKAGE)) {
            startTelegramFromSystem();
        } else if (VirtualCore.get().isAppInstalled(TELEGRAM_PACKAGE)) {
            startTelegramFromGspace();
        } else {
            Analytics.getInstance().track("contact_us", "telegram_not_install", false);
            ToastUtil.show(AppContextHolder.getContext().getString(R.string.install_telegram_tips));
        }
    }

    public boolean isTelegramAvailable() {
        return PackageUtils.isInstalled(TELEGRAM_PACKAGE) && VirtualCore.get().isAppInstalled(TELEGRAM_PACKAGE);
    }

    public void showInstallDialog(BaseActivity activity) {
        if (installDialog == null) {
            installDialog = new InstallTipDialog(activity);
        }

        // Returning while the dialog is showing keeps a second click from showing it again.
        if (installDialog.isShowing()) {
            return;
        }
        installDialog.show();
    }

    public static void startTelegramFromGspace() {
        try {
            // The intent goes through the virtual activity manager, so the copy inside the virtual
            // space handles the link. A missing activity is only printed and success is not
            // tracked.
            VirtualActivityManager.get().startActivity(buildTelegramIntent(), 0);
            Analytics.getInstance().track("contact_us", "telegram_jump_success", GSPACE_INSTALL, false);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void startTelegramFromSystem() {
        try {
            // Starting from the application context is what makes FLAG_ACTIVITY_NEW_TASK in
            // buildTelegramIntent necessary.
            AppContextHolder.getContext().startActivity(buildTelegramIntent());
            Analytics.getInstance().track("contact_us", "telegram_jump_success", SYSTEM_INSTALL, false);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static Intent buildTelegramIntent() {
        Intent telegramIntent = new Intent(Intent.ACTION_VIEW);
        telegramIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        telegramIntent.setData(Uri.parse("tg://resolve?domain=ExampleSupport"));
        telegramIntent.setPackage(TELEGRAM_PACKAGE);

        return telegramIntent;
    }
}
