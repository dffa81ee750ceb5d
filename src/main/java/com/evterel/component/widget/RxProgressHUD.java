/*
 * Modal progress dialog built in code: the Builder records options, and create builds a vertical
 * layout with a spinner and, when given, title and message text below it. Touching outside never
 * dismisses it; back-key cancel follows setCancelable and stays off unless set.
 */
package com.evterel.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evterel.component.utils.DensityUtil;

/**
 * Progress dialog: a spinner with an optional title and message.
 */
public class RxProgressHUD extends Dialog {

    /**
     * Private, so a HUD is only made through Builder.create.
     */
    private RxProgressHUD(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;
        private boolean cancelable;
        private String title;
        private String message;
        private DialogInterface.OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the current settings, so one Builder can be reused.
         */
        public RxProgressHUD create() {
            RxProgressHUD hud = new RxProgressHUD(context);
            // The window feature must be requested before setContentView, or the platform throws.
            hud.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int padding = DensityUtil.dp2px(context, 20);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(context));
            // 16 and 14 are text sizes in sp, the unit setTextSize uses by default.
            addText(layout, title, 16);
            addText(layout, message, 14);
            hud.setContentView(layout);
            hud.setCancelable(cancelable);
            hud.setCanceledOnTouchOutside(false);
            hud.setOnDismissListener(onDismissListener);
            return hud;
        }

        private void addText(LinearLayout layout, String text, int sp) {
            // Null or empty text adds no view, so a HUD without title and message shows the
            // spinner alone.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            TextView tv = new TextView(context);
            tv.setText(text);
            tv.setTextSize(sp);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, DensityUtil.dp2px(context, 8), 0, 0);
            layout.addView(tv);
        }
    }
}
