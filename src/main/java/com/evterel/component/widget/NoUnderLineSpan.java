/*
 * Clickable span that opens WebActivity with a title resource and an article name, drawn in link
 * colour without the underline.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.evterel.component.activity.WebActivity;

/**
 * Link text without underline that opens an article page.
 */
public class NoUnderLineSpan extends ClickableSpan {

    private final Context context;
    private final String articleName;
    private final int titleRes;

    public NoUnderLineSpan(Context context, String articleName, @StringRes int titleRes) {
        this.context = context;
        this.articleName = articleName;
        this.titleRes = titleRes;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Runs only when the TextView hands clicks to spans, for example through
        // LinkMovementMethod.
        WebActivity.goWebActivity(context, titleRes, articleName);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super applies the link colour and the underline; the underline is then switched off,
        // keeping the colour.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
