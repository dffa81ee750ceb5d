/*
 * Thin wrapper over a platform AlertDialog: the Builder passes title, message and buttons to an
 * AlertDialog.Builder, and create wraps the built dialog. Because the constructor is private,
 * instances come only from Builder.create.
 */
package com.evterel.component.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Message dialog with up to two buttons; each button closes it before its listener runs.
 * setCancelable returns the dialog so it can be chained with show().
 */
public class MsgDialog {

    /**
     * Listener without arguments, so callers need not handle the DialogInterface or the button
     * index.
     */
    public interface OnClickListener {
        void onClick();
    }

    private final AlertDialog dialog;

    private MsgDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Controls whether the back key may cancel the dialog.
     */
    public MsgDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {

        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            // A null listener is allowed; the button then only closes the dialog.
            builder.setPositiveButton(text, (d, which) -> {
                if (listener != null) {
                    listener.onClick();
                }
            });
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            builder.setNegativeButton(text, (d, which) -> {
                if (listener != null) {
                    listener.onClick();
                }
            });
            return this;
        }

        /**
         * Each call builds a new AlertDialog from the settings so far, so one Builder can make
         * several dialogs.
         */
        public MsgDialog create() {
            return new MsgDialog(builder.create());
        }
    }
}
