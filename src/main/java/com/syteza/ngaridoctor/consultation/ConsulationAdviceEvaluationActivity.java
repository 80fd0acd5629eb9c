/*
 * Lets a doctor either write up to four free-text evaluations of a meeting-clinic consultation or
 * view the evaluations already stored for it. The boolean extra that start() packs decides which.
 * In edit mode onCreate builds the form, ties each of the four fields to its remaining-character
 * label, and adds an action-bar button. That button calls submit(), which posts only the non-empty
 * fields, each tagged with its slot number 1–4. In view mode loadEvaluations() fetches the stored
 * entries, and showEvaluations() swaps the content for a ListView whose rows map each entry's
 * title type back to one of four headings.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.http.request.EvaluateByBussTypeRequest;
import com.syteza.ngaridoctor.http.request.FindEvaluateByBussTypeAndBussIdRequest;
import com.syteza.ngaridoctor.http.response.FindEvaluateByBussTypeAndBussIdResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 医生评价会诊医生建议
 */
public class ConsulationAdviceEvaluationActivity extends SysFragmentActivity {

    /**
     * True shows the stored evaluations read-only instead of the form; read from the "evaStatus"
     * extra.
     */
    private boolean viewOnly;
    /**
     * Falls back to -1 when the extra is absent, and is sent unchanged in both the fetch and the
     * submit request.
     */
    private int meetClinicId;

    /**
     * Slot i holds the field with id et_(i+1), and i+1 becomes its evaluateTitleType on submit;
     * limitTexts is the parallel array of counter labels.
     */
    private SysEditText[] editTexts = new SysEditText[4];
    private TextView[] limitTexts = new TextView[4];

    private ListView listView;
    private BaseAdapter adapter;

    /**
     * The extra keys here must match the ones readIntent reads.
     */
    public static void start(Context context, boolean evaStatus, int meetClinicId) {
        Intent intent = new Intent(context, ConsulationAdviceEvaluationActivity.class);
        intent.putExtra("evaStatus", evaStatus);
        intent.putExtra("meetClinicId", meetClinicId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rejected session returns before the intent is read, so no layout is set and no request
        // is made.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        readIntent();
        if (!viewOnly) {
            initViews();
            // Runs after initViews, which sets up the hint action bar that this method adds its
            // button to.
            setupSubmitAction();
        } else {
            loadEvaluations();
        }
    }

    private void readIntent() {
        viewOnly = getIntent().getBooleanExtra("evaStatus", false);
        meetClinicId = getIntent().getIntExtra("meetClinicId", -1);
    }

    private void initViews() {
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_consulation_advice_evaluation);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_consult_consulation_evalution_title));

        for (int i = 0; i < 4; i++) {
            // Ids are looked up by name at runtime, so the layout must define et_1..et_4 and
            // tv_text_limit_1..tv_text_limit_4.
            editTexts[i] = (SysEditText) findViewById(getResources().getIdentifier("et_" + (i + 1), "id", getPackageName()));
            limitTexts[i] = (TextView) findViewById(getResources().getIdentifier("tv_text_limit_" + (i + 1), "id", getPackageName()));
            limitTexts[i].setText(String.format(getResources().getString(R.string.ngr_consult_consultation_evalution_hint_text_limit), MAX_TEXT));
        }

        bindTextWatchers();
    }


    /**
     * The counter label shows MAX_TEXT minus the current length, e.g. 1000 - 250 = 750 left.
     */
    public static final int MAX_TEXT = 1000;

    private void bindTextWatchers() {
        for (int i = 0; i < 4; i++) {
            // Final copy of the loop index so each anonymous watcher updates its own label.
            final int index = i;
            editTexts[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Past the cap the label is not updated, so it keeps its last value instead of
                    // showing a negative count.
                    if (s.length() > MAX_TEXT) {
                        return;
                    }

                    limitTexts[index].setText(String.format(getResources().getString(R.string.ngr_consult_consultation_evalution_hint_text_limit), MAX_TEXT - s.length()));
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > MAX_TEXT) {
                        return;
                    }

                    // Recomputes the same remaining count once the edit has been applied.
                    limitTexts[index].setText(String.format(getResources().getString(R.string.ngr_consult_consultation_evalution_hint_text_limit), MAX_TEXT - s.length()));
                }
            });
        }
    }

    private void loadEvaluations() {
        FindEvaluateByBussTypeAndBussIdRequest request = new FindEvaluateByBussTypeAndBussIdRequest();
        // The same bussType 1 is used for both the fetch and the submit request.
        request.bussType = 1;
        request.meetClinic = meetClinicId;
        LoadingDialog.show(this);
        // Shows an empty list at once, so the list layout and title are on screen while the
        // request runs; on success it is replaced.
        showEvaluations(new ArrayList<FindEvaluateByBussTypeAndBussIdResponse.EvaDetail>());
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable responseJson) {
                LoadingDialog.dismiss();
                FindEvaluateByBussTypeAndBussIdResponse response = (FindEvaluateByBussTypeAndBussIdResponse) responseJson;
                // The response is handed over directly as the list of evaluation entries.
                showEvaluations(response);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statusCode, String reason) {
                // On failure only the dialog is dismissed, so the empty list stays on screen.
                LoadingDialog.dismiss();
            }
        });
    }

    private void showEvaluations(final ArrayList<FindEvaluateByBussTypeAndBussIdResponse.EvaDetail> evaluations) {
        // The ListView is created once and reused by both calls; only the adapter is rebuilt
        // around the given list.
        if (listView == null) {
            listView = new ListView(this);
            listView.setDivider(null);
        }

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return evaluations.size();
            }

            @Override
            public Object getItem(int position) {
                return evaluations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // The holder caches the row's two text views in the view tag, so recycled rows
                // skip findViewById.
                ViewHolder holder;
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.ngr_consult_item_eva_content, null);
                    holder = new ViewHolder();
                    view.setTag(holder);
                    holder.content = (TextView) view.findViewById(R.id.tv_content);
                    holder.title = (TextView) view.findViewById(R.id.tv_title);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                FindEvaluateByBussTypeAndBussIdResponse.EvaDetail detail = evaluations.get(position);
                holder.content.setText(detail.evaluateContent);

                // Types 1–4 map to the four headings in the same slot order submit uses; any other
                // value leaves the title text as it was, which for a recycled row is the previous
                // row's heading.
                switch (detail.evaluateTitleType) {
                    case 1:
                        holder.title.setText(getResources().getString(R.string.ngr_consult_consultation_evalution_text1));
                        break;
                    case 2:
                        holder.title.setText(getResources().getString(R.string.ngr_consult_consultation_evalution_text2));
                        break;
                    case 3:
                        holder.title.setText(getResources().getString(R.string.ngr_consult_consultation_evalution_text3));
                        break;
                    case 4:
                        holder.title.setText(getResources().getString(R.string.ngr_consult_consultation_evalution_text4));
                        break;
                }

                return view;
            }

            class ViewHolder {
                TextView content;
                TextView title;
            }
        };
        listView.setAdapter(adapter);
        // Replaces the activity content with the list and sets the title on every call.
        setContentViewWithHintActionBar(listView);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_consult_consulation_evalution_eva_content));
    }

    private void setupSubmitAction() {
        if (!viewOnly) {
            mHintView.getActionBar().addAction(
                    new ActionbarFrameLayout.ActionItem2(getResources().getString(
                            R.string.ngr_consult_consulation_evalution_action)) {

                        @Override
                        public void onItemClick(View view) {
                            submit();
                        }
                    });
        }
    }


    private void submit() {
        EvaluateByBussTypeRequest request = new EvaluateByBussTypeRequest();
        request.bussType = 1;
        request.meetClinicId = meetClinicId;
        ArrayList<EvaluateByBussTypeRequest.EvaDetail> details = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Blank fields are skipped, but filled ones keep their slot number; e.g. filling
            // fields 1 and 3 sends details with types 1 and 3.
            if (StringUtils.isEmpty(editTexts[i].getText().toString())) {
                continue;
            }
            EvaluateByBussTypeRequest.EvaDetail detail = new EvaluateByBussTypeRequest.EvaDetail();
            detail.evaluateTitleType = (i + 1);
            detail.evaluateContent = editTexts[i].getText().toString();
            details.add(detail);
        }
        // With nothing filled, a toast is shown and neither the dialog nor the request runs.
        if (details.size() == 0) {
            ToastHelper.showShort("请至少填写一项内容！");
            return;
        }
        request.details = details;
        LoadingDialog.show(this);
        JsonHttpUtil.postRequestForString(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String responseStr) {
                LoadingDialog.dismiss();
                // The server answer arrives as text, and only "true" (any case) closes the screen;
                // anything else, null included, shows a failure toast and keeps the input.
                if (Boolean.parseBoolean(responseStr)) {
                    finish();
                } else {
                    ToastHelper.showShort("提交失败");
                }
            }

        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statusCode, String reason) {
                ToastHelper.showShort("提交失败");
                LoadingDialog.dismiss();
            }
        });
    }
}
