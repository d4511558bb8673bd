/*
 * Device-info window with five labelled lines and a close button. Each setter goes through
 * setLine, which formats the value into its label string and writes it to the matching TextView.
 * Callers fill only the lines they have; unset lines keep the layout's own text.
 */
package com.galretix.primebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galretix.primebox.R;

/**
 * The hidden device-info window behind five clicks on the version label: brand, model, app
 * version, channel and device id.
 */
public class EggDialog extends Dialog {

    public EggDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_egg);
    }

    /**
     * Only the listener is set; nothing here dismisses the dialog on its own.
     */
    public void setCloseListener(View.OnClickListener listener) {
        findViewById(R.id.btn_egg_close).setOnClickListener(listener);
    }

    public void setBrand(String brand) {
        setLine(R.id.tv_egg_brand, R.string.egg_brand, brand);
    }

    public void setModel(String model) {
        setLine(R.id.tv_egg_model, R.string.egg_model, model);
    }

    public void setAppVersion(String version) {
        setLine(R.id.tv_egg_version, R.string.egg_version, version);
    }

    public void setChannel(String channel) {
        setLine(R.id.tv_egg_channel, R.string.egg_channel, channel);
    }

    public void setDeviceId(String deviceId) {
        setLine(R.id.tv_egg_device_id, R.string.egg_device_id, deviceId);
    }

    /**
     * Each label string takes the value as its format argument; a null value is formatted as the
     * text null.
     */
    private void setLine(int viewId, int labelRes, String value) {
        ((TextView) findViewById(viewId)).setText(getContext().getString(labelRes, value));
    }
}
