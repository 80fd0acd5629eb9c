/*
 * Shows one hospital's details for the organId in the intent and lets the user phone it. Every
 * onResume calls loadOrgan, whose success handler parses the response body into organ and calls
 * bindOrgan to fill the views, which initViews in onCreate has already looked up. bindOrgan hides
 * each optional section whose text is empty and enables the call button only when there is a phone
 * number. showCallDialog reads the same organ field when the button is tapped.
 */
package com.syteza.ngaridoctor.select;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.OrganInfoRequest;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Organ;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/select/hospitalhome")
public class HospitalHomeActivity extends SysFragmentActivity {
    private TextView addressMoreView;
    private TextView titleView;
    private int organId;                //医院机构号
    private ImageView photoView;         //医院图片展示
    private ImageView callButton;        //咨询医院电话
    private TextView nameView;            //医院名称
    private TextView gradeView;            //医院等级
    private TextView addressView;        //医院地址
    private TextView busLineView;        //公交信息
    private TextView specialView;        //重点专科
    private TextView memoView;            //医院介绍
    private LinearLayout busLineLayout;    //公交信息
    private LinearLayout specialLayout;    //专科
    private LinearLayout memoLayout;    //介绍
    private LinearLayout backLayout;//返回
    private Organ organ = null;
    private String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_select_activity_hospital_home);

        // 0 when the extra is missing, and then loadOrgan sends nothing and the page keeps its
        // layout defaults.
        organId = getIntent().getIntExtra("organId", 0);
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate fetches the details again each time the page comes
        // back to the front.
        loadOrgan();
    }

    private void loadOrgan() {
        if (organId == 0)
            return;
        OrganInfoRequest organInfoRequest = new OrganInfoRequest(this, organId);

        organInfoRequest.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String message) {

            }
        });
        organInfoRequest.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                // The raw text is searched for a code of 200 before parsing, so any other response
                // is dropped without notice; only the body object becomes an Organ.
                if (response.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.result);
                        jsonObject = jsonObject.getJSONObject("body");
                        organ = (Organ) JsonUtils.fromJson(jsonObject.toString(), Organ.class);
                        bindOrgan();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        organInfoRequest.sendRequest();
    }

    private void bindOrgan() {
        if (organ == null)
            return;
        String photo = organ.getPhoto();
        // The image URL joins the API base, the organ's photo path and a size suffix; the default
        // hospital drawable shows while loading and on error.
        Glide.with(this).load(Config.apiUrl + photo + SysImageSizeConfig.OrganImage).error(R.drawable.ngr_select_hospitaldefault).centerCrop().placeholder(R.drawable.ngr_select_hospitaldefault).into(photoView);
        nameView.setText(organ.name);
        gradeView.setText(organ.getGradeText());
        if (StringUtils.isEmpty(organ.getAddress()))
            addressView.setText(R.string.ngr_select_youdinotaddhospitalinfo);
        else {
            addressView.setText(organ.getAddress());
            // The ellipsis marker is shown when the address takes more than two lines.
            if (addressView.getLineCount() > 2) {
                addressMoreView.setVisibility(View.VISIBLE);
            }
        }
        // Bus line, specialty and introduction each hide both their row and their text when empty
        // and show both otherwise, so a reload with new data can bring a row back.
        if (StringUtils.isEmpty(organ.busLine)) {
            busLineLayout.setVisibility(View.GONE);
            busLineView.setVisibility(View.GONE);
        } else {
            busLineLayout.setVisibility(View.VISIBLE);
            busLineView.setVisibility(View.VISIBLE);
            busLineView.setText(organ.busLine);
        }

        if (StringUtils.isEmpty(organ.special)) {
            specialLayout.setVisibility(View.GONE);
            specialView.setVisibility(View.GONE);
        } else {
            specialLayout.setVisibility(View.VISIBLE);
            specialView.setVisibility(View.VISIBLE);
            specialView.setText(organ.special);
        }


        if (StringUtils.isEmpty(organ.memo)) {
            memoLayout.setVisibility(View.GONE);
            memoView.setVisibility(View.GONE);
        } else {
            memoLayout.setVisibility(View.VISIBLE);
            memoView.setVisibility(View.VISIBLE);
            memoView.setText(organ.memo);
        }
        // With no phone number the button is disabled and gets the other drawable, so tapping it
        // does not reach showCallDialog.
        if (StringUtils.isEmpty(organ.getPhoneNumber())) {
            callButton.setBackgroundResource(R.drawable.ngr_select_dianhuabukedianji);
            callButton.setEnabled(false);

        } else {
            callButton.setBackgroundResource(R.drawable.ngr_select_phonenew);
            callButton.setEnabled(true);
            callButton.setOnClickListener(mNoDoubleClickListener);
        }

    }

    private void initViews() {
        addressMoreView = (TextView) findViewById(R.id.lblshengluehao);
        // Stays hidden until bindOrgan finds an address longer than two lines.
        addressMoreView.setVisibility(View.GONE);
        //返回
        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(mNoDoubleClickListener);

        //标题
        titleView = (TextView) findViewById(R.id.lblcenter);

        titleView.setText(R.string.ngr_select_hospitalhometitle);
        photoView = (ImageView) findViewById(R.id.image_slide_page);
        callButton = (ImageView) findViewById(R.id.imgcallicon);
        // The call button gets its listener before any data has loaded.
        callButton.setOnClickListener(mNoDoubleClickListener);
        nameView = (TextView) findViewById(R.id.lblorganname);
        gradeView = (TextView) findViewById(R.id.lblorganlevel);
        addressView = (TextView) findViewById(R.id.lbladdress);
        busLineView = (TextView) findViewById(R.id.lbljiaotong);
        specialView = (TextView) findViewById(R.id.lblfeaturezhuanke);
        memoView = (TextView) findViewById(R.id.lblhospitalintroduce);

        busLineLayout = (LinearLayout) findViewById(R.id.lljiaotong);
        specialLayout = (LinearLayout) findViewById(R.id.llfeaturezhuanke);
        memoLayout = (LinearLayout) findViewById(R.id.llhospitalintroduce);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.llback) {
            goBack();
        } else if (id == R.id.imgcallicon) {
            showCallDialog();
        }
    }

    private void showCallDialog() {
        // the call button is clickable before the hospital info has been loaded
        if (organ == null || StringUtils.isEmpty(organ.getPhoneNumber()))
            return;
        phoneNumber = organ.getPhoneNumber();
        // Spaces and dashes are stripped from the number that is dialed, while the dialog shows
        // the number as stored.
        phoneNumber = phoneNumber.replaceAll(" ", "");
        phoneNumber = phoneNumber.replaceAll("-", "");
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        builder.setMessage(organ.getPhoneNumber());
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.ngr_select_call), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL places the call directly instead of opening the dialer, and it is
                // only started when some activity can handle it, which avoids an
                // ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void goBack() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the page and is still passed on to the superclass, whose result is
        // returned.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void resloveIntent(Intent intent) {

    }
}
