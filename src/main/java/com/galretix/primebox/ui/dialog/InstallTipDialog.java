/*
 * Two-button chooser: each button dismisses the dialog and then asks TelegramContactHelper to open
 * Telegram from the device or from the space. The activity is used only as the dialog's context.
 */
package com.galretix.primebox.ui.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.galretix.primebox.R;
import com.galretix.primebox.base.BaseActivity;
import com.galretix.primebox.ui.TelegramContactHelper;

/**
 * Telegram is installed both on the device and in the space: the user picks which copy opens.
 */
public class InstallTipDialog extends Dialog {

    public InstallTipDialog(BaseActivity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_install_tip);
        findViewById(R.id.btn_open_system).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the launch, so the dialog is already gone whatever the start
                // call does.
                dismiss();
                TelegramContactHelper.startTelegramFromSystem();
            }
        });
        findViewById(R.id.btn_open_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                TelegramContactHelper.startTelegramFromGspace();
            }
        });
    }
}
