/*
 * Activity that edits the list of sign-up fields passed in through the "response" extra, letting
 * the user add, rename and remove entries. Adding and renaming use a dialog with one text field
 * that rejects empty input and any name already in the list. The add button is disabled once the
 * list holds 14 entries. Every change goes through refreshProps(), which updates the add button
 * and the single adapter. The list leaves this screen only through EventBus: back or the
 * navigation icon posts it wrapped in a CoursePropsPage and finishes, while the commit button
 * posts the bare list and leaves the screen open.
 */
package com.syteza.ngaridoctor.lightlive;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.lightlive.adapter.CourseInfoAdapter;
import com.syteza.ngaridoctor.lightlive.bean.CoursePropsInitData;
import com.syteza.ngaridoctor.lightlive.bean.CoursePropsPage;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.List;

/**
 * 报名信息设置界面
 */
public class NgrLightliveActivitySetInfoActivity extends SysFragmentActivity implements View.OnClickListener {
    private ListView propList;
    private CourseInfoAdapter propAdapter;
    /**
     * The list read from the intent extra and edited in place; the adapter and both posted events
     * use this same object.
     */
    private List<CoursePropsInitData> props;

    private Button addButton;
    private TextView hintText;
    private Button commitButton;

    /**
     * Holds the add or edit dialog that was shown last, so the button handlers can dismiss it.
     */
    private Dialog dialog;

    /**
     * The list is cast to Serializable for the extra, so the caller's List implementation must be
     * serializable; onCreate reads it back under the same key.
     */
    public static void start(Context context, List<CoursePropsInitData> response) {
        Intent intent = new Intent(context, NgrLightliveActivitySetInfoActivity.class);
        intent.putExtra("response", (Serializable) response);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_lightlive_activity_set_info);
        mHintView.getActionBar().setTitle("报名信息设置");
        props = (List<CoursePropsInitData>) getIntent().getSerializableExtra("response");
        propList = (ListView) findViewById(R.id.listView);

        // The add button lives in a list footer, so it scrolls with the entries; it is kept in
        // addButton so refreshProps can enable or gray it out.
        View footer = View.inflate(this, R.layout.ngr_lightlive_view_addtag, null);
        addButton = (Button) footer.findViewById(R.id.btnAdd);
        commitButton = (Button) findViewById(R.id.btnCommit);
        footer.findViewById(R.id.btnAdd).setOnClickListener(this);
        hintText = (TextView) findViewById(R.id.tvHint);
        findViewById(R.id.btnCommit).setOnClickListener(this);
        // Must run after addButton is looked up, since it sets that button's state; on this first
        // call it also creates the adapter and the item listener.
        refreshProps();
        mHintView.getActionBar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });
        propList.addFooterView(footer);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also posts the result and finishes, and the key is still passed on to super
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnResult() {
        CoursePropsPage coursePropsPage = new CoursePropsPage();
        coursePropsPage.propsList = props;
        // count is set to 0 on every return; the receiver gets the current entries in propsList.
        coursePropsPage.count = 0;
        EventBus.getDefault().post(coursePropsPage);
        finish();
    }

    /**
     * Opens an empty text dialog. A non-empty name that is not already in the list is appended
     * with propValue "0"; for example, entering the same name a second time shows the duplicate
     * toast instead.
     */
    public void showAddDialog() {
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(NgrLightliveActivitySetInfoActivity.this);
        View view = View.inflate(NgrLightliveActivitySetInfoActivity.this, R.layout.ngr_lightlive_dialog_edit, null);
        final EditText input = (EditText) view.findViewById(R.id.editText);
        Button button = (Button) view.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(input.getText().toString())) {
                    return;
                }
                for (CoursePropsInitData propsInitData : props) {
                    // The match is exact and case-sensitive and is checked against every existing
                    // entry.
                    if (propsInitData.propName.equals(input.getText().toString())) {
                        ToastHelper.show("重复信息，请重新输入。", Toast.LENGTH_SHORT);
                        return;
                    }
                }
                CoursePropsInitData propsInitData = new CoursePropsInitData();
                propsInitData.propName = input.getText().toString();
                propsInitData.propValue = "0";
                props.add(propsInitData);
                dialog.dismiss();
                // From 14 entries on, refreshProps disables and grays out the add button.
                refreshProps();
            }
        });
        builder.setView(view).hideButtons();
        dialog = builder.show();
        // Message 1 is handled 200 ms later, after the dialog is showing, and toggles the soft
        // keyboard for its text field.
        handler.sendEmptyMessageDelayed(1, 200);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    /**
     * position indexes props directly; the list has no header, so it equals the row position
     * passed by the click handler.
     */
    public void updateProp(int position, String s) {
        props.get(position).propName = s;
        refreshProps();
    }

    /**
     * Removes the entry by index and refreshes, which re-enables the add button once the count
     * drops below 14.
     */
    public void removeProp(int position) {
        props.remove(position);
        refreshProps();
    }


    /**
     * Called after every change to the list. The adapter and the item listener are created only on
     * the first call; later calls just notify the adapter.
     */
    private void refreshProps() {
        if (props.size() >= 14) {
            addButton.setClickable(false);
            addButton.setTextColor(getResources().getColor(R.color.gray));
        } else {
            addButton.setClickable(true);
            addButton.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
        }
        if (propAdapter != null) {
            propAdapter.notifyDataSetChanged();
        } else {
            propAdapter = new CourseInfoAdapter(this, props);
            propList.setAdapter(propAdapter);
            propList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Positions 0 to 3 cannot be edited. Only entry rows from index 4 onward open the
                    // edit dialog; the footer row is ignored.
                    if (position <= 3 || position >= props.size()) {
                        return;
                    }
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(NgrLightliveActivitySetInfoActivity.this);
                    View dialogView = View.inflate(NgrLightliveActivitySetInfoActivity.this, R.layout.ngr_lightlive_dialog_edit, null);
                    final EditText input = (EditText) dialogView.findViewById(R.id.editText);
                    input.setText(props.get(position).propName);
                    Button button = (Button) dialogView.findViewById(R.id.button);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (StringUtils.isEmpty(input.getText().toString())) {
                                return;
                            }
                            for (CoursePropsInitData propsInitData : props) {
                                if (propsInitData.propName.equals(input.getText().toString())) {
                                    ToastHelper.show("重复信息，请重新输入。", Toast.LENGTH_SHORT);
                                    return;
                                }
                            }
                            // Renames the entry in place; updateProp refreshes the list, and then
                            // the dialog closes.
                            updateProp(position, input.getText().toString());
                            dialog.dismiss();
                        }
                    });
                    builder.setView(dialogView).hideButtons();
                    dialog = builder.show();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnAdd) {
            showAddDialog();
        } else if (i == R.id.btnCommit) {
            // Posts the bare list without finishing; EventBus routes by type, so subscribers
            // receive this separately from the CoursePropsPage posted on back.
            EventBus.getDefault().post(props);

        }
    }
}
