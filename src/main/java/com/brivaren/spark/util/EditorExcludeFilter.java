package com.brivaren.spark.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps symbols out of names: drops every character but letters (Chinese included), digits, '_'
 * and spaces, the same rule as {@link CommonUtils#verifySymbol}.
 */
public class EditorExcludeFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        boolean dropped = false;
        for (int i = start; i < end; ) {
            int len = Math.min(end - i, Character.charCount(Character.codePointAt(source, i)));
            if (!CommonUtils.verifySymbol(source.subSequence(i, i + len).toString())) {
                kept.append(source, i, i + len);
            } else {
                dropped = true;
            }
            i += len;
        }
        // null keeps the input as it is
        return dropped ? kept : null;
    }
}
