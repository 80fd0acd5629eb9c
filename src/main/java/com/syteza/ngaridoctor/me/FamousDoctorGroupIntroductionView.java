/*
 * Shows three long texts about a doctor group (domain, introduction, honour), each clipped to two
 * lines with an expand control and a collapse control. setDoctor or refresh copies the texts in,
 * resets two per-view Boolean tags (init_key for clipped yet, show_key for expanded) and hides
 * both controls. A one-shot global layout listener then clips any text that lays out to more than
 * two lines and shows its expand control. Taps on the controls go through clickListener to
 * toggleText, which swaps between full and clipped text. onEventMainThread writes one edited field
 * into the doctor and re-runs refresh.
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

public class FamousDoctorGroupIntroductionView extends LinearLayout {
    private Context context;
    private Doctor doctor;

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
     * Full texts are kept here so toggleText can restore them after truncateToTwoLines has
     * replaced the displayed text.
     */
    private String honourText;
    private String domainText;
    private String introduceText;

    public FamousDoctorGroupIntroductionView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_famous_doctor_group_introduction, this);
        goodAtView = (TextView) findViewById(R.id.good_at);
        // clickListener is a field initializer, so it is already set when the constructor body
        // runs.
        goodAtView.setOnClickListener(clickListener);
        introduceView = (TextView) findViewById(R.id.introduce);
        introduceView.setOnClickListener(clickListener);
        fruitView = (TextView) findViewById(R.id.fruit);
        fruitView.setOnClickListener(clickListener);
        goodAtAllView = (TextView) findViewById(R.id.good_at_all);
        goodAtAllView.setOnClickListener(clickListener);
        introduceAllView = (TextView) findViewById(R.id.introduce_all);
        introduceAllView.setOnClickListener(clickListener);
        fruitAllView = (TextView) findViewById(R.id.fruit_all);
        fruitAllView.setOnClickListener(clickListener);
        // Controls start INVISIBLE, which keeps their layout space while hidden;
        // truncateToTwoLines reveals them only for long text.
        hideViews(goodAtAllView, introduceAllView, fruitAllView);
        goodAtFoldView = (TextView) findViewById(R.id.good_at_fold);
        goodAtFoldView.setOnClickListener(clickListener);
        introduceFoldView = (TextView) findViewById(R.id.introduce_fold);
        introduceFoldView.setOnClickListener(clickListener);
        fruitFoldView = (TextView) findViewById(R.id.fruit_fold);
        fruitFoldView.setOnClickListener(clickListener);
        hideViews(goodAtFoldView, introduceFoldView, fruitFoldView);
    }

    private void showViews(View... views) {
        for (View view : views)
            view.setVisibility(View.VISIBLE);
    }

    private void hideViews(View... views) {
        for (View view : views)
            view.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing until a doctor is set. The tags must be reset before attachLineLimiter, because
     * the layout listener casts init_key to Boolean and clips only while it is false.
     */
    public void refresh() {
        if (doctor == null)
            return;
        honourText = nonNullText(doctor.getHonour());
        domainText = nonNullText(doctor.getDomain());
        introduceText = nonNullText(doctor.getIntroduce());
        goodAtView.setText(domainText);
        introduceView.setText(introduceText);
        fruitView.setText(honourText);
        goodAtView.setTag(com.hyphenate.easeui.R.id.init_key, false);
        introduceView.setTag(com.hyphenate.easeui.R.id.init_key, false);
        fruitView.setTag(com.hyphenate.easeui.R.id.init_key, false);
        goodAtView.setTag(com.hyphenate.easeui.R.id.show_key, false);
        introduceView.setTag(com.hyphenate.easeui.R.id.show_key, false);
        fruitView.setTag(com.hyphenate.easeui.R.id.show_key, false);
        hideViews(goodAtAllView, introduceAllView, fruitAllView);
        hideViews(goodAtFoldView, introduceFoldView, fruitFoldView);

        // Each call adds a new listener, which removes itself after its first layout callback.
        attachLineLimiter(goodAtView, goodAtAllView, goodAtFoldView);
        attachLineLimiter(introduceView, introduceAllView, introduceFoldView);
        attachLineLimiter(fruitView, fruitAllView, fruitFoldView);

    }

    /**
     * Maps null, or anything StringUtils.isEmpty treats as empty, to "" so setText and toggleText
     * never receive null.
     */
    private String nonNullText(String text) {
        if (StringUtils.isEmpty(text))
            return "";
        return text;
    }

    private void attachLineLimiter(final TextView textView, final View allView, final View foldView) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Skips clipping if this view was already clipped since the last refresh; the
                // listener is removed either way, so it acts on one layout pass only.
                if ((Boolean) textView.getTag(com.hyphenate.easeui.R.id.init_key) == false) {
                    truncateToTwoLines(textView, allView, foldView);
                    textView.setTag(com.hyphenate.easeui.R.id.init_key, true);
                }
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Counts a char as Chinese-width when it falls in a CJK ideograph block, CJK symbols and
     * punctuation, halfwidth/fullwidth forms or general punctuation; truncateToTwoLines uses this
     * to size its cut.
     */
    public static boolean isChineseChar(final char ch) {
        final Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        return   block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||   block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||   block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||   block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B ||   block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||   block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ||   block == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }
    /**
     * Needs a completed layout, since getLineCount and getLayout are read. Text of two lines or
     * fewer is left as is, and both controls keep their current visibility.
     */
    private void truncateToTwoLines(TextView textView, View allView, View foldView) {
        if (textView.getLineCount() > 2) {
            // getLineEnd(1) is the character offset just past the second line.
            int lineEndIndex = textView.getLayout().getLineEnd(1);
            String str = textView.getText().toString().subSequence(Math.max(0, lineEndIndex - 3), lineEndIndex).toString();
            char[] chars = str.toCharArray();
            // Reserves room for the "...": three chars are dropped, plus one more for each
            // non-Chinese char among the last three of line two. Example: line two ends at offset
            // 40 with "abc", so truncateSize is 6 and 34 chars are kept before "..."; with three
            // Chinese chars, 37 are kept.
            int truncateSize = 3;
            for (char c : chars){
                if (!isChineseChar(c)){
                    truncateSize++;
                }
            }
            // Math.max keeps the end index from going negative on very short text.
            textView.setText(textView.getText().toString().subSequence(0, Math.max(0, lineEndIndex - truncateSize)) + "...");
            showViews(allView);
            hideViews(foldView);
        }
    }

    /**
     * Only the expand and collapse control ids are handled; taps on the three text views match no
     * case and do nothing.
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
     * show_key false means the view is clipped, so the full text and the collapse control are
     * shown. Otherwise the text is re-clipped from the current layout of the full text, which also
     * shows the expand control. The tag is then flipped.
     */
    private void toggleText(TextView textView, String fullText, View allView, View foldView) {
        Boolean prevShow = (Boolean) textView.getTag(com.hyphenate.easeui.R.id.show_key);
        if (prevShow == false) {
            textView.setText(fullText);
            showViews(foldView);
            hideViews(allView);
        } else {
            truncateToTwoLines(textView, allView, foldView);
        }
        textView.setTag(com.hyphenate.easeui.R.id.show_key, !prevShow);
    }

    /**
     * Applies an edited text only when the event comes from GroupManageActivity and carries a
     * title. The title is matched against three localized headings to choose domain, introduction
     * or honour, and a doctor must be set when one matches. refresh runs even if no heading
     * matches.
     */
    public void onEventMainThread(InfoTextEvent event) {
        String text = event.getMsg();
        String title = event.getMsg1();
        if (!event.getClassName().equals(GroupManageActivity.class.getName()))
            return;
        if (StringUtils.isEmpty(title))
            return;

        if (title.equals(context.getResources().getText(com.hyphenate.easeui.R.string.dc_detail_shanchang).toString())) {
            doctor.setDomain(text);
        } else if (title.equals(context.getResources().getText(com.hyphenate.easeui.R.string.dc_detail_tuanduijieshao).toString())) {
            doctor.setIntroduce(text);
        } else if (title.equals(context.getResources().getText(com.hyphenate.easeui.R.string.group_detail_tuanduirongyu).toString())) {
            doctor.setHonour(text);
        }
        refresh();
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
        refresh();
    }
}
