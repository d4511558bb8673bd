/*
 * PromptDialog preset for offering Google services: fixed texts, exit on the negative button and
 * continue on the positive one. setListener ties both buttons to one listener, and neither the
 * back key nor an outside tap can close the dialog.
 */
package com.galretix.primebox.ui.dialog;

import android.content.Context;
import android.view.View;

import com.galretix.primebox.R;

/**
 * Offers to download Google services before the apps are used: continue, or leave the app. It
 * can't be dismissed otherwise.
 */
public class GmsDialog extends PromptDialog {
    public interface GmsDialogListener {
        void onContinue();

        void onExit();
    }

    public GmsDialog(Context context) {
        super(context);
        setTexts(R.string.gms_title, R.string.gms_message, R.string.gms_exit, R.string.gms_continue);
        // Without both calls, back or an outside tap could close the dialog without either
        // callback running.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The buttons do not dismiss the dialog; the listener must, and it is called directly, so it
     * must not be null.
     */
    public void setListener(final GmsDialogListener listener) {
        setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContinue();
            }
        });
        setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExit();
            }
        });
    }
}
