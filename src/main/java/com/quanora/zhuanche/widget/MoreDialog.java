/*
 * Fills a vertical list with one inflated row per business, in list order, and gives each row a
 * click handler. A click hands that business and its position to the listener, then closes the
 * dialog. The cancel row only closes it.
 */
package com.quanora.zhuanche.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanora.zhuanche.R;
import com.quanora.zhuanche.entity.ZcBusiness;

import java.util.List;

/**
 * Bottom dialog listing every business of the place screen's tabs; a tap reports the business and
 * its tab index and closes the dialog.
 */
public class MoreDialog extends Dialog {

    private OnClickTypeListener onClickTypeListener;

    public MoreDialog(Activity activity, List<ZcBusiness> businesses) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_zc_more);

        LinearLayout list = findViewById(R.id.ll_more_list);
        for (int i = 0; i < businesses.size(); i++) {
            ZcBusiness business = businesses.get(i);
            // Copied into a final local so the lambda can capture this row's position.
            int index = i;
            TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_zc_more, list, false);
            item.setText(business.getText());
            item.setOnClickListener(v -> {
                if (onClickTypeListener != null) {
                    onClickTypeListener.onClickType(business, index);
                }
                // The dialog closes even when no listener has been set.
                dismiss();
            });
            list.addView(item);
        }
        findViewById(R.id.tv_more_cancel).setOnClickListener(v -> dismiss());

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnClickTypeListener(OnClickTypeListener onClickTypeListener) {
        this.onClickTypeListener = onClickTypeListener;
    }

    public interface OnClickTypeListener {
        void onClickType(ZcBusiness business, int index);
    }
}
