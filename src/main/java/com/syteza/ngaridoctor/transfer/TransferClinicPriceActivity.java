/*
 * Lets the user pick one of three clinic fees for an employment record and reports the choice
 * through the default EventBus. onCreate reads the employment id and the current source level from
 * the intent. Each onStart fetches the Employment from the server, and on a 200 response Gson
 * parses the body and showPrices fills the three rows and ticks the one matching the source level.
 * Tapping a row posts a JSON string with the chosen level and price, then finishes the activity.
 * Until the fetch succeeds the employment field stays null and row taps do nothing.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.action.GetEmploymentByIdRequest;
import com.syteza.ngaridoctor.resources.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Employment;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferClinicPriceActivity extends SysFragmentActivity {
    private TextView price1Text;
    private TextView price2Text;
    private TextView price3Text;
    private ImageView check1Image;
    private ImageView check2Image;
    private ImageView check3Image;
    private RelativeLayout option1Layout;
    private RelativeLayout option2Layout;
    private RelativeLayout option3Layout;
    private LinearLayout backLayout;
    private TextView titleText;
    /**
     * Fee amounts copied from the employment by showPrices; the selection handlers read the
     * employment directly, not these fields.
     */
    private double clinicPrice;
    private double profClinicPrice;
    private double specClinicPrice;
    /**
     * Values 1, 2 and 3 pick the ticked row; 0 (the intent default) or any other value leaves the
     * check images as the layout defines them.
     */
    private int sourceLevel;
    private int employmentId;
    /**
     * Null until a response is parsed; onClick uses it as the sign that prices are ready.
     */
    private Employment employment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_clinictype);
        Intent intent = getIntent();
        // Both extras fall back to 0 when absent, so a missing employmentId requests id 0.
        employmentId = intent.getIntExtra("employmentId", 0);
        sourceLevel = intent.getIntExtra("sourceLevel", 0);
        initViews();
    }

    /**
     * 显示所有挂号价格
     */
    private void showPrices() {
        try {
            clinicPrice = employment.getClinicPrice();//普通挂号费
            profClinicPrice = employment.getProfClinicPrice();//专家挂号费
            specClinicPrice = employment.getSpecClinicPrice();//特需挂号费
            if (1 == this.sourceLevel) {
                check1Image.setVisibility(View.VISIBLE);
                check2Image.setVisibility(View.GONE);
                check3Image.setVisibility(View.GONE);
            }
            if (2 == this.sourceLevel) {
                check1Image.setVisibility(View.GONE);
                check2Image.setVisibility(View.VISIBLE);
                check3Image.setVisibility(View.GONE);
            }
            if (3 == this.sourceLevel) {
                check1Image.setVisibility(View.GONE);
                check2Image.setVisibility(View.GONE);
                check3Image.setVisibility(View.VISIBLE);
            }

            // The cast truncates before the unit string is appended, so a fee of 25.8 shows as
            // "25" plus that string, while the posted price keeps 25.8.
            price1Text.setText((int) clinicPrice + getResources().getString(R.string.ngr_appoint_yuan));
            price2Text.setText((int) profClinicPrice + getResources().getString(R.string.ngr_appoint_yuan));
            price3Text.setText((int) specClinicPrice + getResources().getString(R.string.ngr_appoint_yuan));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // 隐藏右侧按钮
        this.findViewById(R.id.llrigtht).setVisibility(View.GONE);

        price1Text = (TextView) findViewById(R.id.lblprice1);
        price2Text = (TextView) findViewById(R.id.lblprice2);
        price3Text = (TextView) findViewById(R.id.lblprice3);

        check1Image = (ImageView) findViewById(R.id.imggouxuan1);
        check2Image = (ImageView) findViewById(R.id.imggouxuan2);
        check3Image = (ImageView) findViewById(R.id.imggouxuan3);

        option1Layout = (RelativeLayout) findViewById(R.id.rl1);
        option2Layout = (RelativeLayout) findViewById(R.id.rl2);
        option3Layout = (RelativeLayout) findViewById(R.id.rl3);
        backLayout = (LinearLayout) findViewById(R.id.llback);

        // Each row layout and its check image are listed together, and onClick treats each pair as
        // the same choice.
        setClickableItems(new int[]{R.id.rl1, R.id.rl2, R.id.rl3, R.id.imggouxuan1, R.id.imggouxuan2, R.id.imggouxuan3, R.id.llback});
        titleText = (TextView) findViewById(R.id.lblcenter);
        titleText.setText(R.string.ngr_appoint_zhuanzhen_clinicfee);

        price1Text.setTextColor(getResources().getColor(R.color.textColorOrange));
        price2Text.setTextColor(getResources().getColor(R.color.textColorOrange));
        price3Text.setTextColor(getResources().getColor(R.color.textColorOrange));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requesting in onStart rather than onCreate refetches the prices every time the activity
        // comes back to the foreground.
        loadData();
    }

    private void loadData() {
        requestEmployment();
    }

    private void requestEmployment() {
        GetEmploymentByIdRequest request = new GetEmploymentByIdRequest(this, employmentId);
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int code, String msg) {

            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // A plain substring test on the raw text decides success; a response without
                    // the exact "code":200 sequence is dropped, leaving employment null and taps
                    // ignored.
                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        JSONObject responseJson = null;
                        responseJson = new JSONObject(responseInfo.result);
                        String bodyJson = responseJson.getString("body");
                        Gson gson = new Gson();
                        // Gson maps the body object onto Employment; malformed JSON lands in the
                        // JsonSyntaxException branch with employment unchanged.
                        employment = gson.fromJson(bodyJson, Employment.class);
                        showPrices();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        request.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish is requested here, and the default key handling below still runs afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeActivity() {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl1 || id == R.id.imggouxuan1) {
            if (employment == null) {
                return;
            }
            selectGeneralPrice();
        } else if (id == R.id.rl2 || id == R.id.imggouxuan2) {
            if (employment == null) {
                return;
            }
            selectProfPrice();
        } else if (id == R.id.rl3 || id == R.id.imggouxuan3) {
            if (employment == null) {
                return;
            }
            selectSpecPrice();
        } else if (id == R.id.llback) {
            closeActivity();
        }
    }

    /**
     * 选择普通价格
     */
    private void selectGeneralPrice() {
        try {
            check1Image.setVisibility(View.VISIBLE);
            check2Image.setVisibility(View.GONE);
            check3Image.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject();
            // Subscribers receive a String, e.g. {"sourcelevel":1,"price":25.5} for a general fee
            // of 25.5; levels 1 to 3 match the sourceLevel values used in showPrices.
            jsonObject.put("sourcelevel", 1);
            jsonObject.put("price", employment.getClinicPrice());
            EventBus.getDefault().post(jsonObject.toString());
            // The screen closes as soon as the choice is posted, so the tick set above is visible
            // only until then.
            this.finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择专家价格
     */
    private void selectProfPrice() {
        try {
            check1Image.setVisibility(View.GONE);
            check2Image.setVisibility(View.VISIBLE);
            check3Image.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sourcelevel", 2);
            jsonObject.put("price", employment.getProfClinicPrice());
            EventBus.getDefault().post(jsonObject.toString());
            this.finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择特需价格
     */
    private void selectSpecPrice() {
        try {
            check1Image.setVisibility(View.GONE);
            check2Image.setVisibility(View.GONE);
            check3Image.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sourcelevel", 3);
            jsonObject.put("price", employment.getSpecClinicPrice());
            EventBus.getDefault().post(jsonObject.toString());
            this.finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    @Override
    public void handle(View v, Object obj) {

    }
}
