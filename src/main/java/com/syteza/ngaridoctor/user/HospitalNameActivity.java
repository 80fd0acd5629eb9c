/*
 * Lets the user type a hospital name by hand. The single action-bar confirm item is enabled only
 * while the field has text. Confirming builds an Organ whose name and shortName are both the typed
 * text, posts it on the default EventBus, closes LoginHospistalActivity and then finishes itself.
 * Only those two name fields are set here.
 */
package com.syteza.ngaridoctor.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.zlys.R;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Organ;

public class HospitalNameActivity extends SysFragmentActivity {
    EditText nameInput;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentViewWithHintActionBar(R.layout.activity_hospitalname);
            mHintView.getActionBar().setTitle("填写医院");
            // This is the only action added, so index 0 in the setActionEnabled calls refers to
            // it.
            ActionbarFrameLayout.ActionItem2 actionItem = new ActionbarFrameLayout.ActionItem2("确定"){

                @Override
                public void onItemClick(View v) {
                   // An empty field ends the click without posting, even if the item is somehow
                   // enabled.
                   if(TextUtils.isEmpty(nameInput.getText())){
                       return;
                   }
                    Organ organ=new Organ();
                    organ.shortName = nameInput.getText().toString();
                    organ.name = nameInput.getText().toString();
                    EventBus.getDefault().post(organ);
                    // Closes the hospital list as well, so both screens are gone once the name is
                    // posted.
                    ActivityStack.finishInstances(LoginHospistalActivity.class);
                    finish();
                }
            };
            actionItem.textColor=getColorBase(com.hyphenate.easeui.R.color.textColorBlue);
            mHintView.getActionBar().addAction(actionItem);
            nameInput = (EditText)findViewById(R.id.et_name);
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any text enables confirm, including text made only of spaces, because
                    // TextUtils.isEmpty checks length alone.
                    if(TextUtils.isEmpty(s)){
                        mHintView.getActionBar().setActionEnabled(0, false);
                    }
                    else{
                        mHintView.getActionBar().setActionEnabled(0, true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Starts disabled, since the watcher only reacts to later edits.
            mHintView.getActionBar().setActionEnabled(0, false);
        }
}
