/*
 * Base for popups built from one inflated layout: the constructor inflates the view, wraps it in a
 * focusable PopupWindow of the given size, then calls the three setup hooks in order.
 */
package com.evterel.component.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

/**
 * PopupWindow over one layout. The constructor runs initView, initEvent and initWindow in that
 * order, so subclasses fill their views there.
 */
public abstract class CommonPopupWindow {

    private final View contentView;
    private final PopupWindow popupWindow;

    public CommonPopupWindow(Context context, @LayoutRes int layoutRes, int width, int height) {
        contentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        popupWindow = new PopupWindow(contentView, width, height, true);
        // These hooks run from the super constructor, before any subclass field initializers, so
        // they must not rely on fields the subclass sets.
        initView();
        initEvent();
        initWindow();
    }

    protected abstract void initView();

    protected abstract void initEvent();

    /**
     * A touch outside closes the popup.
     */
    protected void initWindow() {
        // A background, here fully transparent, is set so that outside touches reach the popup and
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }
}
