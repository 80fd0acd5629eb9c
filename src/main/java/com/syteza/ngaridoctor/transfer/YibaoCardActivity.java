/*
 * Lets the user choose between the ll_zifei option and a typed option on the ll_haveyibao row for
 * a patient. Intent extras seed the type, the area text and the card number. A YibaotypeModel
 * posted on EventBus, for instance after openTypeList, replaces the type and area and decides
 * whether a card number is required. Both choices end in returnResult, which posts the selection
 * as a JSON string on EventBus and closes the screen.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.http.model.YibaotypeModel;
import com.syteza.ngaridoctor.resources.R;
import com.ypy.eventbus.EventBus;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import static com.syteza.ngaridoctor.resources.R.layout.ngr_appoint_activity_yibaocard;
import static com.syteza.ngaridoctor.resources.R.string.ngr_appoint_emr_zifei;
import static com.syteza.ngaridoctor.resources.R.string.ngr_appoint_zhuanzhen_pleasewanshaninfo;
import static com.syteza.ngaridoctor.resources.R.string.ngr_appoint_zhuanzhen_wanshanyibaoinfo;
import static com.syteza.ngaridoctor.resources.R.string.ngr_appoint_zhuanzhen_yibaocard;
import static com.syteza.ngaridoctor.resources.R.string.ngr_appoint_zhuanzhen_yibaogeshierror;

/**
 * 医保卡页面
 */

@Route(path = "/transfer/cartevital")
public class YibaoCardActivity extends SysFragmentActivity {
    private ImageView iconView1,iconView2;
    private EditText cardNumberInput;
    private String cardNumber;
    private String patientType;
    private String patientTypeText;
    private Button saveButton;
    private TextView centerLabel;
    private TextView yibaoAreaLabel;
    private LinearLayout rightLayout;
    private LinearLayout youLayout;
    private boolean isOtherType = false;
    /**
     * Decides whether submit validates the card number and whether ll_haveyibao shows the
     * card-number row; initViews sets it from the incoming number and each YibaotypeModel
     * overrides it.
     */
    private boolean cardNumberRequired = false;
    private LinearLayout cardNumberLayout;
    private boolean fromSignPage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ngr_appoint_activity_yibaocard);

        Intent intent = getIntent();
        patientType = intent.getStringExtra("patienttype");
        cardNumber = intent.getStringExtra("cardnumber");
        patientTypeText = intent.getStringExtra("patienttypestr");
        fromSignPage = intent.getBooleanExtra("fromSignPage", false);
        // "1" is the type this screen itself returns for the ll_zifei choice, so an incoming "1"
        // restores that selection; any other value, null included, opens with the typed section
        // shown.
        if ("1".equals(patientType)) {
            isOtherType = false;
        }else{
            isOtherType = true;
        }
        initViews();
        // Registered after initViews because the event handler writes to the views found there;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    public void onEventMainThread(YibaotypeModel model) {
        // A newly chosen type discards the previous card number.
        cardNumber = "";
        cardNumberInput.setText(cardNumber);
        // Outside the sign page a number is required only when the model has properties whose
        // inputCardNo is exactly "true"; on the sign page it is always required.
        if (!fromSignPage) {
            if (model.getProperties() != null) {
                if ("true".equals(model.getProperties().getInputCardNo())) {
                    cardNumberRequired = true;
                } else {
                    cardNumberRequired = false;
                }
            } else
                cardNumberRequired = false;
        } else {//签约页面
            cardNumberRequired = true;
        }
        patientType = model.getKey();
        patientTypeText = model.getText();
        yibaoAreaLabel.setText(model.getText());
        if (!cardNumberRequired) {
            cardNumberLayout.setVisibility(View.GONE);
        } else {
            cardNumberLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        saveButton = findViewById(R.id.btnsave);
        saveButton.setOnClickListener(mNoDoubleClickListener);
        cardNumberInput = findViewById(R.id.edtyibaonumber);

        yibaoAreaLabel= findViewById(R.id.lblyibaoquyu);
        rightLayout = (LinearLayout)findViewById(R.id.llrigtht);
        centerLabel = (TextView)findViewById(R.id.lblcenter);
        cardNumberLayout = findViewById(R.id.ll_kahao);
        youLayout = findViewById(R.id.ll_you);
        iconView1 = findViewById(R.id.iv1);
        iconView2 = findViewById(R.id.iv2);

        centerLabel.setText(ngr_appoint_zhuanzhen_yibaocard);
        rightLayout.setVisibility(View.GONE);
        if (isOtherType == false) {
            youLayout.setVisibility(View.GONE);
            iconView2.setVisibility(View.VISIBLE);
        } else {
            youLayout.setVisibility(View.VISIBLE);
            iconView1.setVisibility(View.VISIBLE);
            yibaoAreaLabel.setText(patientTypeText);
            // cardNumberRequired is still false at this point, so only the incoming number
            // decides: "ABC123" shows and fills the row and makes it required, while an empty or
            // null number hides it.
            if (!cardNumberRequired && StringUtils.isEmpty(cardNumber)) {
                cardNumberLayout.setVisibility(View.GONE);
                cardNumberRequired = false;
            } else {
                cardNumberLayout.setVisibility(View.VISIBLE);
                cardNumberInput.setText(cardNumber);
                cardNumberRequired = true;
            }
            // On the sign page the row is shown even if it was hidden above; cardNumberRequired
            // keeps the value set above.
            if (fromSignPage) {
                cardNumberLayout.setVisibility(View.VISIBLE);
            }

        }
        // btnsave is not listed here; it gets mNoDoubleClickListener in this method instead.
        setClickableItems(new int[]{R.id.ll_haveyibao, R.id.ll_zifei, R.id.ll_quyu, R.id.ll_kahao, R.id.llback});
    }




    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llback) {
            close();

        } else if (id == R.id.ll_haveyibao) {
            youLayout.setVisibility(View.VISIBLE);
            iconView1.setVisibility(View.VISIBLE);
            iconView2.setVisibility(View.GONE);
            if (cardNumberRequired) {
                cardNumberLayout.setVisibility(View.VISIBLE);
            } else {
                cardNumberLayout.setVisibility(View.GONE);

            }
        } else if (id == R.id.ll_zifei) {
            youLayout.setVisibility(View.GONE);
            iconView1.setVisibility(View.GONE);
            // Always an empty card number and type "1"; returnResult also finishes the screen.
            returnResult(getString(ngr_appoint_emr_zifei), "", "1");
            finish();
        } else if (id == R.id.ll_quyu) {
            openTypeList();
        } else if (id == R.id.btnsave) {
            submit();
        }
    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    @Override
    public void handle(View view, Object param) {
    }


    /**
     * The card number is checked only when required; the area label text must be non-empty in
     * every case. Each failure shows a toast and returns without posting anything.
     */
    private void submit() {
        String cardNo = cardNumberInput.getText().toString();
        String cardtype = yibaoAreaLabel.getText().toString();
        if (cardNumberRequired) {

            if (StringUtils.isEmpty(cardNo)) {
                ToastHelper.show(getString(ngr_appoint_zhuanzhen_wanshanyibaoinfo), Toast.LENGTH_SHORT);
                cardNumberInput.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                return;
            }
            // Only letters and digits, 1 to 20 characters: "AB12" passes, while "AB-12" or a
            // 21-character value fails.
            if (!Pattern.compile("^[A-Za-z0-9]+$").matcher(cardNo).matches() || StringUtils.isEmpty(cardNo) || cardNo.length() > 20) {
                ToastHelper.show(getString(ngr_appoint_zhuanzhen_yibaogeshierror), Toast.LENGTH_SHORT);
                cardNumberInput.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                return;
            }
        }

        if (StringUtils.isEmpty(cardtype)) {
            ToastHelper.show(getString(ngr_appoint_zhuanzhen_pleasewanshaninfo), Toast.LENGTH_SHORT);
            return;
        }
        // When no number is required, any text left in the field is still sent unchecked.
        this.returnResult(cardtype, cardNo, this.patientType);

    }

    private void openTypeList() {
        Intent intent = new Intent(this, YibaoTypeActivity.class);
        startActivity(intent);

    }

    private void close() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key event is still passed on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            close();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The JSON holds yibaoquyu (area text), number and patienttype. If building it throws, nothing
     * is posted and the screen stays open.
     */
    private void returnResult(String yibaoquyu, String cardnumber, String patientType) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("yibaoquyu", yibaoquyu);
            obj.put("number", cardnumber);
            obj.put("patienttype", patientType);
            EventBus.getDefault().post(obj.toString());
            finish();

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }
}
