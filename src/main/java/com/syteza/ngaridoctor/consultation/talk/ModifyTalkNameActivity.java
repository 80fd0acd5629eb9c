/*
 * Edits a group chat's name and hands the result back through EventBus. start passes the group id
 * and current name as extras, initViews fills the field from them, and the top bar's right text
 * acts as save, accepting only a non-empty name of at most 12 characters. Without a group id the
 * name is only stored in SelectedTalkDoctors.groupName and posted as a plain String. With one, it
 * is sent to the server and a ModifyTalkNameEvent is posted once the server accepts it; in both
 * cases the screen then closes.
 */
package com.syteza.ngaridoctor.consultation.talk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import io.reactivex.annotations.NonNull;

public class ModifyTalkNameActivity extends SysFragmentActivity {

    private EditText nameEdit;
    private TextView saveButton;
    private String groupName;
    private String groupId;

    public static void start(Context context, String groupId, String name) {
        Intent intent = new Intent(context, ModifyTalkNameActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When access is refused, super still runs before finish so the activity is created
        // properly, but no layout or views are set up.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // The layout and the top bar container are passed here; getInstanceParam below supplies
        // the bar's settings.
        super.onCreate(savedInstanceState, R.layout.ngr_consult_activity_modify_groupchat_name, R.id.topbar_fragment, -1);
        initViews();
    }

    @Override
    public void handle(View v, Object item) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.left) {
            finish();
        } else if (id == R.id.righttext) {
            // An empty name makes save a silent no-op; the grey save colour is only a visual hint,
            // and this check is what blocks it.
            if (StringUtils.isEmpty(nameEdit.getText().toString())) {
                return;
            }
            // length() counts UTF-16 units, so 12 Chinese characters pass while a 13th is
            // rejected.
            if (nameEdit.getText().toString().length() > 12) {
                ToastHelper.showShort("群名称不能超过12个字");
                return;
            }
            saveName();
        }
    }

    @Override
    public Object getInstanceParam(Object obj) {
        TopbarFragment.TopbarParam param = null;
        // Only the TopbarFragment gets settings: a back icon on the left, a title and a save text
        // on the right; any other class gets null.
        if (obj.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(getString(R.string.ngr_consult_group_name_title));
            param.setRightText(getString(R.string.ngr_consult_consultation_baocun));
        }
        return param;
    }

    private void saveName() {
        if (StringUtils.isEmpty(groupId)) {
            // With no group id, nothing is sent to the server; the name is kept in a static field
            // and posted as a bare String, a different event type from the one posted after a
            // server rename.
            SelectedTalkDoctors.groupName = nameEdit.getText().toString();
            EventBus.getDefault().post(nameEdit.getText().toString());
            finish();
            return;
        }

        final String newName = nameEdit.getText().toString();
        // The request carries the group id, the new name, the login user's id and the current
        // doctor's name.
        ApiClient.getInstance().create(MeetClinicApi.class).updateGroupTitleAndNotify(groupId, newName, AppSession.getInstance().getLoginUser().getBody().getId(), AppSession.doctor.getName())
                .compose(RxSchedulers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<String>() {
                    // On error the screen stays open and a message is shown.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastHelper.showShort("群名称修改失败");
                    }

                    @Override
                    public void onNext(@NonNull String s) {
                        // The event carries the name that was sent, not anything typed while the
                        // request was pending.
                        EventBus.getDefault().post(new ModifyTalkNameEvent(newName));
                        finish();
                    }
                });
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.ed_groupchat_name);
        saveButton = (TextView) findViewById(R.id.righttext);
        groupName = getIntent().getStringExtra("groupName");
        groupId = getIntent().getStringExtra("groupId");
        // A missing name or the placeholder 未命名 leaves the field empty and the save text grey, so
        // the placeholder is never offered for editing.
        if (StringUtils.isEmpty(groupName) || "未命名".equals(groupName)) {
            saveButton.setTextColor(Color.parseColor("#cccccc"));
        } else {
            nameEdit.setText(groupName);
            nameEdit.setSelection(groupName.length());
        }

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the save colour follows the text: grey when empty, white otherwise.
                if (StringUtils.isEmpty(nameEdit.getText().toString())) {
                    saveButton.setTextColor(Color.parseColor("#cccccc"));
                } else {
                    saveButton.setTextColor(Color.WHITE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setClickableItems(new int[]{R.id.iv_del});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_del) {
            // Clearing the field fires the text watcher, which turns the save text grey again.
            nameEdit.setText("");
        }
    }
}
