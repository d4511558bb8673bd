/*
 * Removal confirmation built on PromptDialog with the icon shown. Cancel cancels the dialog;
 * Remove only calls the confirm listener, which has to dismiss if needed. setIcon picks the
 * drawable, else the image at the URL via Glide, else a placeholder; setPackage puts the package
 * name above the fixed message.
 */
package com.galretix.primebox.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.galretix.primebox.R;

/**
 * Asks before an app leaves the space: its icon, label and package, Cancel and Remove.
 */
public class RemoveAppDialog extends PromptDialog {
    /**
     * Null until set; a Remove click then does nothing.
     */
    private ConfirmListener confirmListener;

    public interface ConfirmListener {
        void onConfirm();
    }

    public RemoveAppDialog(Context context) {
        super(context);
        setTexts(R.string.popup_remove, R.string.remove_app_message, R.string.cancel, R.string.remove);
        iconView.setVisibility(View.VISIBLE);
        setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so a cancel listener, if any, is told before the
                // dialog closes.
                cancel();
            }
        });
        setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
    }

    /** The app's icon, or the one at iconUrl when there is no drawable. */
    public void setIcon(Drawable drawable, String iconUrl) {
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
        } else if (!TextUtils.isEmpty(iconUrl)) {
            // Glide loads asynchronously; the icon stays empty until the image arrives.
            Glide.with(getContext()).load(iconUrl).into(iconView);
        } else {
            iconView.setImageResource(R.drawable.app_icon_placeholder);
        }
    }

    public void setPackage(String packageName) {
        // Replaces the message from setTexts: for com.example.app it reads com.example.app, a line
        // break, then the removal message.
        messageView.setText(packageName + "\n" + getContext().getString(R.string.remove_app_message));
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }
}
