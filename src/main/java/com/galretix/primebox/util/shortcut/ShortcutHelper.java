/*
 * Builds a launcher shortcut for an app item. The item's name or package becomes the label, and
 * its drawable becomes a bitmap icon. From Android 8 the shortcut is pinned through
 * ShortcutManager; before that it goes out as the install broadcast. Either way the event is
 * tracked and one confirmation dialog is shown.
 */
package com.galretix.primebox.util.shortcut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.gspace.virtual.client.core.VirtualCore;
import com.galretix.primebox.util.ShortcutHandleActivity;
import com.galretix.primebox.R;
import com.galretix.primebox.data.model.AppItemModel;
import com.galretix.primebox.util.analytics.Analytics;

/**
 * Puts a home-screen shortcut for an app of the space. The shortcut opens ShortcutHandleActivity
 * with the user and the app's launch intent; its id is the engine's shortcutId, so the engine's
 * removeShortcut finds it. A short note tells the user it was added.
 */
public class ShortcutHelper {
    /** The activity that shortcuts open. */
    private final Activity activity;
    /**
     * Sent with each created shortcut as the second analytics value.
     */
    private final int source;
    /**
     * The confirmation dialog this helper owns, or null; showTip replaces it and dismiss clears
     * it.
     */
    private AlertDialog tipDialog;

    private ShortcutHelper(Activity activity, int source) {
        this.activity = activity;
        this.source = source;
    }

    /** source: where shortcuts are made from (1 the main screen), for the statistics. */
    public static ShortcutHelper create(Activity activity, int source) {
        return new ShortcutHelper(activity, source);
    }

    public void createShortcut(AppItemModel item) {
        // A null appName falls back to the package name for the label.
        String label = item.appName != null ? item.appName : item.pkgName;
        // setPackage restricts resolution to the item's package; toUri(0) turns the intent into a
        // string so it can travel as an extra.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(item.pkgName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(activity, ShortcutHandleActivity.class);
        intent.putExtra("_VA_|_user_id_", item.userId);
        intent.putExtra("_VA_|_uri_", launch.toUri(0));
        // A shortcut starts from the launcher, outside this app's tasks, so NEW_TASK is required;
        // CLEAR_TASK makes the target start in a fresh task each time.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bitmap icon = toBitmap(item.drawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager sm = activity.getSystemService(ShortcutManager.class);
            // Without pin support the method returns here, so nothing is tracked and no tip is
            // shown.
            if (sm == null || !sm.isRequestPinShortcutSupported()) {
                return;
            }
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(activity, VirtualCore.shortcutId(item.userId, item.pkgName))
                    .setShortLabel(label)
                    .setIntent(intent);
            if (icon != null) {
                builder.setIcon(Icon.createWithBitmap(icon));
            }
            sm.requestPinShortcut(builder.build(), null);
        } else {
            Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            add.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            if (icon != null) {
                add.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            }
            activity.sendBroadcast(add);
        }
        Analytics.getInstance().track("shortcut", "create_shortcut", new String[]{item.pkgName, String.valueOf(source)}, false);
        showTip(label);
    }

    private void showTip(String label) {
        if (activity.isFinishing()) {
            return;
        }
        // Any earlier tip is closed first, so the helper holds at most one dialog.
        dismiss();
        tipDialog = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.shortcut_created, label))
                .setPositiveButton(R.string.ok, null)
                .create();
        tipDialog.show();
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1, so each side is clamped to at least 1;
        // e.g. a ColorDrawable becomes a 1x1 bitmap.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set before draw because a drawable paints into its bounds, and those start
        // empty.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** True while the note about the added shortcut is on screen. */
    public boolean isVisible() {
        return tipDialog != null && tipDialog.isShowing();
    }

    public void dismiss() {
        if (isVisible()) {
            tipDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so isVisible is false afterwards.
        tipDialog = null;
    }
}
