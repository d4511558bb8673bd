/*
 * Shows a reminder with close and subscribe buttons whose listeners the caller supplies; the
 * dialog never dismisses itself. Every show raises a counter kept in PrefHelper, and getCode reads
 * that counter, so it returns 0 before the first show and 1 during the first.
 */
package com.galretix.primebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.galretix.primebox.R;
import com.galretix.primebox.util.pref.PrefHelper;

/**
 * The reminder that VIP from a redeem code (CDK) has run out, with close and subscribe. Its code is
 * how many times the popup has been shown, counted across starts.
 */
public class CdkDialog extends Dialog {
    private static final String KEY_SHOW_COUNT = "key_cdk_popup_show_count";

    public CdkDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cdk);
        // Outside taps do not close it; cancelable is left unchanged.
        setCanceledOnTouchOutside(false);
    }

    public void setCloseListener(View.OnClickListener listener) {
        findViewById(R.id.iv_cdk_close).setOnClickListener(listener);
    }

    public void setSubscribeListener(View.OnClickListener listener) {
        findViewById(R.id.btn_cdk_subscribe).setOnClickListener(listener);
    }

    public int getCode() {
        return PrefHelper.getInt(KEY_SHOW_COUNT, 0);
    }

    @Override
    public void show() {
        // The count rises before the window opens, so getCode already includes the current
        // showing; nothing here resets it.
        PrefHelper.putInt(KEY_SHOW_COUNT, getCode() + 1);
        super.show();
    }
}
