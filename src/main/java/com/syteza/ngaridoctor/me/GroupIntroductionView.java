/*
 * Shows three texts (specialty, team introduction and honours), each folded to two lines with an
 * ellipsis, an expand control and a collapse control. refreshContent copies the texts from the
 * doctor, hides all six controls, resets two per-view Boolean tags, and registers one-shot layout
 * listeners. On the first layout those listeners call truncateText, which shortens any text longer
 * than two lines and reveals its expand control. Clicks on either control go to toggleText, which
 * switches between the full text and the truncated one using the show_key tag. An InfoTextEvent
 * from the group manage screen edits one field on the doctor and runs the same refresh.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.listener.ClickListener;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.zlys.R;

import eh.entity.base.Doctor;

import java.lang.Character.UnicodeBlock;

public class GroupIntroductionView extends LinearLayout {

    private Context context;
    private TextView goodAtView;
    private TextView introduceView;
    private TextView fruitView;
    private TextView goodAtAllView;
    private TextView introduceAllView;
    private TextView fruitAllView;
    private TextView goodAtFoldView;
    private TextView introduceFoldView;
    private TextView fruitFoldView;

    /**
     * Source of the three texts; every edit from an InfoTextEvent is written into this object
     * before the view refreshes.
     */
    private Doctor doctor;
    /**
     * Full, untruncated texts kept so that toggleText can restore them after truncateText has
     * overwritten the TextView content.
     */
    private String domainText;
    private String introduceText;
    private String honourText;

    public GroupIntroductionView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_group_introduction, this);
        goodAtView = (TextView) findViewById(R.id.good_at);
        goodAtView.setOnClickListener(clickListener);
        introduceView = (TextView) findViewById(R.id.introduce);
        introduceView.setOnClickListener(clickListener);
        fruitView = (TextView) findViewById(R.id.fruit);
        fruitView.setOnClickListener(clickListener);
        // 展开
        goodAtAllView = (TextView) findViewById(R.id.good_at_all);
        goodAtAllView.setOnClickListener(clickListener);
        introduceAllView = (TextView) findViewById(R.id.introduce_all);
        introduceAllView.setOnClickListener(clickListener);
        fruitAllView = (TextView) findViewById(R.id.fruit_all);
        fruitAllView.setOnClickListener(clickListener);

        // INVISIBLE rather than GONE, so the controls keep their layout space and the surrounding
        // views do not move when a control appears.
        hideViews(goodAtAllView, introduceAllView, fruitAllView);
        // 收起
        goodAtFoldView = (TextView) findViewById(R.id.good_at_fold);
        goodAtFoldView.setOnClickListener(clickListener);
        introduceFoldView = (TextView) findViewById(R.id.introduce_fold);
        introduceFoldView.setOnClickListener(clickListener);
        fruitFoldView = (TextView) findViewById(R.id.fruit_fold);
        fruitFoldView.setOnClickListener(clickListener);

        hideViews(goodAtFoldView, introduceFoldView, fruitFoldView);

    }

    private void showViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void hideViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the expand and fold ids match a case; the main text views also use this listener, but
     * their ids fall through the switch and nothing happens.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            switch (v.getId()) {
                case R.id.good_at_all:
                case R.id.good_at_fold:
                    toggleText(goodAtView, domainText, goodAtAllView, goodAtFoldView);
                    break;
                case R.id.introduce_all:
                case R.id.introduce_fold:
                    toggleText(introduceView, introduceText, introduceAllView, introduceFoldView);
                    break;
                case R.id.fruit_all:
                case R.id.fruit_fold:
                    toggleText(fruitView, honourText, fruitAllView, fruitFoldView);
                    break;
            }
        }
    };

    /**
     * Resets each section to its full text with both controls hidden. The truncation check then
     * runs on the next layout, once line counts are known.
     */
    public void refreshContent() {
        if (doctor == null) {
            return;
        }
        honourText = emptyIfNull(doctor.getHonour());
        domainText = emptyIfNull(doctor.getDomain());
        introduceText = emptyIfNull(doctor.getIntroduce());

        goodAtView.setText(domainText);
        introduceView.setText(introduceText);
        fruitView.setText(honourText);
        hideViews(goodAtAllView, introduceAllView, fruitAllView);
        hideViews(goodAtFoldView, introduceFoldView, fruitFoldView);
        // These tags must exist before any layout callback or click reads them, since both places
        // cast the tag to Boolean and unbox it.
        goodAtView.setTag(com.hyphenate.easeui.R.id.init_key, false);
        introduceView.setTag(com.hyphenate.easeui.R.id.init_key, false);
        fruitView.setTag(com.hyphenate.easeui.R.id.init_key, false);

        // show_key false means the section is currently folded, so the first toggle will expand
        // it.
        goodAtView.setTag(com.hyphenate.easeui.R.id.show_key, false);
        introduceView.setTag(com.hyphenate.easeui.R.id.show_key, false);
        fruitView.setTag(com.hyphenate.easeui.R.id.show_key, false);

        // Each refresh adds three listeners, and each removes itself after its first callback. The init_key check makes
        // only the first callback after a refresh truncate.
        listenForTruncation(goodAtView, goodAtAllView, goodAtFoldView);
        listenForTruncation(introduceView, introduceAllView, introduceFoldView);
        listenForTruncation(fruitView, fruitAllView, fruitFoldView);
    }

    /**
     * Null and empty input both become "", so setText and the later substring calls never receive
     * null.
     */
    private String emptyIfNull(String str) {
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }

    /**
     * The line count is only valid after a layout pass, so truncation is deferred to the first
     * global layout of the text view.
     */
    private void listenForTruncation(final TextView textView, final View allView, final View foldView) {
        ViewTreeObserver observer = textView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // init_key表示是否已经判断过是否为太长
                if (!(Boolean) textView.getTag(com.hyphenate.easeui.R.id.init_key)) {
                    truncateText(textView, allView, foldView);
                    // init_key表示已经判断过是否太长
                    textView.setTag(com.hyphenate.easeui.R.id.init_key, true);
                }
                // Removing the listener after its first call stops truncation from running again
                // on later layouts, for example after a toggle has expanded the text.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Returns true for CJK ideographs, CJK symbols and punctuation, half- and full-width forms,
     * and general punctuation; all other characters count toward the extra trimming in
     * truncateText.
     */
    public static boolean isCjkChar(char c) {
        UnicodeBlock ub = UnicodeBlock.of(c);
        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B ||
                ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ||
                ub == UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }

        return false;
    }

    private void truncateText(final TextView textView, final View allView, final View foldView) {
        // Number of characters always dropped before the ellipsis; the same value sets how many
        // trailing characters are checked.
        final int maxlen = 3;
        // 超过两行时截到两行并补上省略号，末尾每有一个非中文字符多截掉一个字符
        if (textView.getLineCount() > 2) {
            // getLineEnd(1) is the character offset just past the second line, so everything after
            // it is cut.
            int end = textView.getLayout().getLineEnd(1);
            // Math.max keeps the start at 0 when the first two lines hold fewer than three
            // characters.
            CharSequence lastText = textView.getText().toString().subSequence(Math.max(0, end - maxlen), end);
            char[] chars = lastText.toString().toCharArray();
            int otherCount = 0;
            for (char c : chars) {
                if (!isCjkChar(c)) {
                    otherCount++;
                }
            }
            // Example: with end = 40 and two of the last three characters being non-CJK, the text
            // keeps 40 - 2 - 3 = 35 characters plus "..."; Math.max stops the end from going
            // negative.
            textView.setText(textView.getText().toString().subSequence(0, Math.max(0, end - otherCount - maxlen)) + "...");

            // Texts of two lines or fewer pass through unchanged and keep whichever controls were
            // already showing.
            showViews(allView);
            hideViews(foldView);
        }
    }

    /**
     * The expand path restores the cached full text, which is why callers pass the stored String
     * and not the current TextView content.
     */
    private void toggleText(TextView textView, String text, View allView, View foldView) {
        Boolean isShow = (Boolean) textView.getTag(com.hyphenate.easeui.R.id.show_key);
        // 未展开时显示全文，否则重新截断
        if (!isShow) {
            textView.setText(text);
            showViews(foldView);
            hideViews(allView);
        } else {
            // Collapsing calls the same two-line cut used on the first layout; the text view's
            // current layout still holds the full text, so its line count is accurate.
            truncateText(textView, allView, foldView);
        }
        // The flag flips on every call, so the next click on either control reverses this one.
        textView.setTag(com.hyphenate.easeui.R.id.show_key, !isShow);
    }

    /**
     * Only events tagged with GroupManageActivity's class name and a non-empty header are applied.
     * The header is compared with three string resources to decide which doctor field changes.
     */
    public void onEventMainThread(InfoTextEvent event) {
        String text = event.getMsg();
        String header = event.getMsg1();
        if (!event.getClassName().equals(GroupManageActivity.class.getName())) {
            return;
        }
        if (StringUtils.isEmpty(header)) {
            return;
        }
        // Headers are compared with the resource text, so they must match these strings exactly; a
        // header that matches none still triggers a refresh with unchanged data.
        if (header.equals(context.getResources().getText(com.hyphenate.easeui.R.string.dc_detail_shanchang).toString())) {
            doctor.setDomain(text);
        } else if (header.equals(context.getResources().getText(com.hyphenate.easeui.R.string.dc_detail_tuanduijieshao).toString())) {
            doctor.setIntroduce(text);
        } else if (header.equals(context.getResources().getText(com.hyphenate.easeui.R.string.group_detail_tuanduirongyu).toString())) {
            doctor.setHonour(text);
        }
        refreshContent();
    }

    /**
     * Every new doctor resets all three sections to their folded state through refreshContent.
     */
    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
        refreshContent();
    }
}
