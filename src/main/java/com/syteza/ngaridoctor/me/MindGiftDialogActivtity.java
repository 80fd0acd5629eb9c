/*
 * Shows, as a transparent dialog-style activity, a gift or tip that a patient sent, looked up by
 * business id. It is started with the extras busid and type. onCreate reads busid, binds the
 * views, sets up the buttons from actionType and calls loadGiftInfo, which fetches a MindGift and
 * fills in the name, image and description. onNewIntent loads again for a new busid. Clicks on the
 * close icon or the overlay close the screen, and the action button either closes it or first
 * opens the received-gifts list.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.d.JsonHttpUtil;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request.MindGift_getMindGiftInfoRequest;
import com.syteza.ngaridoctor.zlys.R;

import eh.entity.bus.MindGift;

import java.io.Serializable;

/**
 * Description :送心意打赏界面
 *
 */
@Route(path = "/main/mindgiftdialog")
public class MindGiftDialogActivtity extends SysFragmentActivity {
    /**
     * The id sent as request.busid; it is 0 when the extra is missing.
     */
    private int busId;
    /**
     * When 0, the screen shows a single close button and hides the close icon. Any other value
     * shows the icon and a button leading to the gift list.
     */
    private int actionType;

    private ImageView closeView;

    private TextView nameText;
    private TextView descriptionText;
    private TextView actionButton;

    private RelativeLayout overlayLayout;
    private LinearLayout contentLayout;
    private ImageView giftImage;
    private ImageView textIcon;

    /**
     * 送心意启动界面 Launch "Mind Gift" dialog
     *
     * @param ctx
     * @param busId
     * @param type         不是我关注打赏 送心意 过来的这个type=0的话，那你这个界面就一个按钮，关闭
     */
    public static void start(Context ctx, int busId, int type) {
        // The keys busid and type must match those read back in onCreate, onNewIntent and
        // resloveIntent.
        Intent intent = new Intent(ctx, MindGiftDialogActivtity.class);
        intent.putExtra("busid", busId);
        intent.putExtra("type", type);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regarddialog);
        busId = getIntent().getIntExtra("busid", 0);
        bindViews();
        loadGiftInfo();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Making the content root transparent lets the screen behind show through, so the activity
        // looks like a dialog.
        findViewById(android.R.id.content).setBackgroundColor(Color.TRANSPARENT);// set activity background transparent
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only busid is read again here, so actionType and the button setup keep their earlier
        // values.
        busId = intent.getIntExtra("busid", 0);
        loadGiftInfo();
    }

    private void loadGiftInfo() {
        LoadingDialog.show(this);
        MindGift_getMindGiftInfoRequest request = new MindGift_getMindGiftInfoRequest();
        request.busid = busId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                MindGift giftInfo = (MindGift) response;
                // subBusType 21 uses the tip wording, and any other value uses the gift wording.
                // In both cases doctorAccount is shown in orange through an HTML font tag.
                if (giftInfo.subBusType == 21) {
                    nameText.setText(Html.fromHtml(giftInfo.patientName + "给您打赏  <font color='#FFA019'> " + giftInfo.doctorAccount + "纳米</font>"));

                } else {
                    nameText.setText(Html.fromHtml(giftInfo.patientName + "给您送心意  <font color='#FFA019'> " + giftInfo.doctorAccount + "纳米</font>"));
                }
                // The image URL is Config.apiUrl, then giftIcon, then the RawImage suffix. It is
                // loaded with the application context, so the load is not tied to this activity's
                // lifecycle.
                Glide.with(getApplicationContext()).load(Config.apiUrl + giftInfo.giftIcon + SysImageSizeConfig.RawImage).into(giftImage);
                LoadingDialog.dismiss();
                descriptionText.setText(giftInfo.filtText);

            }
        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int errCode, String errMsg) {
                // On failure the loading dialog is only closed, and the views keep whatever they
                // showed before.
                LoadingDialog.dismiss();
            }
        });
    }

    @Override
    public void resloveIntent(Intent intent) {
        busId = intent.getIntExtra("busid", 0);
        actionType = intent.getIntExtra("type", 0);
    }

    private void bindViews() {
        overlayLayout = (RelativeLayout) findViewById(R.id.rl_Mengban);
        closeView = (ImageView) findViewById(R.id.iv_Close);

        textIcon = (ImageView) findViewById(R.id.textView);
        giftImage = (ImageView) findViewById(R.id.iv_regard);
        nameText = (TextView) findViewById(R.id.tv_name);
        descriptionText = (TextView) findViewById(R.id.tv_Description);
        actionButton = (TextView) findViewById(R.id.iv_Button);

        contentLayout = (LinearLayout) findViewById(R.id.linearLayout2);
        // actionType is set only in resloveIntent, so this choice reflects the type extra only if
        // resloveIntent ran before onCreate reached bindViews.
        if (actionType == 0) {
            closeView.setVisibility(View.INVISIBLE);
            actionButton.setText("关闭");
            actionButton.setBackgroundResource(R.drawable.anniuduan);
        }else{
            closeView.setVisibility(View.VISIBLE);
            actionButton.setText("查看我收到的礼物");
            actionButton.setBackgroundResource(R.drawable.anniuchan);
        }
        // textIcon and contentLayout are registered as clickable but have no case in onClick.
        setClickableItems(new View[]{closeView, actionButton, overlayLayout, textIcon, contentLayout});
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The close icon and the overlay both just close the screen. The action button's effect
        // depends on actionType.
        switch (v.getId()) {
            case R.id.iv_Close:
                this.finish();
                break;
            case R.id.iv_Button:
                if (actionType == 0) {
                    finish();
                } else {
                    // The screen opens the received-gifts list first and then finishes, so this
                    // dialog does not stay behind it.
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/settings/mymindgiftlist").navigation(this);
                    finish();
                }
                break;
            case R.id.rl_Mengban:
                finish();
                break;
        }
    }
}
