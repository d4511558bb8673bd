/*
 * Dialog button handler that compares the typed key with a fixed string; a match stores a login
 * flag in private preferences and shows a success toast, a mismatch shows an error toast.
 */
package syrovia.signature;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

class KeyCheckClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final EditText input;

    KeyCheckClickListener(Activity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimming lets a key with stray surrounding spaces still match exactly.
        String key = input.getText().toString().trim();
        if (key.equals("NEXORA-2024")) {
            SharedPreferences prefs = activity.getSharedPreferences("nexora_login", Context.MODE_PRIVATE);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putBoolean("is_login", true).apply();
            Toast.makeText(activity, "\u2726 Login sukses! \u2726", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "Key salah!", Toast.LENGTH_LONG).show();
            // Only a failed key clears LoginHelper.showed; a successful key leaves it unchanged.
            LoginHelper.showed = false;
        }
    }
}
