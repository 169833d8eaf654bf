/*
 * An EditText with an extra input filter that strips emoji characters from each insertion and
 * shows a toast whenever anything was dropped.
 */
package com.seltario.hongbao.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Arrays;

/**
 * 不能输入表情的输入框。
 * The emoji filter is appended to the filters set from XML, so android:maxLength still applies.
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Copies the filters into an array one longer, so the filters from XML stay in front and
        // the emoji filter runs last.
        InputFilter[] filters = getFilters();
        filters = Arrays.copyOf(filters, filters.length + 1);
        filters[filters.length - 1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (!isEmoji(c)) {
                        sb.append(c);
                    }
                }
                // null tells the framework to accept the insertion unchanged. Returning the
                // filtered string replaces the inserted range instead: typing 'a' followed by a
                // surrogate pair yields 'a'.
                if (sb.length() == end - start) {
                    return null;
                }
                Toast.makeText(getContext(), "不支持输入表情", Toast.LENGTH_SHORT).show();
                return sb.toString();
            }
        };
        setFilters(filters);
    }

    /**
     * 代理对（大部分表情）、杂项符号和装饰符号、表情的连接符和变体选择符
     */
    private static boolean isEmoji(char c) {
        // Tests single UTF-16 units, so isSurrogate catches both halves of any supplementary
        // character.
        return Character.isSurrogate(c)
                || (c >= 0x2600 && c <= 0x27BF)
                || c == 0x200D || c == 0x20E3 || c == 0xFE0F;
    }
}
