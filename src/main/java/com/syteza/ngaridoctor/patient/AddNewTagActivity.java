/*
 * Screen for adding one custom tag: the user types a name or taps one of the server's recommended
 * labels, and saving stores it locally and hands the updated list back. onCreate takes the current
 * labels from the "lables" intent extra, builds the views and requests suggestions; the response
 * fills suggestions, which renderSuggestions turns into chips whose positions map back into that
 * list. saveTag checks the name, prepends it to the JSON tag array kept by DoctorTagStore,
 * prepends it to labels, posts labels on EventBus as a MyLabelsActivity.MylableParam and finishes.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.action.RecommendedLabelsRequest;
import com.syteza.ngaridoctor.doctortag.DoctorTagStore;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.FlowLayout;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加标签
 */

public class AddNewTagActivity extends SysFragmentActivity implements TextWatcher {

    private LinearLayout backLayout;// 返回按钮
    private FlowLayout flowLayout; // 联想标签
    private Button saveButton;// 保存标签按钮
    private SysEditText tagEditText; // 编辑框
    /**
     * Placeholder; initViews and onClick overwrite it with the edit text's contents before it is
     * read.
     */
    String currentText = " ";
    /**
     * Labels passed in by the caller, left empty when the extra is missing; saveTag replaces it
     * with a new list that has the new tag first.
     */
    private ArrayList<String> labels = new ArrayList<String>();
    /**
     * One map per suggested label, with its text under "name"; positions match the chips in
     * flowLayout.
     */
    private List<Map<String, Object>> suggestions = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_addnewtag);
        Intent i = getIntent();
        // The extra key is spelled "lables" and must match what the caller puts in.
        if (i.getStringArrayListExtra("lables") != null) {
            labels = i.getStringArrayListExtra("lables");
        }
        this.initViews();
        loadSuggestions();

    }

    /**
     * initViews
     */
    private void initViews() {
        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
        /**
         * 联想标签点击处理
         */
        flowLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {

            @Override
            public void onClick(int item) {
                LogUtils.e(item + "");
                // item is the chip's position, the same as its index in suggestions because
                // renderSuggestions adds chips in list order. Setting the text fires
                // onTextChanged, which enables the save button, and the cursor is then moved to
                // the end.
                tagEditText.setText(String.valueOf(suggestions.get(item).get("name")));
                renderSuggestions();
                tagEditText.setSelection(tagEditText.length());
            }
        });
        saveButton = (Button) findViewById(R.id.at_save);
        saveButton.setOnClickListener(mNoDoubleClickListener);
        // 标签编辑框
        tagEditText = (SysEditText) findViewById(R.id.at_et);
        tagEditText.addTextChangedListener(this);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(mNoDoubleClickListener);
        // The save button starts disabled when the field is empty after trimming; onTextChanged
        // takes over from the first edit.
        currentText = tagEditText.getText().toString().trim();
        if (StringUtils.isEmpty(currentText)) {
            saveButton.setClickable(false);
            saveButton.setEnabled(false);
            saveButton.setFocusable(false);
            saveButton.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llback) {
            // 关闭窗口
            this.closeActivity();
        } else if (id == R.id.at_save) {
            // 保存标签
            currentText = tagEditText.getText().toString();
            // The untrimmed text is passed on, so leading or trailing spaces become part of the
            // stored tag.
            this.saveTag(currentText);
        }
    }

    /**
     * 保存标签
     *
     * @param labelName
     */
    public void saveTag(String labelName) {
        // Checks run in order: empty, longer than 15 characters, already stored. Each shows a
        // toast and returns without saving, leaving the screen open.
        if (StringUtils.isEmpty(labelName)) {
            ToastHelper.show("标签内容不能为空", Toast.LENGTH_SHORT);
            return;
        }
        //标签名称不能大于15个字符
        if (labelName.length() > 15) {
            ToastHelper.show(getResources().getString(R.string.ngr_patient_addnewtag_dosavetoast), Toast.LENGTH_SHORT);
            return;
        }
        DoctorTagStore doctorTagSystem = new DoctorTagStore(getApplicationContext());
        // 获取已保存的标签
        String mytagString = doctorTagSystem.getDoctorTag();
        Log.e("TAG", mytagString);
        try {
            JSONArray jsonArray = new JSONArray();
            JSONArray jsonArrayNew = new JSONArray();
            if (!StringUtils.isEmpty(mytagString)) {
                JSONArray arrays = new JSONArray(mytagString);
                boolean isExist = false;
                for (int i = 0; i < arrays.length(); i++) {
                    // 判断标签是否已有
                    JSONArray item = arrays.getJSONArray(i);
                    String itemName = item.getString(0);
                    // Matching is exact and case-sensitive, and covers only the stored tags, not
                    // the labels passed in.
                    if (labelName.equals(itemName)) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    ToastHelper.show(getResources().getString(R.string.ngr_patient_addnewtag_existtoast), Toast.LENGTH_SHORT);
                    return;
                }
                String inStr = labelName;
                JSONArray newLabel = new JSONArray();
                Log.e("TAG", inStr);
                newLabel.put(0, inStr);
                newLabel.put(1, 0);
                // 向标签组中添加新标签
                jsonArrayNew.put(newLabel);
                // 在新标签后依次保存旧标签
                for (int j = 0; j < arrays.length(); j++) {
                    // Copying the old entries after the new one keeps the newest tag at index 0;
                    // stored [["a",0]] plus "b" becomes [["b",0],["a",0]].
                    jsonArrayNew.put(arrays.get(j));
                }
            } else {
                // With nothing stored yet, the saved array is just the new pair.
                String inStr = labelName;
                jsonArray.put(0, inStr);
                jsonArray.put(1, 0);
                // 向标签组中添加新标签
                jsonArrayNew.put(jsonArray);

            }

            // The tag is stored before the label count is checked, so the over-ten case below
            // still keeps it in both the store and labels.
            new DoctorTagStore(getApplicationContext()).setDoctorTag(jsonArrayNew.toString());
            // 成功添加字段
            ArrayList<String> addCounts = new ArrayList<String>();
            //将新添加的标签放在首位
            addCounts.add(labelName);
            addCounts.addAll(labels);
            labels = addCounts;
            // Both branches return the list; more than ten labels only changes the toast, e.g. ten
            // passed-in labels plus the new one gives eleven.
            if (addCounts.size() > 10) {
                ToastHelper.show(getString(R.string.ngr_patient_add_tagbigten), Toast.LENGTH_SHORT);
            } else {
                ToastHelper.show(getResources().getString(R.string.ngr_patient_addnewtag_addsuccess), Toast.LENGTH_SHORT);
            }
            returnResult();
        } catch (JSONException e2) {
            // A stored string that is not an array of arrays ends here: the trace is printed,
            // nothing is saved and the screen stays open.
            e2.printStackTrace();
        }
    }

    private void returnResult() {
        MyLabelsActivity.MylableParam param = new MyLabelsActivity.MylableParam();
        param.lable = labels;
        // MylableParam carries the labels back over EventBus; the screen finishes right after
        // posting.
        EventBus.getDefault().post(param);
        finish();
    }

    /**
     * 关闭添加标签窗口
     */
    private void closeActivity() {

        finish();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key finishes the screen and is still passed on to super.onKeyDown.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 关闭窗口
            this.closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */

    @Override
    public void afterTextChanged(Editable s) {

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int,
     * int, int)
     */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int,
     * int, int)
     */

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // Checked without trimming, so whitespace alone enables the button; saveTag then applies
        // its own checks.
        if (!StringUtils.isEmpty(tagEditText.getText().toString())) {
            saveButton.setClickable(true);
            saveButton.setEnabled(true);
            saveButton.setFocusable(true);
            saveButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            saveButton.setTextColor(getResources().getColor(R.color.gray));
            saveButton.setClickable(false);
            saveButton.setEnabled(false);
            saveButton.setFocusable(false);
        }

    }

    private void renderSuggestions() {
        // With no suggestions it returns before clearing, so chips from an earlier render stay;
        // otherwise all chips are rebuilt in list order.
        if (suggestions == null || suggestions.size() <= 0) {
            return;
        }
        //刷新标签联想内容
        flowLayout.removeAllViews();
        for (int i = 0; i < suggestions.size(); i++) {
            LayoutInflater mInflater = LayoutInflater.from(this);
            View itemView = mInflater.inflate(R.layout.ngr_patient_item_addtagtagbig, null);
            TextView lblTagsym = (TextView) itemView.findViewById(R.id.lbltag);
            lblTagsym.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_30));
            lblTagsym.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            String name = String.valueOf(suggestions.get(i).get("name"));
            // Names of seven or more characters are cut to six plus "...": "abcdefgh" shows as
            // "abcdef...". A tap still uses the full name from suggestions.
            if (name.length() >= 7) {
                name = name.substring(0, 6) + "...";
            }
            lblTagsym.setText(name);
            flowLayout.addView(itemView);
        }

    }

    private void loadSuggestions() {
        RecommendedLabelsRequest request = new RecommendedLabelsRequest(this);
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> objectResponseInfo) {
                LogUtils.e(objectResponseInfo.result);
                try {
                    // The list is reset before parsing, so a response whose code is not 200 leaves
                    // it empty and nothing is drawn; parse errors are printed and also draw no
                    // chips.
                    suggestions = new ArrayList<>();
                    JSONObject o = new JSONObject(objectResponseInfo.result);
                    int code = o.getInt("code");
                    if (code == 200) {
                        JSONArray body = o.getJSONArray("body");
                        for (int i = 0; i < body.length(); i++) {
                            Map map = new HashMap<>();
                            // body is read as an array of plain strings.
                            map.put("name", body.getString(i));
                            suggestions.add(map);
                        }
                        renderSuggestions();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Sends the request; the listener above runs only when it succeeds.
        request.fetchRecommendedLabels();
    }

    @Override
    public Object getInstanceParam(Object o) {
        return null;
    }

    @Override
    public void handle(View view, Object o) {

    }
}
