/*
 * Wraps a comment EditText, found by id editor once inflation ends, and watches every edit. Each
 * non-empty change sends message 12 to a handler set by the caller. After enableLengthLimit, each
 * change also resets the editor's length filter. setHandler and enableLengthLimit can be called at
 * any time, since the watcher reads both fields on every change.
 */
package com.galretix.primebox.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galretix.primebox.R;
import com.galretix.primebox.util.TextLengthHelper;

public class CommentEditorLayout extends LinearLayout {
    private static final int SHORT_LIMIT = 10;

    private EditText commentEditor;
    private Handler handler = null;
    private boolean limitEnabled = false;
    private static int maxLength = 200;

    public CommentEditorLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The message is sent on every edit that leaves text, not only the first, so the
            // handler may receive many in a row.
            if (handler != null && editable.toString().length() > 0) {
                Message msg = new Message();
                msg.what = 12;
                handler.sendMessage(msg);
            }

            // Once enabled, maxLength becomes 15 for wide text and 200 otherwise, and the editor
            // takes no more than that. The field is static, so all instances share it.
            if (limitEnabled) {
                if (TextLengthHelper.isWideText(editable.toString())) {
                    maxLength = 15;
                } else {
                    maxLength = 200;
                }
                // setFilters replaces the whole filter array on each edit. LengthFilter limits new
                // input, so after switching to 15, text already longer stays but further typing is
                // rejected.
                commentEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        commentEditor = findViewById(R.id.editor);
        // getComment and the watcher both rely on commentEditor, which is set only here, so they
        // need the layout to be inflated first.
        commentEditor.addTextChangedListener(textWatcher);
    }

    public String getComment() {
        return commentEditor.getText().toString();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void enableLengthLimit() {
        limitEnabled = true;
    }
}
