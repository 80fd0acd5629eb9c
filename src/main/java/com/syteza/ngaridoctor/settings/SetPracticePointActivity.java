/*
 * Lets a doctor edit one of three numbered practice-point slots of an employment record
 * (department, clinic type, price and room address) and submit the change. onCreate reads the slot
 * number, ids and an optional address list from the intent, fills the fields from that list, then
 * fetches the employment by id to show the hospital and department headers. Department name and
 * code, type name and price sit in public static fields that other classes can read and write; an
 * AppointDepart event on the main thread copies them into the views. Save writes the view values
 * into the slot picked by currentLevel, sends an update, and on success posts two EventBus events
 * and finishes. The dirty flag, set by any edit, decides whether leaving asks for confirmation
 * first.
 */
package com.syteza.ngaridoctor.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.action.GetEmploymentByIdRequest;
import com.syteza.ngaridoctor.action.EmploymentUpdateAction;
import com.syteza.ngaridoctor.event.AddAddressEvent;
import com.syteza.ngaridoctor.http.model.EmploymentModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Employment;
import eh.entity.bus.AppointDepart;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPracticePointActivity extends SysFragmentActivity {

    /**
     * Picks which slot save writes: 1, 2 or 3. onCreate sets it from the "positionlevel" extra,
     * defaulting to 1. Any other value matches no case in save, so the update carries only the
     * employment id. Being static, it is shared by every instance of this screen.
     */
    public static int currentLevel = 1;// 点击的是哪个,1为1记录
    /**
     * Clinic-type level written into the chosen slot on save and passed to ClinicTypeActivity. It
     * is taken from the address list when one is supplied. It starts at -1 but onDestroy resets it
     * to 0, so a later screen opened without an address list sends 0.
     */
    public static int sourceLevel = -1;
    private final String TAG = "SetPracticePointActivity";
    private int employmentId;// 执业点id
    private int organId;// 医院id

    /**
     * Raw "positionlevel" extra, copied into currentLevel in onCreate.
     */
    private int positionLevel;// 传入的初始值
    private int departmentId;// 科室id
    /**
     * Existing slot data passed as a serializable extra; null when none is passed, in which case
     * fillFields leaves every field blank.
     */
    private EmploymentModel.AddressList addressList;

    private TextView hospitalView;
    private LinearLayout backLayout;
    /**
     * 顶部医院名称
     */
    private TextView hospitalNameView;

    private TextView departmentTopView;
    /**
     * 金额
     */
    private TextView priceView;
    /**
     * 分类改变
     */
    private LinearLayout typeLayout;
    /**
     * 科室改变
     */
    private LinearLayout departmentLayout;
    /**
     * 详细住址
     */
    private EditText detailedAddressEdit;
    /**
     * 保存按钮
     */
    private Button saveButton;
    /**
     * Full record loaded by loadEmployment; stays null until that request succeeds with a body. It
     * is handed to the type picker and attached to the save event.
     */
    private Employment employment;
    /**
     * 分类文字
     */
    private TextView typeView;
    /**
     * 科室
     */
    private TextView departmentView;

    /**
     * 科室编码，科室名称，类型，价格
     */
    public static String departmentCode, departmentName, typeName, price;
    private String detailedAddress;
    private AlertDialog dialog = null;
    /**
     * 是否修改
     */
    private boolean dirty = false;

    /**
     * Built in save and posted by saveSuccessListener, so it always holds the values of the latest
     * save attempt.
     */
    private AddAddressEvent addressEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_settings_activity_practicepoint);
        // Paired with the unregister in onDestroy; while registered, AppointDepart events reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        positionLevel = intent.getIntExtra("positionlevel", 1);
        currentLevel = positionLevel;
        employmentId = intent.getIntExtra("employmentId", 0);
        organId = intent.getIntExtra("organId", 0);
        departmentId = intent.getIntExtra("departmentid", 0);
        // The extra is optional; without it sourceLevel keeps its current static value.
        if (intent.getSerializableExtra("addresslist") != null) {
            addressList = (EmploymentModel.AddressList) intent.getSerializableExtra("addresslist");

            sourceLevel = addressList.getSourceLevel();
        }

        // initViews must run first because fillFields writes to the views. fillFields' setText on
        // the address field fires onTextChanged, which marks the screen dirty; the next two lines
        // undo that so untouched data does not count as an edit.
        initViews();
        loadEmployment();
        dirty = false;
        setSaveButtonEnabled(false);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(this.mNoDoubleClickListener);
        priceView = (TextView) findViewById(R.id.tv_price);
        typeLayout = (LinearLayout) findViewById(R.id.ll_type);
        departmentLayout = (LinearLayout) findViewById(R.id.ll_department);
        detailedAddressEdit = (EditText) findViewById(R.id.et_detailedaddress);

        detailedAddressEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the address, including programmatic setText, marks the screen
                // dirty and re-checks whether saving is allowed.
                dirty = true;
                setSaveButtonEnabled(canSave());
                // Keeps the cursor at the end of the text after each change.
                detailedAddressEdit.setSelection(detailedAddressEdit.getText().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        saveButton = (Button) findViewById(R.id.btn_save);
        hospitalNameView = (TextView) findViewById(R.id.tv_hospital_name);
        hospitalView = (TextView) findViewById(R.id.lblhospital);
        departmentTopView = (TextView) findViewById(R.id.lbldepartmenttop);
        departmentView = (TextView) findViewById(R.id.tv_department);
        typeView = (TextView) findViewById(R.id.tv_type);

        typeLayout.setOnClickListener(mNoDoubleClickListener);
        departmentLayout.setOnClickListener(mNoDoubleClickListener);
        setClickableItems(new int[]{R.id.btn_save, R.id.ll_department, R.id.ll_type});
    }

    /**
     * 填入数据
     */
    private void fillFields() {
        if (addressList == null) {
            return;
        }
        // Also writes the static departmentName and typeName, so a later AppointDepart event or
        // save sees these values unless they are replaced. departmentCode is not touched here.
        departmentName = addressList.getAppointDepartName();
        departmentView.setText(departmentName);
        typeName = addressList.getSourceLevelText();
        typeView.setText(typeName);
        // The (int) cast truncates the fraction, e.g. a price of 25.8 shows as "25元".
        priceView.setText((int) addressList.getPrice() + "元");
        detailedAddressEdit.setText(addressList.getClinicRoomAddr());

    }

    /**
     * 获取执业点信息
     */
    private void loadEmployment() {
        detailedAddressEdit.setSelection(detailedAddressEdit.length());
        fillFields();
        // Both the failure and success listeners dismiss this dialog.
        LoadingDialog.show(this);
        GetEmploymentByIdRequest request = new GetEmploymentByIdRequest(this, employmentId);
        request.setFailureListener(new ResponseHandler.FailureListener() {

            @Override
            public void processFail(int id, String errorMessage) {
                LoadingDialog.dismiss();

            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                String result = responseInfo.result;

                // Success is detected by searching the raw text for "code":200 rather than parsing
                // it. Only then is the "body" member mapped to Employment with Gson. A parse
                // exception is printed, and employment and the headers stay as they were.
                if (result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        Gson gson = new Gson();
                        employment = gson.fromJson(jsonObject.getString("body"), Employment.class);
                        if (employment != null) {
                            hospitalNameView.setText(employment.getOrganIdText());
                            hospitalView.setText(employment.getOrganIdText());
                            departmentTopView.setText(employment.getDepartmentText());
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        request.execute();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Clears the shared statics so the next instance does not show this screen's values.
        // sourceLevel goes to 0, not its initial -1.
        departmentName = null;
        departmentCode = null;
        typeName = null;
        price = null;
        sourceLevel = 0;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 选择科室完成后，事件处理
     */
    public void onEventMainThread(AppointDepart appointDepart) {
        // The event's own fields are not read; the views are refreshed from the static fields. The
        // price string is parsed as a double and truncated, e.g. "88.5" shows as 88 followed by
        // the currency string. Non-numeric text makes parseDouble throw NumberFormatException.
        if (appointDepart == null) {
            return;
        }
        departmentView.setText(departmentName);
        typeView.setText(typeName);
        if (price != null) {
            priceView.setText((int) Double.parseDouble(price) + getString(R.string.ngr_settings_yuan));
        }
        dirty = true;
        setSaveButtonEnabled(canSave());
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ll_type) {
            openClinicTypePicker();
        } else if (v.getId() == R.id.ll_department) {
            openDepartmentPicker();
        } else if (v.getId() == R.id.btn_save) {
            save();
        } else if (v.getId() == R.id.llback) {
            handleBack();
        }

    }

    /**
     * True only when the address, department and type texts are all non-empty. Price is not
     * checked here, though save checks it.
     */
    private boolean canSave() {
        if (StringUtils.isEmpty(detailedAddressEdit.getText().toString())) {
            return false;
        }

        if (StringUtils.isEmpty(departmentView.getText().toString())) {
            return false;
        }
        if (StringUtils.isEmpty(typeView.getText().toString())) {
            return false;
        }
        return true;
    }

    /**
     * Enabled state and background colour always change together: gray when disabled, blue when
     * enabled.
     */
    private void setSaveButtonEnabled(boolean canSave) {
        if (!canSave) {
            saveButton.setEnabled(false);
            saveButton.setBackgroundResource(R.drawable.ngr_settings_corner_bg_gray);
        } else {
            saveButton.setEnabled(true);
            saveButton.setBackgroundResource(R.drawable.ngr_settings_corner_bg_blue);
        }
    }

    private void confirmLeave() {
        // The first listener, confirm, finishes the screen without saving; the second, cancel,
        // leaves the screen as it is.
        ConfirmDialog.show(this, this.getString(R.string.ngr_settings_me_backcannotsavemessage), new DialogClickListener() {

            @Override
            public void onClick() {
                finish();
            }
        }, new DialogClickListener() {

            @Override
            public void onClick() {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // handleBack runs on key down, and the back key is consumed here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the back key and the top-left back view. Unsaved edits go through confirmLeave;
     * otherwise the screen closes at once.
     */
    private void handleBack() {
        if (dirty) {
            confirmLeave();
        } else {
            finish();
        }
    }

    /**
     * 打开科室选择页面
     */
    private void openDepartmentPicker() {
        // The picker only gets the hospital id; the result comes back through the static fields
        // and the AppointDepart event.
        Intent departmentIntent = new Intent(getApplicationContext(), SelectDepartmentsActivity.class);
        departmentIntent.putExtra("organId", this.organId);
        startActivity(departmentIntent);
    }

    /**
     * 保存执业点信息
     */
    private void save() {
        // Reads the current view texts into fields, overwriting the statics. price becomes the
        // displayed text including its currency suffix, e.g. "88元"; it is only checked for
        // emptiness and is not part of the update.
        detailedAddress = detailedAddressEdit.getText().toString();
        departmentName = departmentView.getText().toString();
        typeName = typeView.getText().toString();
        price = priceView.getText().toString();

        if (StringUtils.isEmpty(detailedAddress)) {
            ToastHelper.show(getResources().getString(R.string.ngr_settings_detailedaddress_not_empty), Toast.LENGTH_SHORT);
            return;
        }
        if (StringUtils.isEmpty(departmentName)) {
            ToastHelper.show(getResources().getString(R.string.ngr_settings_detaileddepartment_not_empty), Toast.LENGTH_SHORT);
            return;
        }
        if (StringUtils.isEmpty(typeName)) {
            ToastHelper.show(getResources().getString(R.string.ngr_settings_type_dep_not_emplty), Toast.LENGTH_SHORT);
            return;
        }
        if (StringUtils.isEmpty(price)) {
            ToastHelper.show(getResources().getString(R.string.ngr_settings_price_dep_not_emplty), Toast.LENGTH_SHORT);
            return;
        }

        // The update object carries only the id and the fields of the one chosen slot.
        Employment employmentTmp = new Employment();
        employmentTmp.setEmploymentId(employmentId);
        String mtypeName = this.typeView.getText().toString();
        String mdetailedAddress = this.detailedAddressEdit.getText().toString();

        // Created before the request, so it holds the values that were sent. employment may still
        // be null here if the fetch has not finished.
        addressEvent = new AddAddressEvent(mdetailedAddress, departmentCode, departmentName);
        addressEvent.setData(employment);

        switch (currentLevel) {
            case 1:

                employmentTmp.setAppointDepartCode1(departmentCode);
                employmentTmp.setClinicRoomAddr1(mdetailedAddress);
                employmentTmp.setAppointDepartName1(departmentName);
                employmentTmp.setSourceLevel1(sourceLevel);
                employmentTmp.setSourceLevel1Text(mtypeName);

                break;
            case 2:

                employmentTmp.setAppointDepartCode2(departmentCode);
                employmentTmp.setClinicRoomAddr2(mdetailedAddress);
                employmentTmp.setAppointDepartName2(departmentName);
                employmentTmp.setSourceLevel2(sourceLevel);
                employmentTmp.setSourceLevel2Text(mtypeName);
                break;
            case 3:

                employmentTmp.setAppointDepartCode3(departmentCode);
                employmentTmp.setClinicRoomAddr3(mdetailedAddress);
                employmentTmp.setAppointDepartName3(departmentName);
                employmentTmp.setSourceLevel3(sourceLevel);
                employmentTmp.setSourceLevel3Text(mtypeName);
                break;

        }

        // Dismissed by whichever save listener runs.
        LoadingDialog.show(this);
        EmploymentUpdateAction action = new EmploymentUpdateAction(this, employmentTmp);
        action.setFailureListener(saveFailListener);
        action.setSuccessListener(saveSuccessListener);
        action.updateEmployment();
    }

    /**
     * On failure the screen stays open with its edits, and dirty stays set.
     */
    private ResponseHandler.FailureListener saveFailListener = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int id, String errorMessage) {
            LoadingDialog.dismiss();
            ToastHelper.show(getResources().getString(R.string.ngr_settings_saveworkplace_failed), Toast.LENGTH_SHORT);

        }
    };

    /**
     * 保存成功回调
     */
    private ResponseHandler.SuccessListener saveSuccessListener = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Posts the address event, then a MyWorkPlaceParam, then closes the screen.
            LoadingDialog.dismiss();
            EventBus.getDefault().post(addressEvent);
            EventBus.getDefault().post(new MyWorkPlaceActivity.MyWorkPlaceParam());
            finish();
        }
    };

    /**
     * 打开门诊类型选择页面
     */
    private void openClinicTypePicker() {
        // Passes the loaded employment, which may be null, and the current level to the type
        // picker.
        Intent departmentIntent = new Intent(getApplicationContext(), ClinicTypeActivity.class);
        departmentIntent.putExtra("employment", employment);
        departmentIntent.putExtra("sourceLevel", sourceLevel);
        startActivity(departmentIntent);
    }

    /**
     * Required by the base class; this screen has no list items or handle actions, so these stay
     * empty.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void handle(View v, Object data) {

    }

    @Override
    public Object getInstanceParam(Object object) {
        return null;
    }
}
