/*
 * Builds SpannableStrings that give two joined pieces of text different text appearances or pixel
 * sizes, and shortens strings to a display width in which non-ASCII characters count double. All
 * members are static, and the span helpers write their result straight into the given TextView.
 */
package com.android.sys.component.text;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

/**
 * 两段文字各用一种样式显示在一个 TextView 里，以及按显示宽度截断文字。
 */
public class SpannableTextHelper {

    /**
     * Holds static helpers only and is not instantiated.
     */
    private SpannableTextHelper() {
    }

    /** 第一段用 style1、第二段用 style2（文字样式资源）。second 为 null 时只显示第一段。 */
    public static void applyAppearanceSpans(TextView textView, CharSequence first, CharSequence second,
                                            int style1, int style2) {
        // Null pieces become empty strings, so the combined text is simply a followed by b.
        String a = first == null ? "" : first.toString();
        String b = second == null ? "" : second.toString();
        SpannableString text = new SpannableString(a + b);
        text.setSpan(new TextAppearanceSpan(textView.getContext(), style1), 0, a.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // An empty second piece gets no span, so only the first style applies.
        if (b.length() > 0) {
            text.setSpan(new TextAppearanceSpan(textView.getContext(), style2), a.length(), text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The SPANNABLE buffer type keeps the spans when the TextView stores the text.
        textView.setText(text, TextView.BufferType.SPANNABLE);
    }

    public static void setStyledText(TextView textView, CharSequence first, CharSequence second,
                                     int style1, int style2) {
        applyAppearanceSpans(textView, first, second, style1, style2);
    }

    /** 第一段字号 size1、第二段字号 size2（像素）。 */
    public static void applySizeSpans(TextView textView, String first, String second, int size1, int size2) {
        String a = first == null ? "" : first;
        String b = second == null ? "" : second;
        SpannableString text = new SpannableString(a + b);
        // AbsoluteSizeSpan with a single int argument takes the size in pixels.
        text.setSpan(new AbsoluteSizeSpan(size1), 0, a.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (b.length() > 0) {
            text.setSpan(new AbsoluteSizeSpan(size2), a.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text, TextView.BufferType.SPANNABLE);
    }

    /**
     * 显示宽度不超过 maxWidth（汉字等全角字符算 2，其余算 1）；超出时截断并加 "..."，
     * 截断后的宽度连同 "..." 不超过 maxWidth。null 返回空串。
     */
    public static String truncateToWidth(String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        // Text that already fits is returned unchanged, with no dots.
        if (widthOf(text) <= maxWidth) {
            return text;
        }
        // Reserves 3 width units for the dots, which are ASCII and count 1 each.
        int limit = maxWidth - 3;
        int width = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int w = charWidth(c);
            // A surrogate pair is measured and kept as one unit (2+2=4), so truncation never
            // splits a supplementary character such as an emoji.
            boolean pair = Character.isHighSurrogate(c) && i + 1 < text.length()
                    && Character.isLowSurrogate(text.charAt(i + 1));
            if (pair) {
                w += charWidth(text.charAt(i + 1));
            }
            // Example: "你好世界" has width 8. With maxWidth 6 the limit is 3: 你 fits (width 2), but
            // adding 好 would make 4, so the result is "你..." with width 5.
            if (width + w > limit) {
                break;
            }
            sb.append(c);
            if (pair) {
                sb.append(text.charAt(++i));
            }
            width += w;
        }
        return sb.append("...").toString();
    }

    private static int widthOf(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += charWidth(text.charAt(i));
        }
        return width;
    }

    private static int charWidth(char c) {
        // Every char at 0x80 or above counts 2, including accented Latin letters and each half of
        // a surrogate pair.
        return c < 0x80 ? 1 : 2;
    }
}
