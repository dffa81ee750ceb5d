package com.evterel.component.widget.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

/**
 * Items of a WheelView as text. The item layout (setItemResource) and the TextView in it
 * (setItemTextResource) are optional; without them an item is a plain centred TextView.
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;
    private int itemResourceId;
    private int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setItemResource(@LayoutRes int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(@IdRes int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * The view of one item, text filled in.
     */
    public View getItem(int index, ViewGroup parent) {
        View view;
        TextView textView;
        if (itemResourceId != 0) {
            view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
            textView = itemTextResourceId != 0 ? view.findViewById(itemTextResourceId) : (TextView) view;
        } else {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            view = textView;
        }
        textView.setText(getItemText(index));
        return view;
    }
}
