/*
 * A vertical, horizontally centred layout that inflates its icon and label into itself and fills
 * them from an AppItemModel. The last model set is kept, so callers can read back which app a cell
 * shows.
 */
package com.galretix.primebox.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretix.primebox.R;
import com.galretix.primebox.data.model.AppItemModel;

/**
 * One cell of the app grid: the app's icon and label.
 */
public class LauncherItemView extends LinearLayout {
    private final ImageView iconView;
    private final TextView labelView;
    private AppItemModel model;

    public LauncherItemView(Context context) {
        this(context, null);
    }

    public LauncherItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Inflated with attachToRoot true, so the layout's views become children that the lookups
        // below find.
        LayoutInflater.from(context).inflate(R.layout.item_launcher, this, true);
        iconView = findViewById(R.id.item_icon);
        labelView = findViewById(R.id.item_label);
    }

    public void setModel(AppItemModel model) {
        this.model = model;
        // Falls back to the package name when the model has no app name.
        labelView.setText(model.appName != null ? model.appName : model.pkgName);
        if (model.drawable != null) {
            iconView.setImageDrawable(model.drawable);
        } else {
            // Set explicitly so a reused cell does not keep a previous app's icon.
            iconView.setImageResource(R.drawable.app_icon_placeholder);
        }
    }

    public AppItemModel getModel() {
        return model;
    }
}
