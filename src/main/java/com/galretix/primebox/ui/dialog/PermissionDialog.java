/*
 * PromptDialog with the unknown-sources texts: not now on the negative button and go to settings
 * on the positive; the caller supplies both listeners.
 */
package com.galretix.primebox.ui.dialog;

import android.content.Context;

import com.galretix.primebox.R;

/**
 * Asks the user to allow this app to install unknown apps, with a button to the setting.
 */
public class PermissionDialog extends PromptDialog {
    public PermissionDialog(Context context) {
        super(context);
        setTexts(R.string.unknown_sources_title, R.string.unknown_sources_message, R.string.not_now, R.string.go_setting);
    }
}
