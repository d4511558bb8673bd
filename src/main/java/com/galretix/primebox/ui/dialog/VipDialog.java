/*
 * VIP prompt: the constructor formats the app name into the message, setPriceLoading swaps the
 * price area between a spinner and text, and setPrice formats the price and label. Close and
 * subscribe simply get the caller's listeners; nothing here dismisses the dialog.
 */
package com.galretix.primebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galretix.primebox.R;

/**
 * Asks for VIP before the store app opens: the app's name, the product's price and label (a
 * spinner while they load), close and subscribe.
 */
public class VipDialog extends Dialog {
    private final TextView priceView;
    private final View priceLoadingView;

    public VipDialog(Context context, String appName) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_vip);
        ((TextView) findViewById(R.id.tv_vip_message)).setText(
                context.getString(R.string.vip_dialog_message, appName));
        priceView = findViewById(R.id.tv_vip_price);
        priceLoadingView = findViewById(R.id.pb_vip_price);
    }

    /**
     * The two views swap, so exactly one of spinner and price is visible.
     */
    public void setPriceLoading(boolean loading) {
        priceLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        priceView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Does not change visibility; setPriceLoading(false) is what reveals the text.
     */
    public void setPrice(String price, String label) {
        priceView.setText(getContext().getString(R.string.vip_dialog_price, price, label));
    }

    public void setCloseListener(View.OnClickListener listener) {
        findViewById(R.id.iv_vip_close).setOnClickListener(listener);
    }

    public void setSubscribeListener(View.OnClickListener listener) {
        findViewById(R.id.btn_vip_subscribe).setOnClickListener(listener);
    }
}
