package com.evterel.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.LayoutRes;

/**
 * Dialog over one layout; initData runs from the constructor, so setters of a subclass may be
 * called right after new. The id tells queued dialogs apart.
 */
public abstract class CommonDialog extends Dialog {

    private int id;

    public CommonDialog(Context context, @LayoutRes int layoutRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        setContentView(contentView);
        initData(contentView);
    }

    public abstract void initData(View contentView);

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
