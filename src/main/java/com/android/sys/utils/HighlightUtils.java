/*
 * Colors every match of any of the given regular expressions in one color, on a new spannable copy
 * of the content.
 */
package com.android.sys.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighlightUtils {

    public static SpannableString highlightMatches(int color, String content, List<String> matcher) {
        SpannableString spannableString = new SpannableString(content);

        for(int i = 0; i < matcher.size(); i++) {
            // Each entry is compiled as a regex, so "." or "(" act as pattern syntax. Overlapping
            // matches from different entries each get their own span.
            Pattern pattern = Pattern.compile(matcher.get(i));
            Matcher spanMatcher = pattern.matcher(spannableString);
            while (spanMatcher.find()) {
                int start = spanMatcher.start();
                int end = spanMatcher.end();
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }
}
