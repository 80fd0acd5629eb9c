/*
 * First screen of the mobile-change flow. It shows the doctor's current number and asks for the
 * account password before going further. A toggle switches the password field between hidden and
 * visible input. On next step, the typed password is run through StringUtils.encrypt and compared
 * with the password held by LoginManager, and only a match opens the verification screen. The
 * forgot-password link opens its own screen without any check.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.zlys.R;

public class ModifyMobileActivity extends SysFragmentActivity {

    private SysEditText ed_pwd;
    private ToggleButton btn_pwd_visiable;
    private Button btn_next_step;
    private TextView tv_mobile;

    /**
     * Starts the screen from any Context with no extras.
     */
    public static void start(Context activity) {
        Intent intent = new Intent(activity, ModifyMobileActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_modify_mobile);
        ed_pwd = (SysEditText) findViewById(R.id.ed_pwd);
        btn_pwd_visiable = (ToggleButton) findViewById(R.id.btn_pwd_visiable);
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        // Fills the current_mobile format string with AppSession.doctor.mobile, so
        // AppSession.doctor must already be set when the screen opens.
        tv_mobile.setText(String.format(getResources().getString(R.string.current_mobile), AppSession.doctor.mobile));
        btn_pwd_visiable.setChecked(false);
        ed_pwd.setDelIconShow(true);
        ed_pwd.setMaxLengthShow(false);
        btn_pwd_visiable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btn_pwd_visiable.setBackgroundResource(R.drawable.visible);
                    ed_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示密码
                } else {
                    btn_pwd_visiable.setBackgroundResource(R.drawable.not_visible);
                    ed_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT); //隐藏密码
                }
                // Moves the caret back to the end of the typed text, since changing the input type
                // can leave it elsewhere in the field.
                ed_pwd.setSelection(ed_pwd.getText().toString().length());
            }
        });
        mHintView.getActionBar().setTitle(getResources().getString(R.string.modify_mobile));
        // Only these two ids are handled in onClick below; the visibility toggle has its own
        // listener.
        setClickableItems(new int[]{R.id.btn_next_step, R.id.tv_forget_pwd});
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next_step) {
            // Empty input still goes through encrypt. It is rejected when the result is empty or
            // differs from the stored value, so a match needs the stored password in the same
            // encrypted form.
            String pwd = StringUtils.encrypt(ed_pwd.getText().toString());
            if (StringUtils.isEmpty(pwd) || !pwd.equals(LoginManager.getInstance().getPassword())) {
                ToastHelper.showShort(getResources().getString(R.string.password_incorrect));
                return;
            }
            ModifyMobileVerityActivity.start(this);

        } else if (v.getId() == R.id.tv_forget_pwd) {
            ForgetPwd4MobileActivity.start(this);
        }
    }
}
