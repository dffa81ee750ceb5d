/*
 * Text watcher that rebuilds the text without characters in a few emoji-related code point ranges
 * and writes the result back into the same EditText, placing the caret at the end.
 */
package com.evterel.component.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Removes emoji from the text as it is typed or pasted.
 */
public class EmojiWatcher implements TextWatcher {

    private final EditText editText;

    public EmojiWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        StringBuilder sb = new StringBuilder(text.length());
        // Walks by code point, so characters above 0xFFFF, stored as two chars, are kept or
        // dropped whole.
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            if (!isEmoji(c)) {
                sb.appendCodePoint(c);
            }
            i += Character.charCount(c);
        }
        // Comparing char lengths detects any removal: 'a' plus one emoji is 3 chars and the
        // rebuilt 'a' is 1, so the text is replaced.
        if (sb.length() != text.length()) {
            // the replace calls this watcher again, with nothing left to remove
            s.replace(0, s.length(), sb);
            editText.setSelection(s.length());
        }
    }

    private static boolean isEmoji(int c) {
        // The zero width joiner 0x200D and variation selector 0xFE0F are dropped too, so no
        // invisible leftovers of a combined emoji remain.
        return (c >= 0x1F000 && c <= 0x1FAFF)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || c == 0xFE0F || c == 0x200D;
    }
}
