/*
 * Bottom popup for choosing a payment channel. It lists single-choice rows, dims the activity
 * content with a mask view, and shows either a live countdown or a price hint. The constructor
 * inflates the layout and builds the channel rows for the given type. Callers then set the price
 * text and listeners and call show. A pay tap reports the selected pay-way code to
 * PayClickListener. When the countdown runs out, CountdownListener is notified and the popup
 * closes itself.
 */
package com.syteza.ngaridoctor.publicmodule.pay;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.syslib.R;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.utils.StringUtils;

import java.util.ArrayList;

/**
 * 支付通道选择提示窗
 */

public class PayChannelPopup extends ClickListener {
    /**
     * 包含TextView和CheckBox的容器
     */
    private LinearLayout channelContainer;
    /**
     * 主View
     */
    private View contentView;
    /**
     * 提示窗
     */
    private PopupWindow popupWindow;
    /**
     * 遮罩
     */
    private View maskView;
    private LayoutInflater inflater;
    /**
     * 点击Listener
     */
    private PayClickListener payClickListener;
    /**
     * 倒计时Listener
     */
    private CountdownListener countdownListener;
    /**
     * Holds each checkbox made by createChannelView, so a tap can clear all of them before
     * checking its own.
     */
    private ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
    private Button payButton;
    private ImageView closeButton;
    private FrameLayout decorContent;
    private Activity activity;
    private TextView payHintView;
    /**
     * Remaining seconds, written on every countdown frame; dismiss stops the animator but keeps
     * this value, so a later show resumes the countdown from it while it is above zero.
     */
    private int countdownSeconds;
    private String priceText;
    /**
     * Pay-way code of the checked row, handed to PayClickListener; initChannelsByType sets it per
     * type and every row tap overwrites it.
     */
    private int selectedPayWay;
    private boolean showCountdown;
    /**
     * The running countdown animator, or null when no countdown runs.
     */
    private ValueAnimator countdownAnimator;

    /**
     * The type argument picks the channel set: 0 Alipay, 1 WeChat, 3 both.
     */
    public PayChannelPopup(Activity activity, int type, boolean showCountdown) {
        init(activity, type, showCountdown);
        bindClickListeners();
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    private void init(Activity activity, int type, boolean showCountdown) {
        this.activity = activity;
        this.showCountdown = showCountdown;
        inflater = LayoutInflater.from(activity);
        contentView = inflater.inflate(R.layout.layout_pay, null);
        popupWindow = new PopupWindow(activity);
        popupWindow.setAnimationStyle(R.style.popupAnimationFromBottom);
        popupWindow.setContentView(contentView);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(null);
        channelContainer = (LinearLayout) contentView.findViewById(R.id.ll_pay_channel);
        payButton = (Button) contentView.findViewById(R.id.btn_pay);
        closeButton = (ImageView) contentView.findViewById(R.id.iv_close);
        payHintView = (TextView) contentView.findViewById(R.id.tv_pay_hint);
        // Runs last because createChannelView needs the inflater and channelContainer assigned
        // above.
        initChannelsByType(type);
    }

    public void show() {
        // A countdown takes precedence over the price hint. Before any countdown has run, or once
        // one has reached 0, countdownSeconds is 0, so the price hint is shown instead when
        // priceText is set.
        if (countdownSeconds > 0 && showCountdown) {
            startCountdown(countdownSeconds);
        } else if (!StringUtils.isEmpty(priceText)) {
            showPriceHint();
        }
        // decorContent is first assigned here, so dismiss needs show to have run before it.
        decorContent = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (maskView == null) {
            maskView = new View(activity);
        }
        // The mask is black at alpha 0x44, a light dimming layer over the activity content.
        maskView.setBackgroundColor(0x44000000);
        // Removing the mask before adding it again keeps a repeated show from adding a view that
        // already has a parent.
        decorContent.removeView(maskView);
        decorContent.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popupWindow.showAtLocation(decorContent, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        // Stops the countdown first so its end callback does not report a finished countdown for a
        // popup closed by hand.
        stopCountdownAnimation();
        decorContent.removeView(maskView);
        popupWindow.dismiss();
    }


    public void setChannels(ChannelItem... items) {
        if (items == null) {
            return;
        }
        // Replaces any rows already shown; a null array returns early and leaves them in place.
        channelContainer.removeAllViews();
        for (final ChannelItem item : items) {
            /**
             * 创建Item的View
             */
            View view = createChannelView(item.iconRes, item.title, item.tips, item.payWayCode);
            channelContainer.addView(view);
        }
    }

    /**
     * 创建每个Item的View
     */
    private View createChannelView(int iconRes, String title, String tips, final int payWayCode) {
        View view = inflater.inflate(R.layout.item_paychannel, null);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_check);
        ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);
        TextView titleView = (TextView) view.findViewById(R.id.tv_payname);
        TextView tipsView = (TextView) view.findViewById(R.id.tv_tips);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_item);

        iconView.setImageResource(iconRes);
        titleView.setText(title);
        tipsView.setText(tips);
        /**
         * 单选
         */
        if (payWayCode == selectedPayWay) {
            checkBox.setChecked(true);
        }
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the row and its checkbox run the same steps: clear every box, store this
                // code, then check this box, which gives single-choice behaviour.
                for (CheckBox box : checkBoxes) {
                    box.setChecked(false);
                }
                selectedPayWay = payWayCode;
                checkBox.setChecked(true);
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (CheckBox box : checkBoxes) {
                    box.setChecked(false);
                }
                selectedPayWay = payWayCode;
                checkBox.setChecked(true);
            }
        });

        checkBoxes.add(checkBox);
        return view;
    }


    private void initChannelsByType(int type) {
        ChannelItem[] channelItems = null;
        // Any type other than 0, 1 or 3 leaves channelItems null, so no rows are built and
        // selectedPayWay stays 0.
        if (type == 0) {
            channelItems = new ChannelItem[]{
                    new ChannelItem(R.drawable.pay_zhifubao, activity.getResources().getString(R.string.pay_alipay_title),
                            activity.getResources().getString(R.string.pay_alipay_paytips), 0)
            };
            selectedPayWay = 0;
        } else if (type == 1) {
            channelItems = new ChannelItem[]{
                    new ChannelItem(R.drawable.pay_weixin, activity.getResources().getString(R.string.pay_wxpay_title),
                            activity.getResources().getString(R.string.pay_wxpay_paytips), 1)
            };
            selectedPayWay = 1;
        } else if (type == 3) {
            channelItems = new ChannelItem[]{
                    new ChannelItem(R.drawable.pay_zhifubao, activity.getResources().getString(R.string.pay_alipay_title),
                            activity.getResources().getString(R.string.pay_alipay_paytips), 0),
                    new ChannelItem(R.drawable.pay_weixin, activity.getResources().getString(R.string.pay_wxpay_title),
                            activity.getResources().getString(R.string.pay_wxpay_paytips), 1)
            };
            selectedPayWay = 0;

        }
        setChannels(channelItems);

    }

    /**
     * 启动倒计时
     */
    public void startCountdown(int seconds) {
        showCountdownHint(seconds);
        startCountdownAnimation(seconds);
    }

    /**
     * 显示倒计时的文本
     */
    private void showCountdownHint(int seconds) {
        String timeText = formatTime(seconds);
        String payHintText = String.format(activity.getResources().getString(R.string.pay_payhint), timeText);
        SpannableString ss = new SpannableString(payHintText);
        ss.setSpan(new AbsoluteSizeSpan(activity.getResources().getDimensionPixelSize(R.dimen.textsize_26)), 0, payHintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The bold span and the larger size cover timeText starting at index 3, so the format
        // string must put its time argument at offset 3. For 125 seconds, timeText is "2分5秒" (4
        // chars), which gives the span 3 to 7.
        ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 3, timeText.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(activity.getResources().getDimensionPixelSize(R.dimen.textsize_30)), 3, timeText.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        payHintView.setText(ss);
        payHintView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示支付价格的文本
     */
    private void showPriceHint() {
        SpannableString ss = new SpannableString(priceText);
        ss.setSpan(new AbsoluteSizeSpan(activity.getResources().getDimensionPixelSize(R.dimen.textsize_26)), 0, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        payHintView.setText(ss);
        payHintView.setVisibility(View.VISIBLE);
    }

    /**
     * 开始倒计时的动画
     */
    private void startCountdownAnimation(int seconds) {
        stopCountdownAnimation();
        // Counts from seconds down to 0 linearly over seconds×1000 ms, so the value drops by about
        // one each second. For example, 90 lasts 90000 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(seconds, 0);
        countdownAnimator = valueAnimator;
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(seconds * 1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Runs on every animation frame, so the hint text is rebuilt far more often than
                // the shown value changes.
                int seconds = (Integer) valueAnimator.getAnimatedValue();
                countdownSeconds = seconds;
                showCountdownHint(seconds);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // cancel() also ends the animator. stopCountdownAnimation clears countdownAnimator
                // before cancelling, so this check skips the finish handling for a cancelled or
                // replaced animator.
                if (animator != countdownAnimator) {
                    return;
                }
                countdownAnimator = null;
                // The popup and mask are removed here only when a CountdownListener is set;
                // without one, the popup stays open at 0.
                if (countdownListener != null) {
                    countdownListener.onCountdownFinished();
                    if (popupWindow != null && popupWindow.isShowing()) {
                        decorContent.removeView(maskView);
                        popupWindow.dismiss();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }

    private void stopCountdownAnimation() {
        if (countdownAnimator != null) {
            ValueAnimator animator = countdownAnimator;
            // The field is cleared before cancel so the end callback sees a mismatch and returns
            // early.
            countdownAnimator = null;
            animator.cancel();
        }
    }

    private String formatTime(int seconds) {
        // Seconds are not zero-padded: 125 gives "2分5秒" and 60 gives "1分0秒".
        return seconds / 60 + "分" + seconds % 60 + "秒";
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public void setPayButtonText(String text) {
        payButton.setText(text);
    }

    public void setPayClickListener(PayClickListener payClickListener) {
        this.payClickListener = payClickListener;
    }

    public void setCountdownListener(CountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    @Override
    public void onClickInternal(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.btn_pay && payClickListener != null) {
            payClickListener.onClick(view, selectedPayWay);
        }
    }

    /**
     * One row's data: icon resource, title, tips text, and the pay-way code it stores in
     * selectedPayWay when tapped.
     */
    static class ChannelItem {
        public int iconRes;
        public String title;
        public String tips;
        public int payWayCode;

        public ChannelItem(int iconRes, String title, String tips, int payWayCode) {
            this.iconRes = iconRes;
            this.title = title;
            this.tips = tips;
            this.payWayCode = payWayCode;
        }
    }

    /**
     * 支付点击事件
     */
    public interface PayClickListener {
        /**
         * selectedPayWay is 0 for the Alipay row and 1 for the WeChat row, as built in
         * initChannelsByType.
         */
        void onClick(View view, int selectedPayWay);
    }

    /**
     * 倒计时结束的回调事件
     */
    public interface CountdownListener {
        /**
         * Called once the countdown animator reaches 0 on its own, before the popup closes itself.
         */
        void onCountdownFinished();
    }
}
