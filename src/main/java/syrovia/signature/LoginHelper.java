/*
 * Puts a key dialog over the given activity unless the "is_login" flag in the "nexora_login"
 * preferences is already true. show returns early when that flag is set or when a dialog is
 * already up on the same activity; otherwise it builds the dialog and registers a dismiss
 * listener. That listener calls show again while showed is false and the activity is not
 * finishing, so the dialog keeps coming back until a key is accepted.
 */
package syrovia.signature;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.lang.ref.WeakReference;

import com.galretix.primebox.R;

/**
 * The key check at start: while no key has been accepted, a dialog that can't be cancelled asks
 * for it over the main screen (KeyCheckClickListener checks it, ExitClickListener leaves the app).
 * A wrong key brings the dialog back; the accepted key is remembered in the "nexora_login"
 * preferences.
 */
public class LoginHelper {
    /** True while the key dialog is up (or the key was accepted); a wrong key clears it. */
    public static boolean showed = false;
    /** The screen the dialog is on: a new screen (the old one gone with it) asks again. */
    private static WeakReference<Activity> shownOn = new WeakReference<>(null);

    public static boolean isLoggedIn(Context context) {
        return context.getSharedPreferences("nexora_login", Context.MODE_PRIVATE).getBoolean("is_login", false);
    }

    public static void show(final Activity activity) {
        // A dialog that was up on another activity, or on one already collected, does not block a
        // new one, because the weak reference then does not return this activity.
        if (isLoggedIn(activity) || (showed && shownOn.get() == activity)) {
            return;
        }
        showed = true;
        shownOn = new WeakReference<>(activity);
        EditText input = new EditText(activity);
        input.setHint(R.string.key_hint);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.key_title)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new KeyCheckClickListener(activity, input))
                .setNegativeButton(R.string.agreement_exit, new ExitClickListener())
                .create();
        // Together with setCancelable(false), neither the back key nor an outside tap closes the
        // dialog; only the two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // A wrong key clears showed, so the dialog is shown again. show checks isLoggedIn
                // first, so a stored key also stops it from returning.
                if (!showed && !activity.isFinishing()) {
                    show(activity);
                }
            }
        });
        dialog.show();
    }
}
