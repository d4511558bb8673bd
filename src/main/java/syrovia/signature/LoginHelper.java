package syrovia.signature;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.galretix.primebox.R;

/**
 * The key check at start: while no key has been accepted, a dialog that can't be cancelled asks
 * for it over the first screen (KeyCheckClickListener checks it, ExitClickListener leaves the
 * app). A wrong key brings the dialog back; the accepted key is remembered in the "nexora_login"
 * preferences.
 */
public class LoginHelper {
    /** True while the key dialog is up (or the key was accepted); a wrong key clears it. */
    public static boolean showed = false;

    public static boolean isLoggedIn(Context context) {
        return context.getSharedPreferences("nexora_login", Context.MODE_PRIVATE).getBoolean("is_login", false);
    }

    /** Runs onAccepted at once when the key was accepted before, otherwise after the right key. */
    public static void show(final Activity activity, final Runnable onAccepted) {
        if (isLoggedIn(activity)) {
            onAccepted.run();
            return;
        }
        if (showed) {
            return;
        }
        showed = true;
        EditText input = new EditText(activity);
        input.setHint(R.string.key_hint);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.key_title)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new KeyCheckClickListener(activity, input))
                .setNegativeButton(R.string.agreement_exit, new ExitClickListener())
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (isLoggedIn(activity)) {
                    onAccepted.run();
                } else if (!showed && !activity.isFinishing()) {
                    show(activity, onAccepted);
                }
            }
        });
        dialog.show();
    }
}
