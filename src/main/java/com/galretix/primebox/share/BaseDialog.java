/*
 * Window features must be requested before content is set, so the no-title request sits in the
 * constructor, before any subclass code runs.
 */
package com.galretix.primebox.share;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog without a title whose subclass builds its views in initViews, which runs before every
 * show so each showing starts from fresh content.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected abstract void initViews();

    @Override
    public void show() {
        // Runs on every show, so subclasses must handle initViews being called again on the same
        // dialog.
        initViews();
        super.show();
    }
}
