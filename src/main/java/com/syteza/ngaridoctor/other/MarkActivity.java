/*
 * Shows a rating prompt on a transparent content background with three choices: close, go to the
 * in-app feedback route, or open the app's store listing. MarkPrompter launches it, and however it
 * closes, onDestroy posts HomeActivity.CouldGetGift, the same event MarkPrompter posts itself when
 * it shows no prompt.
 */
package com.syteza.ngaridoctor.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.zlys.R;
import com.ypy.eventbus.EventBus;

public class MarkActivity extends SysFragmentActivity {
    private TextView recommendText;

    /**
     * No new-task flag is added, so callers should pass an Activity context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MarkActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark);
        recommendText = (TextView) findViewById(R.id.recommend);
        SpannableString spannableString = new SpannableString(getString(R.string.market_bad));
        // Applies a 14dp absolute size from index 2 to the end, so the first two characters keep
        // the TextView's own size; the string needs at least two characters, otherwise setSpan
        // throws because the start would pass the end.
        spannableString.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(14)), 2, spannableString.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        recommendText.setText(spannableString);
        // Registers the same three view ids that onClick switches on.
        setClickableItems(R.id.reject, R.id.recommend, R.id.mark);
    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    @Override
    public void handle(View view, Object obj) {

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Color 0 is fully transparent ARGB, so the content root draws no background; the
        // setContentView call in onCreate goes through this override.
        findViewById(android.R.id.content).setBackgroundColor(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reject:
                finish();
                break;
            case R.id.recommend:
                EventStatistics.onEvent(this, "NDR_Doctor_Commend");
                ARouter.getInstance().build("/patient/feedback").navigation();
                finish();
                break;
            case R.id.mark:
                EventStatistics.onEvent(this, "NRD_Doctor_Feedback");
                SystemUtils.openAppMarket(this, getPackageName());
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each onClick branch ends in finish, so this event is posted whichever option the user
        // takes, and also when the prompt is closed with back.
        EventBus.getDefault().post(new HomeActivity.CouldGetGift());
    }
}
