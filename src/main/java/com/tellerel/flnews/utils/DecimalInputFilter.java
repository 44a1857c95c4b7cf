/*
 * Input filter for a decimal amount field. It accepts only digits and points, allows at most two
 * digits after the point, refuses a leading point and refuses digits after a lone zero. It also
 * refuses any value above the int maximum. Returning an empty string drops the typed text,
 * returning the replaced slice of dest keeps the old text, and returning the source accepts it.
 */
package com.tellerel.flnews.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 匹配小数点最后两位
 * (1)以0开头的，只能输入小数点，不能输入其他数字
 * (2)不能以小数点开头
 * (3)数值不超过2147483647
 */

public class DecimalInputFilter implements InputFilter {

    private static final int MAX_INTEGER = 2147483647;
    private static final int MAX_DECIMAL_PLACES = 2;
    private static final String DECIMAL_POINT = ".";
    private static final String ZERO = "0";
    Pattern numberPattern = Pattern.compile("([0-9]|\\.)*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();

        // An empty source is a deletion, and returning empty lets it go through unchanged.
        if (TextUtils.isEmpty(sourceText)) {
            return "";
        }
        Matcher matcher = numberPattern.matcher(source);
        if (destText.contains(DECIMAL_POINT)) {
            if (!matcher.matches()) {
                return "";
            } else {
                // A second point is refused once dest already holds one.
                if (DECIMAL_POINT.equals(source.toString())) {
                    return "";
                }
                // 如果就一个小数点，则不能输入
                // 验证小数点精度，保证小数点后只能输入有限位小数
                int index = destText.indexOf(DECIMAL_POINT);
                // Counts the characters between the point and the end of the replaced range. For
                // example, with dest "3.14" and typing at the end, dend 4 minus index 1 gives 3,
                // which is above 2, so the edit is refused. Typing before the point gives 0 or
                // less and passes.
                int decimals = dend - index;
                if (decimals > MAX_DECIMAL_PLACES) {
                    return dest.subSequence(dstart, dend);
                }
            }
        } else {
            if (!matcher.matches()) {
                return "";
            } else {
                // With no point yet, a point as the very first character is refused.
                if (DECIMAL_POINT.equals(source.toString()) && TextUtils.isEmpty(destText)) {
                    return "";
                }

                // 不允许0开头的整数
                if (!DECIMAL_POINT.equals(source.toString()) && ZERO.equals(destText)) {
                    return "";
                }
            }
        }

        double sumText;
        try {
            // Bounds the value by parsing dest followed by source. A string that Double cannot
            // parse keeps the old text.
            sumText = Double.parseDouble(destText + sourceText);
        } catch (NumberFormatException e) {
            return dest.subSequence(dstart, dend);
        }
        // For example, dest "2147483647" plus source "0" parses above the limit, so the old text
        // is kept.
        if (sumText > MAX_INTEGER) {
            return dest.subSequence(dstart, dend);
        }
        return sourceText;
    }
}
