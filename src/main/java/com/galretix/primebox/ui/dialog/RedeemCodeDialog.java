/*
 * Collects a redeem code and shows the request's outcome. onCreate wires submit to send the
 * trimmed code to the callback and close to the callback's onClose; nothing here checks the code
 * or dismisses the dialog. Results come back through showMessage, showSuccess or showErrorCode,
 * and the loading flag follows from whether the last message was empty. Views exist only after
 * onCreate, so the show methods must be called once the dialog has been shown.
 */
package com.galretix.primebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galretix.primebox.R;

/**
 * The redeem-code input: the code goes to the callback, and the dialog shows the request's
 * outcome (a message, the error code, or the days that the code gave).
 */
public class RedeemCodeDialog extends Dialog {

    public interface RedeemCodeCallback {
        void onSubmit(String code);

        void onClose();
    }

    private RedeemCodeCallback callback;
    private EditText codeInput;
    private TextView messageView;
    /**
     * False at first; true only after an empty showMessage, and any non-empty text clears it.
     */
    private boolean loading;

    public RedeemCodeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_redeem_code);
        codeInput = findViewById(R.id.redeem_code_input);
        messageView = findViewById(R.id.redeem_code_message);
        findViewById(R.id.redeem_code_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Surrounding spaces are dropped; an empty code still reaches the callback.
                    callback.onSubmit(codeInput.getText().toString().trim());
                }
            }
        });
        findViewById(R.id.redeem_code_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only notifies; the callback decides whether to dismiss.
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
    }

    public void setCallback(RedeemCodeCallback callback) {
        this.callback = callback;
    }

    /** Whether a code was sent and its outcome has not been shown yet. */
    public boolean isLoading() {
        return loading;
    }

    /** An empty message clears the last one as a code is sent; the request is then under way. */
    public void showMessage(String message) {
        // Null counts as empty, so it also hides the message and sets loading.
        loading = TextUtils.isEmpty(message);
        messageView.setText(message);
        messageView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    public void showSuccess(int days) {
        // For example, 30 days formats into the success text and clears loading.
        showMessage(getContext().getString(R.string.redeem_code_success, days));
    }

    public void showErrorCode(int errno) {
        showMessage(getContext().getString(R.string.redeem_code_error, errno));
    }
}
