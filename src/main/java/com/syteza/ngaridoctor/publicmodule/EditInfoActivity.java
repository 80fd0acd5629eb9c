/*
 * Shows one text editor, single-line or multi-line, filled from the launching intent, and saves
 * its text through a server call chosen by matching the page title against string resources. start
 * packs the options into extras, resloveIntent reads them back into fields, and onCreate sets up
 * the shown editor and the top bar from those fields. Tapping the top bar's right text runs one
 * save or bind method. Each method sends a request whose success callback looks for a 200 code in
 * the reply, posts an InfoTextEvent with the className, the edited text and the title, and closes
 * the page. The left button closes the page at once when nothing is entered, and otherwise after a
 * confirm dialog.
 */
package com.syteza.ngaridoctor.publicmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DoctorAccountSave;
import com.syteza.ngaridoctor.action.UpdateDoctorInfoRequest;
import com.syteza.ngaridoctor.action.UpdateDoctorTempAction;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.DoctorAccount;
import eh.entity.base.Doctortemp;

import java.io.Serializable;

/**
 * 通用信息编辑页面，根据标题决定保存的字段和调用的接口
 */
public class EditInfoActivity extends SysFragmentActivity {

    private String className;// 对应的类，比如Doctor
    private String content;// 编辑框内容
    private String title;// 标题内容
    private boolean showDelIcon;// 是否显示删除按钮
    private boolean showSingleLine;// 是否显示单行输入
    private boolean needComponundEdittext;// 是否由输入框控制右侧按钮的可用状态
    private String hint;// 提示文本
    /**
     * Keyboard input type for the shown editor. -1, the value stored when the extra is absent,
     * keeps the editor's own setting, and saveEmail checks the address format only when this
     * equals 33.
     */
    private int inputType;
    /**
     * Maximum text length; -1, the default when the extra is absent, applies no limit here.
     */
    private int maxLength;
    /**
     * Holds a Doctortemp on the template page and a DoctorAccount on the two bind pages; handle,
     * saveTemplate and the bind methods cast it to those types.
     */
    private Object otherObj;//其他存放数据的容器
    /**
     * Doctor sent with the intent; may be null, in which case saveIntroduce, saveDomain and
     * saveHonour take the logged-in doctor from the session and keep it here.
     */
    private Doctor doctor;
    /**
     * onCreate makes one of the two editors visible, chosen by showSingleLine; saveSuccessCallback
     * reads the text of whichever one is visible.
     */
    private SysEditText singleLineEdit;
    private SysEditText multiLineEdit;

    /**
     * 跳转简化
     *
     * @param context             上下文
     * @param className           对应的类，比如Doctor
     * @param showDelIcon         是否显示删除按钮
     * @param showSingleLine      是否显示单行输入
     * @param needComponundEdittext 是否由输入框控制右侧按钮的可用状态
     * @param content             编辑框初始内容
     * @param title               标题内容
     * @param hint                提示文本内容
     * @param inputType           数据类型
     * @param maxLength           最大长度
     * @param doctor              医生对象
     * @param otherObj            其他数据
     */
    public static void start(Context context, String className, boolean showDelIcon, boolean showSingleLine, boolean
            needComponundEdittext, String content, String title, String hint, int inputType, int maxLength, Doctor
                                     doctor, Object otherObj) {
        // Pass -1 for inputType or maxLength to leave them unset.
        Intent intent = new Intent(context, EditInfoActivity.class);
        intent.putExtra("className", className);
        intent.putExtra("showDelIcon", showDelIcon);
        intent.putExtra("showSingleLine", showSingleLine);
        intent.putExtra("needComponundEdittext", needComponundEdittext);
        intent.putExtra("content", content);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("inputType", inputType);
        intent.putExtra("maxLength", maxLength);
        intent.putExtra("doctor", doctor);
        // otherObj must be Serializable or null, otherwise this cast throws ClassCastException
        // before the activity starts.
        intent.putExtra("otherObj", (Serializable) otherObj);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields read below must already be filled by resloveIntent when this body runs.
        super.onCreate(savedInstanceState, R.layout.activity_editinfo, R.id.topbar_fragment, -1);
        singleLineEdit = ((SysEditText) findViewById(R.id.singleline));
        multiLineEdit = ((SysEditText) findViewById(R.id.multiline));
        // With the flag set, the top bar's right text view is passed to both editors, so it is
        // linked whichever one ends up shown.
        if(needComponundEdittext){
            singleLineEdit.setEnableSwitchView(((TopbarFragment) mFragmentTopBar).getRightTextView());
            multiLineEdit.setEnableSwitchView(((TopbarFragment) mFragmentTopBar).getRightTextView());
        }
        if (showSingleLine) {
            singleLineEdit.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(hint))
                singleLineEdit.setHint(hint);
            if (showDelIcon) {
                singleLineEdit.setDelIconShow(true);
            }
            // Existing content is copied in with the cursor at its end. With no content, the right
            // text starts disabled when needComponundEdittext is true and enabled when it is
            // false.
            if (!StringUtils.isEmpty(content)) {
                singleLineEdit.setText(content);
                singleLineEdit.setSelection(content.length());
            }else{
                ((TopbarFragment)mFragmentTopBar).getRightTextView().setEnabled(!(needComponundEdittext));
            }
            // -1 is what resloveIntent stores when no extra was sent, so the editor then keeps its
            // layout settings.
            if (inputType != -1)
                singleLineEdit.setInputType(inputType);
            if (maxLength != -1) {
                singleLineEdit.setMaxLength(maxLength);
            }

        } else {
            // The multi-line branch never shows the delete icon, whatever showDelIcon says.
            multiLineEdit.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(hint))
                multiLineEdit.setHint(hint);
            if (!StringUtils.isEmpty(content)) {
                multiLineEdit.setText(content);
                multiLineEdit.setSelection(content.length());
            }else{
                ((TopbarFragment)mFragmentTopBar).getRightTextView().setEnabled(!(needComponundEdittext));
            }
            if (inputType != -1)
                multiLineEdit.setInputType(inputType);
            if (maxLength != -1) {
                multiLineEdit.setMaxLength(maxLength);
            }
        }

        // On the two bind pages the right text is relabeled from the save label set in
        // getInstanceParam to the confirm label; all other titles keep save.
        if (title.equals(getText(R.string.revenue_bangdingshoujihao)) || title.equals(getText(R.string.revenue_bangdingzhifubao))) {
            ((TopbarFragment) mFragmentTopBar).getRightTextView().setText(R.string.sure);
        }

    }


    /**
     * 当点击事件发生，调用此方法
     */
    @Override
    public void handle(View v, Object result) {
        if (v != null) {
            // left is the top bar's back control and righttext its save control; any other id does
            // nothing.
            int id = v.getId();
            if (id == R.id.left) {
                // On the template page, leaving needs no confirmation when the text is empty or
                // equals the template's stored text, so only a real change asks. otherObj must be
                // a Doctortemp here.
                if (title.equals(getText(R.string.emr_bianjimoban))) {
                    String content = multiLineEdit.getText().toString();
                    Doctortemp doctortemp = (Doctortemp) otherObj;
                    if (StringUtils.isEmpty(content) || content.equals(doctortemp.getTempText())) {
                        finish();
                    } else {
                        confirmCancelEdit();
                    }
                } else {
                    // Other pages test only for emptiness. Because onCreate copied content into
                    // the editor, a page opened with text asks before leaving even if nothing
                    // changed, unless the user cleared the text.
                    String contentM = multiLineEdit.getText().toString();
                    String contentS = singleLineEdit.getText().toString();
                    if (StringUtils.isEmpty(contentM) && StringUtils.isEmpty(contentS)) {
                        finish();
                    } else {
                        // Yes finishes and no only closes the dialog. setCancelable(false) stops a
                        // back press or an outside tap from closing it without a choice.
                        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
                        builder.setMessage(R.string.edit_page_cancel_confirm1);
                        builder.setCancelable(false).setPositiveButton(R.string.shi,
                                (d, which) -> {
                                    finish();
                                }).setNegativeButton(R.string.fou,
                                (dialog, which) -> dialog.dismiss()).create().show();
                    }
                }
            } else if (id == R.id.righttext) {
                // Routes by comparing the title with string resources. The team introduction and
                // team honour pages reuse saveIntroduce and saveHonour, and a title that matches
                // nothing makes the button do nothing.
                if (title.equals(getText(R.string.dc_detail_youxiang))) {
                    saveEmail();
                } else if (title.equals(getText(R.string.dc_detail_gexingqianming))) {
                    saveSpecificSign();
                } else if (title.equals(getText(R.string.dc_detail_gerenjieshao))) {
                    saveIntroduce();
                } else if (title.equals(getText(R.string.dc_detail_shanchang))) {
                    saveDomain();
                } else if (title.equals(getText(R.string.dc_detail_rongyu))) {
                    saveHonour();
                } else if (title.equals(getText(R.string.revenue_bangdingshoujihao))) {
                    bindPayMobile();
                } else if (title.equals(getText(R.string.revenue_bangdingzhifubao))) {
                    bindAlipay();
                } else if (title.equals(getText(R.string.emr_bianjimoban))) {
                    saveTemplate();
                } else if (title.equals(getText(R.string.dc_detail_tuanduijieshao))) {
                    saveIntroduce();
                } else if (title.equals(getText(R.string.group_detail_tuanduirongyu))) {
                    saveHonour();
                }
            }
        }
    }

    /**
     * 保存模板内容
     */
    private void saveTemplate() {
        // Sends the multi-line text for the template id held in otherObj; unlike the profile
        // fields, empty text is not refused here.
        String content = multiLineEdit.getText().toString();
        Doctortemp doctortemp = (Doctortemp) otherObj;
        UpdateDoctorTempAction action = new UpdateDoctorTempAction(this, content, doctortemp.getDoctorTempId());
        action.setSuccessListener(saveSuccessCallback);
        action.setFailureListener(saveFailCallback);
        action.execute();
    }

    private void saveEmail() {
        //邮箱类型的输入需要校验格式
        String email = singleLineEdit.getText().toString();
        // With input type 33, a malformed address shows a toast and nothing is sent; with any
        // other input type the text is sent unchecked.
        if (inputType == 33 && !StringUtils.isEmail(email)) {
            ToastHelper.showResourceInContext(this, R.string.dc_detail_youxianggeshicuo, Config.shortTimeout);
            return;
        }
        // Always saves against the logged-in doctor, not the doctor extra.
        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        //保存输入的邮箱信息
        UpdateDoctorInfoRequest action = new UpdateDoctorInfoRequest(this, doctor.getDoctorId(), "email", email);
        action.setSuccessListener(saveSuccessCallback);
        action.setFailureListener(saveFailCallback);
        action.execute();
    }

    private void saveIntroduce() {
        String introduce = multiLineEdit.getText().toString();
        // Empty text is refused with a toast before any request is made.
        if (StringUtils.isEmpty(introduce)) {
            ToastHelper.showResourceInContext(this, R.string.text_is_null, Config.shortTimeout);
            return;
        }
        // Falls back to the session's doctor and stores it in the field, so later saves on this
        // page reuse it.
        if (doctor == null) {
            doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        }
        UpdateDoctorInfoRequest action = new UpdateDoctorInfoRequest(this, (doctor != null ? doctor : doctor).getDoctorId(), "introduce", introduce);
        action.setSuccessListener(saveSuccessCallback);
        action.setFailureListener(saveFailCallback);
        action.execute();
    }

    private void saveDomain() {
        // Same flow as saveIntroduce, but the multi-line text is sent under the "domain" key.
        String domain = multiLineEdit.getText().toString();
        if (StringUtils.isEmpty(domain)) {
            ToastHelper.showResourceInContext(this, R.string.text_is_null, Config.shortTimeout);
            return;
        }
        if (doctor == null) {
            doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        }
        UpdateDoctorInfoRequest action = new UpdateDoctorInfoRequest(this, (doctor != null ? doctor : doctor).getDoctorId(), "domain", domain);
        action.setSuccessListener(saveSuccessCallback);
        action.setFailureListener(saveFailCallback);
        action.execute();
    }

    private void saveHonour() {
        // Same flow as saveIntroduce, but the text is sent under the "honour" key, for both the
        // doctor and team honour titles.
        String honour = multiLineEdit.getText().toString();
        if (StringUtils.isEmpty(honour)) {
            ToastHelper.showResourceInContext(this, R.string.text_is_null, Config.shortTimeout);
            return;
        }
        if (doctor == null) {
            doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        }
        UpdateDoctorInfoRequest action = new UpdateDoctorInfoRequest(this, (doctor != null ? doctor : doctor).getDoctorId(), "honour", honour);
        action.setSuccessListener(saveSuccessCallback);
        action.setFailureListener(saveFailCallback);
        action.execute();
    }

    private void saveSpecificSign() {
        String content = multiLineEdit.getText().toString();
        // Always uses the session's doctor, and unlike the other profile saves it sends empty
        // input instead of refusing it.
        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        if (StringUtils.isEmpty(content)) {
            // 签名为空时以空格提交
            content = " ";
        }
        UpdateDoctorInfoRequest action = new UpdateDoctorInfoRequest(this, (doctor != null ? doctor : doctor).getDoctorId(), "specificSign", content);
        action.setSuccessListener(saveSuccessCallback);
        action.setFailureListener(saveFailCallback);
        action.execute();
    }

    /**
     * 修改医生支付宝信息
     */
    private void bindAlipay() {
        String alipayId = singleLineEdit.getText().toString();
        // Empty input and input that is neither an email nor a mobile number both show the same
        // format-error toast and clear the field.
        if (StringUtils.isEmpty(alipayId)) {
            ToastHelper.showResourceInContext(this, R.string.revenue_zhifubao_format_error, Config.shortTimeout);
            singleLineEdit.setText("");
            return;
        }
        //支付宝账号须为邮箱或手机号，否则提示格式错误
        if (StringUtils.isEmail(alipayId) || StringUtils.isMobile(alipayId)) {

        } else {
            ToastHelper.showResourceInContext(this, R.string.revenue_zhifubao_format_error, Config.shortTimeout);
            singleLineEdit.setText("");
            return;
        }
        // otherObj must be a DoctorAccount here. The new id is set on it before the dialog, so it
        // stays on the object even when the user cancels.
        DoctorAccount account = (DoctorAccount) this.otherObj;
        account.setAlipayId(alipayId);
        //弹出确认框
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog
                .AlertDialogBuilder(this);
        builder.setMessage(R.string.revenue_phonenumber_confirm);
        // The save runs from the negative button, which carries the ok label; the positive button,
        // labeled cancel, only closes the dialog.
        builder.setCancelable(false).setNegativeButton(R.string.ok,
                (dialog, which) -> {
                    //保存医生账户信息
                    DoctorAccountSave action = new DoctorAccountSave(this, account);
                    action.setSuccessListener(bindSuccessCallback);
                    action.setFailureListener(bindFailCallback);
                    action.execute();

                    dialog.dismiss();
                }).setPositiveButton(R.string.cancel,
                (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    private void bindPayMobile() {
        // Same flow as bindAlipay for the pay mobile number, with a single mobile-number check.
        String payMobile = singleLineEdit.getText().toString();
        // A failed check shows a toast, clears the field and sends nothing.
        if (!StringUtils.isMobile(payMobile)) {
            ToastHelper.showResourceInContext(this, R.string.revenue_phonenumber_format_error, Config.shortTimeout);
            singleLineEdit.setText("");
            return;
        }

        DoctorAccount account = (DoctorAccount) this.otherObj;
        account.setPayMobile(payMobile);
        //弹出确认框
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog
                .AlertDialogBuilder(this);
        builder.setMessage(R.string.revenue_phonenumber_confirm);
        builder.setCancelable(false).setNegativeButton(R.string.ok,
                (dialog, which) -> {
                    //保存医生账户信息
                    DoctorAccountSave action = new DoctorAccountSave(this, account);
                    action.setSuccessListener(bindSuccessCallback);
                    action.setFailureListener(bindFailCallback);
                    action.execute();

                    dialog.dismiss();
                }).setPositiveButton(R.string.cancel,
                (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    /**
     * 编辑模板时，返回前确认是否放弃编辑
     */
    private void confirmCancelEdit() {
        // ok finishes without saving, and cancel keeps the page open with the edits.
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog
                .AlertDialogBuilder(this);
        builder.setMessage(R.string.edit_page_cancel_confirm);
        builder.setCancelable(false).setPositiveButton(R.string.ok,
                (dialog, which) -> {
                    finish();
                }).setNegativeButton(R.string.cancel,
                (dialog, which) -> dialog.dismiss()).create().show();
    }

    /**
     * Any failure of a bind request only shows the bind-failed toast, and the page stays open.
     */
    private ResponseHandler.FailureListener bindFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String errorMsg) {
            ToastHelper.showResourceInContext(EditInfoActivity.this, R.string.revenue_bangdingshibai, Config.shortTimeout);
        }
    };

    private ResponseHandler.SuccessListener bindSuccessCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Success is judged by a literal substring of the raw reply. A reply such as
            // {"code":200,...} posts the single-line text and closes the page; a reply without it,
            // such as {"code":500,...}, shows the bind-failed toast. The single-line editor is
            // read because both bind methods took their value from it.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                ToastHelper.showResourceInContext(EditInfoActivity.this, R.string.revenue_bangdingchenggong, Config.shortTimeout);
                EventBus.getDefault().post(new InfoTextEvent(className, singleLineEdit.getText().toString(), title));
                finish();
            } else {
                ToastHelper.showResourceInContext(EditInfoActivity.this, R.string.revenue_bangdingshibai, Config.shortTimeout);
            }
        }
    };

    /**
     * A failed save request only shows the save-failed toast, so the user can edit and try again.
     */
    private ResponseHandler.FailureListener saveFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String errorMsg) {
            ToastHelper.showResourceInContext(EditInfoActivity.this, R.string.save_failed, Config.shortTimeout);
        }
    };

    private ResponseHandler.SuccessListener saveSuccessCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Uses the same literal check as the bind callback. On a match the single-line editor
            // is tested first, and the text of the visible editor is posted before the page
            // closes.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                if (singleLineEdit.getVisibility() == View.VISIBLE) {
                    EventBus.getDefault().post(new InfoTextEvent(className, singleLineEdit.getText().toString(), title));
                    finish();
                } else if (multiLineEdit.getVisibility() == View.VISIBLE) {
                    EventBus.getDefault().post(new InfoTextEvent(className, multiLineEdit.getText().toString(), title));
                    finish();
                }
            } else {
                ToastHelper.showResourceInContext(EditInfoActivity.this, R.string.save_failed, Config.shortTimeout);
            }
        }
    };

    /**
     * 解析前一个activity带来的intent请求
     */
    @Override
    public void resloveIntent(Intent intent) {
        // Missing extras come back as null for strings, false for flags and -1 for the two
        // numbers. title must be sent, because onCreate and handle call equals on it.
        className = intent.getStringExtra("className");
        content = intent.getStringExtra("content");
        title = intent.getStringExtra("title");
        hint = intent.getStringExtra("hint");
        showDelIcon = intent.getBooleanExtra("showDelIcon", false);
        showSingleLine = intent.getBooleanExtra("showSingleLine", false);
        needComponundEdittext = intent.getBooleanExtra("needComponundEdittext", false);
        // doctor and otherObj come back as the Serializable values that start put in.
        doctor = (Doctor) intent.getSerializableExtra("doctor");
        otherObj = intent.getSerializableExtra("otherObj");
        inputType = intent.getIntExtra("inputType", -1);
        maxLength = intent.getIntExtra("maxLength", -1);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取每个fragment的初始化参数
     */
    @Override
    public Object getInstanceParam(Object obj) {
        // Only the TopbarFragment gets parameters; any other fragment class receives null. The
        // right text starts as the save label, which onCreate may relabel on the bind pages.
        TopbarFragment.TopbarParam param = null;
        if (obj.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(title);
            param.setRightText(getResources().getText(R.string.save).toString());
        }
        return param;
    }
}
