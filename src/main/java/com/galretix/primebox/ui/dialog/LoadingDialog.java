/*
 * Progress dialog whose message can be set before or after the dialog is created. setMessage
 * stores the text and pushes it to the view only once onCreate has found that view; onCreate then
 * shows whatever was stored.
 */
package com.galretix.primebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galretix.primebox.R;

/**
 * A progress dialog with an optional message.
 */
public class LoadingDialog extends Dialog {
    /**
     * Null until onCreate runs on the first show.
     */
    private TextView messageView;
    private String message;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        messageView = findViewById(R.id.loading_message);
        // Applies any message set before the first show.
        showText();
    }

    /** An empty message shows the progress alone. */
    public void setMessage(String message) {
        this.message = message;
        // Before onCreate there is no view; the text waits in message until then.
        if (messageView != null) {
            showText();
        }
    }

    private void showText() {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
