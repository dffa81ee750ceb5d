/*
 * Edit text limited to four characters on one line that hands the full code to a Kotlin listener
 * as soon as the fourth character is in. The length filter and the watcher together keep the text
 * at most four long, and the watcher fires on every change, including text set from code.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Input for the 4-character image code; the listener gets the code once all 4 are typed.
 */
public class CodeInput extends AppCompatEditText {

    private static final int CODE_LENGTH = 4;

    private Function1<String, Unit> onCodeListener;

    public CodeInput(Context context) {
        this(context, null);
    }

    public CodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the text reaches exactly four, so deleting one character and
                // retyping it calls the listener again; with no listener set the code is simply
                // kept.
                if (s.length() == CODE_LENGTH && onCodeListener != null) {
                    onCodeListener.invoke(s.toString());
                }
            }
        });
    }

    public void setOnCodeListener(Function1<String, Unit> onCodeListener) {
        this.onCodeListener = onCodeListener;
    }

    /**
     * setText goes through the same filter and watcher, so a four-character code also calls the
     * listener and a longer string is cut to four; the caret then moves to the end.
     */
    public void setCode(String code) {
        setText(code);
        setSelection(length());
    }

    public void showSoftInput() {
        // Focus is taken first because the input method shows for the focused view.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }
}
