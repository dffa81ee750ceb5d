/*
 * Draws a span as green text with no underline. Tapping it dials the company telephone from
 * EmUtil.getCompanyInfo(), or shows a toast when there is no company info or its number is empty.
 * MyLinkMovementMethod drives its clicks and long clicks.
 */
package com.garvoza.pinche;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.LogUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.ToastUtil;

public class MyClickSpan extends ClickableSpan{

    private Context context;

    public MyClickSpan(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        if (EmUtil.getCompanyInfo() == null || TextUtils.isEmpty(EmUtil.getCompanyInfo().telephone)) {
            ToastUtil.showMessage(context, "电话号码为空");
        } else {
            // The context must be an Activity, or this cast throws ClassCastException.
            PhoneUtil.call((Activity) context, EmUtil.getCompanyInfo().telephone);
        }
    }

    /**
     * Not an override of ClickableSpan; MyLinkMovementMethod calls it on a long press, and it only
     * logs.
     */
    public void onLongClick(View v) {
       LogUtil.e("WeilanActivity","spanLongClick");
    }


    /**
     * 绘制颜色
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(ContextCompat.getColor(context, R.color.colorGreen));
        ds.setUnderlineText(false);
    }
}
