/*
 * A list row that inflates its name and price views into itself over a background drawable; its
 * highlight follows the selected state that select turns on.
 */
package com.galretix.primebox.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretix.primebox.R;

/**
 * One VIP product in the list: its name and price; the preselected product is highlighted.
 */
public class ProductItemView extends LinearLayout {
    private final TextView nameView;
    private final TextView priceView;

    public ProductItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_product_item, this, true);
        setBackgroundResource(R.drawable.bg_product_item);
        nameView = findViewById(R.id.product_name);
        priceView = findViewById(R.id.product_price);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setPrice(String price) {
        priceView.setText(price);
    }

    /**
     * Only sets the selected state, and nothing in this class clears it again.
     */
    public void select() {
        setSelected(true);
    }
}
