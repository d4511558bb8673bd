/*
 * Base two-button dialog on the shared common layout: title, optional icon and message, negative
 * and positive buttons. By default it reads as the sign-out question with no message; setTexts
 * replaces all four texts and reveals the message, which is how subclasses repurpose it. Views are
 * protected so subclasses can change them, and the buttons do nothing until listeners are set.
 */
package com.galretix.primebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretix.primebox.R;

/**
 * A question with two buttons; as it comes, the sign-out question. Subclasses put their own texts.
 */
public class PromptDialog extends Dialog {
    protected final ImageView iconView;
    protected final TextView titleView;
    protected final TextView messageView;
    protected final Button negativeButton;
    protected final Button positiveButton;

    public PromptDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_common);
        // getWindow can be null; a transparent window background lets the layout's own background
        // show instead of the default dialog frame.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        iconView = findViewById(R.id.dialog_icon);
        titleView = findViewById(R.id.dialog_title);
        messageView = findViewById(R.id.dialog_message);
        negativeButton = findViewById(R.id.dialog_negative);
        positiveButton = findViewById(R.id.dialog_positive);
        titleView.setText(R.string.logout_prompt);
        // The message stays hidden until setTexts reveals it.
        messageView.setVisibility(View.GONE);
        positiveButton.setText(R.string.logout);
    }

    /**
     * Writes to the layout's title view, not the window title, which this layout does not show.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * All four arguments are string resource ids, in the order title, message, negative, positive.
     */
    public void setTexts(int title, int message, int negative, int positive) {
        titleView.setText(title);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        negativeButton.setText(negative);
        positiveButton.setText(positive);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }
}
