/*
 * Shows three clinic types with prices from a record passed in the intent, ticks the one given by
 * sourceLevel, and returns the user's pick to another screen. onCreate reads the extras and closes
 * the screen if they cannot be read; initViews fills the labels and tick marks. A tap on a row or
 * its icon writes the level, price and type name into static fields of SetPracticePointActivity,
 * posts an AppointDepart event and finishes. The static fields carry the result, so they are set
 * before the event is posted for any subscriber that reads them.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;

import eh.entity.base.Employment;
import eh.entity.bus.AppointDepart;

public class ClinicTypeActivity extends SysFragmentActivity {

    private TextView price1Label,price2Label,price3Label,titleLabel;
    private double clinicPrice;
    private double profClinicPrice;
    private double specClinicPrice;
    /**
     * Taken from the intent. A value of 1 to 3 ticks the matching row; 0 (missing extra) or any
     * other value leaves the icons as the layout sets them.
     */
    private int sourceLevel;
    private ImageView checkIcon1,checkIcon2,checkIcon3;  //勾选图标
    private RelativeLayout row1,row2,row3;
    private LinearLayout backLayout;
    private Employment employment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.ngr_settings_activity_clinictype);
        Intent entity = getIntent();
        // A missing employment or a null price throws inside this block. The catch then closes
        // the screen, so no zero price is shown or handed back.
        try{
            Serializable serial = entity.getSerializableExtra("employment");
            employment = (Employment)serial;
            sourceLevel = entity.getIntExtra("sourceLevel", 0);
            clinicPrice = employment.getClinicPrice();
            profClinicPrice = employment.getProfClinicPrice();
            specClinicPrice = employment.getSpecClinicPrice();
        }
        catch (Exception ex){
            ex.printStackTrace();
            finish();
            return;
        }
        this.initViews();
    }


    private void initViews(){
        findViewById(R.id.llrigtht).setVisibility(View.GONE);
        price1Label = (TextView)findViewById(R.id.lblprice1);
        price2Label = (TextView)findViewById(R.id.lblprice2);
        price3Label = (TextView)findViewById(R.id.lblprice3);
        checkIcon1 = (ImageView)findViewById(R.id.imggouxuan1);
        checkIcon2 = (ImageView)findViewById(R.id.imggouxuan2);
        checkIcon3 = (ImageView)findViewById(R.id.imggouxuan3);
        row1 = (RelativeLayout)findViewById(R.id.rl1);
        row2 = (RelativeLayout)findViewById(R.id.rl2);
        row3 = (RelativeLayout)findViewById(R.id.rl3);
        backLayout = (LinearLayout)findViewById(R.id.llback);

        // A row and its tick icon select the same type, so a tap on either is handled alike in
        // onClick.
        this.setClickableItems(new int[] { R.id.rl1, R.id.rl2, R.id.rl3,
                R.id.imggouxuan1, R.id.imggouxuan2, R.id.imggouxuan3,
                R.id.llback });

        try{
            if(sourceLevel == 1){
                checkIcon1.setVisibility(View.VISIBLE);
                checkIcon2.setVisibility(View.GONE);
                checkIcon3.setVisibility(View.GONE);
            }
            if(sourceLevel == 2){
                checkIcon1.setVisibility(View.GONE);
                checkIcon2.setVisibility(View.VISIBLE);
                checkIcon3.setVisibility(View.GONE);
            }
            if(sourceLevel == 3){
                checkIcon1.setVisibility(View.GONE);
                checkIcon2.setVisibility(View.GONE);
                checkIcon3.setVisibility(View.VISIBLE);
            }

            // Prices are cast to int before the currency text is appended, so 120.5 shows as "120"
            // plus that text. The value handed back on selection keeps the double form.
            price1Label.setText((int)clinicPrice+getResources().getString(R.string.ngr_settings_yuan));
            price2Label.setText((int)profClinicPrice+getResources().getString(R.string.ngr_settings_yuan));
            price3Label.setText((int)specClinicPrice+getResources().getString(R.string.ngr_settings_yuan));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        titleLabel = (TextView)findViewById(R.id.lblcenter);
        titleLabel.setText(getResources().getString(R.string.ngr_settings_clinictype));
    }


    @Override
    protected void onStart() {
        super.onStart();
        loadData();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen without handing anything back, so the static fields on
        // SetPracticePointActivity keep whatever they held. The key is still passed to the
        // superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl1 || id == R.id.imggouxuan1) {
            this.selectNormalClinic();
        }else if (id == R.id.rl2 || id == R.id.imggouxuan2) {
            this.selectProfessionClinic();
        }else if (id == R.id.rl3 || id == R.id.imggouxuan3) {
            this.selectPrivateClinic();
        }else if(id == R.id.llback){
            this.closeActivity();
        }
    }

    //普通门诊
    private void selectNormalClinic(){
        // Level 1 pairs with clinicPrice. The price is stored with String.valueOf, so 120.0 gives
        // "120.0", not the truncated label text. The tick change is followed at once by finish.
        checkIcon1.setVisibility(View.VISIBLE);
        checkIcon2.setVisibility(View.GONE);
        checkIcon3.setVisibility(View.GONE);
        SetPracticePointActivity.sourceLevel = 1;
        SetPracticePointActivity.price = String.valueOf(clinicPrice);
        SetPracticePointActivity.typeName = getResources().getString(R.string.ngr_settings_normal_clinic);
        EventBus.getDefault().post(new AppointDepart());
        this.finish();
    }

    //专业门诊
    private void selectProfessionClinic(){
        // Level 2 pairs with profClinicPrice and follows the same steps as the first type.
        checkIcon1.setVisibility(View.GONE);
        checkIcon2.setVisibility(View.VISIBLE);
        checkIcon3.setVisibility(View.GONE);
        SetPracticePointActivity.sourceLevel = 2;
        SetPracticePointActivity.price = String.valueOf(profClinicPrice);
        SetPracticePointActivity.typeName = getResources().getString(R.string.ngr_settings_clinic_profession);
        EventBus.getDefault().post(new AppointDepart());
        this.finish();
    }

    //专家门诊
    private void selectPrivateClinic(){
        // Level 3 pairs with specClinicPrice and follows the same steps.
        checkIcon1.setVisibility(View.GONE);
        checkIcon2.setVisibility(View.GONE);
        checkIcon3.setVisibility(View.VISIBLE);
        SetPracticePointActivity.sourceLevel = 3;
        SetPracticePointActivity.price = String.valueOf(specClinicPrice);
        SetPracticePointActivity.typeName = getResources().getString(R.string.ngr_settings_clinic_private);
        EventBus.getDefault().post(new AppointDepart());
        this.finish();
    }

    /**
     * Called from onStart but does nothing; all data comes from the intent in onCreate.
     */
    private void loadData(){

    }


    /**
     * These overrides do nothing on this screen.
     */
    @Override
    public void resloveIntent(Intent intent) {

    }

    @Override
    public Object getInstanceParam(Object ps) {
        return null;
    }

    @Override
    public void handle(View param, Object obj) {
    }
}
