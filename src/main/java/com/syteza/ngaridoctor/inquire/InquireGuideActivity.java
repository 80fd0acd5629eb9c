/*
 * Introduction screen for the consult service, routed at "/inquire/guide", whose content depends
 * on an int type. Type 0 shows every section and sends the commit button to the
 * "/user/certificate" route. Type 1 hides the step and flow sections and opens SimpleSetActivity.
 * Type 2 marks the submission as under review, and type 3 hides the button and the help icon. An
 * InquireGuideDocStauts event from EventBus switches the screen to type 2 and rebuilds it.
 */
package com.syteza.ngaridoctor.inquire;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.event.InquireGuideDocStauts;
import com.ypy.eventbus.EventBus;

@Route(path = "/inquire/guide")
public class InquireGuideActivity extends SysFragmentActivity implements View.OnClickListener {

    /**
     * Read from the "type" extra; values 0 to 3 are handled below, and 0 is the default when the
     * extra is missing.
     */
    private int type;

    private TextView typeTitle;
    private ImageView typeImage;
    private TextView advantageTitle;
    private ImageView advantageImage;
    private TextView stepTitle;
    private ImageView stepImage;
    private TextView flowTitle;
    private ImageView flowImage;
    private Button commitButton;
    private boolean helpIconAdded;

    /**
     * Sets only the type extra; the other fields are taken from the layout.
     */
    public static void start(Context context, int type) {
        Intent starter = new Intent(context, InquireGuideActivity.class);
        starter.putExtra("type", type);
        context.startActivity(starter);
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        type = intent.getIntExtra("type", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_inquire_guide);
        initViews();
        // Registered after the views exist, because an event rebuilds them at once. The unregister
        // call in onDestroy pairs with this.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void openHelp() {
        InquireHelpActivity.start(this);
    }

    private void initViews() {
        if (type != 3) {
            mHintView.getActionBar().setTitle("问诊");
        } else {
            mHintView.getActionBar().setTitle("问诊服务介绍");
        }
        // initViews runs again for each status event, and this flag keeps a second help icon from
        // being added.
        if (type != 3 && !helpIconAdded) {
            helpIconAdded = true;
            ImageView helpImageView = new ImageView(this);
            helpImageView.setImageResource(R.drawable.ngr_inquire_question);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            // 30dp left margin, converted to pixels for the layout parameters.
            layoutParams.setMargins(DisplayUtils.dpToPx(30.0F), 0, 0, 0);
            helpImageView.setLayoutParams(layoutParams);
            mHintView.getActionBar().addView(helpImageView);

            helpImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHelp();
                }
            });
        }

        // Looked up again on each call; the commit listener is simply set again.
        typeTitle = (TextView) findViewById(R.id.tvTypeTitle);
        typeImage = (ImageView) findViewById(R.id.imageView1);
        advantageTitle = (TextView) findViewById(R.id.tvAdvantageTitle);
        advantageImage = (ImageView) findViewById(R.id.imageView2);
        stepTitle = (TextView) findViewById(R.id.tvStepTitle);
        stepImage = (ImageView) findViewById(R.id.imageView3);
        flowTitle = (TextView) findViewById(R.id.tvFlowTitle);
        flowImage = (ImageView) findViewById(R.id.imageView4);
        commitButton = (Button) findViewById(R.id.btnCommit);
        commitButton.setOnClickListener(this);

        // Type 0 keeps the layout's default button text and all four sections visible.
        if (type != 0) {
            if (type == 2) {
                // Type 2 is also the state reached through onEventMainThread. The hidden sections
                // are never shown again, since no branch sets them visible.
                commitButton.setText("认证信息已提交\n审核中…");
                commitButton.setBackgroundColor(Color.parseColor("#94D5FF"));
                flowTitle.setVisibility(View.GONE);
                stepTitle.setVisibility(View.GONE);
                stepImage.setVisibility(View.GONE);
                flowImage.setVisibility(View.GONE);
            } else if (type == 1) {
                commitButton.setText("开通问诊服务");
                flowTitle.setVisibility(View.GONE);
                stepTitle.setVisibility(View.GONE);
                stepImage.setVisibility(View.GONE);
                flowImage.setVisibility(View.GONE);
            } else if (type == 3){
                // Type 3 keeps all sections and hides only the button; the title was switched
                // earlier.
                commitButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCommit) {
            // Types 2 and 3 ignore the click.
            if (type == 0) {
                ARouter.getInstance().build("/user/certificate").navigation(this);
            } else if (type == 1) {
                SimpleSetActivity.startWithGuide(this, true);
            }
        }
    }

    /**
     * EventBus calls this method on the main thread because of its onEventMainThread name. Any
     * such event, whatever its content, forces type 2 and re-runs initViews.
     */
    public void onEventMainThread(InquireGuideDocStauts docStauts) {
        type = 2;
        initViews();
    }
}
