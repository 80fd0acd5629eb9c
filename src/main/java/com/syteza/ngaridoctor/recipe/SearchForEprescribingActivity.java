/*
 * Lets a doctor search, by name, the patients in their prescription history and open one of them.
 * Every edit to the search box, and the keyboard's search action, goes through search. search
 * records the keyword in latestKeyword, then either shows the empty view or posts a request
 * carrying the doctor id, the name and searchType. Each successful response is checked against
 * latestKeyword so replies for an older keyword are dropped. A current reply replaces the list
 * with a fresh adapter that binds name, type, signing state, age, sex, labels and avatar. Tapping
 * a row hands the patient to PatientVerifier, and the cancel button closes the screen.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.recipe.common.PatientVerifier;
import com.syteza.ngaridoctor.recipe.keyboard.KeyboardController;
import com.syteza.ngaridoctor.recipe.request.PatientService_SearchHistoryPatientsFromRecipeByDoctor;
import com.syteza.ngaridoctor.recipe.response.PatientService_SearchHistoryPatientsFromRecipeByDoctorResponse;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 我的开方-搜索患者
 *
 */
@Route(path = "/recipe/searchforeprescribing")
public class SearchForEprescribingActivity extends SysFragmentActivity {


    private SysEditText searchInput;
    private RecyclerView patientRecycler;
    private Button cancelButton;

    private LinearLayout emptyContainer;
    private ImageView emptyImage;
    private TextView emptyText;

    /**
     * Read from the "type" extra, 0 when absent, and sent unchanged as the request's type.
     */
    private int searchType;

    /**
     * Last keyword passed to search; any response whose keyword differs from it is discarded as
     * stale.
     */
    private String latestKeyword;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, SearchForEprescribingActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_recipe_activity_searchfor_eprescribing);
        initViews();
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        // searchPatients is the only code in this class that reads this value.
        searchType = intent.getIntExtra("type", 0);
    }

    public void initViews() {
        mHintView.getActionBar().setTitle("搜索患者");
        searchInput = (SysEditText) findViewById(R.id.sys_edittext_searchcontent);
        patientRecycler = (RecyclerView) findViewById(R.id.recylerview_searchpatient);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        emptyContainer = (LinearLayout) findViewById(R.id.linearLayout_quesheng);
        emptyImage = (ImageView) findViewById(R.id.imageView_empty);
        emptyText = (TextView) findViewById(R.id.textView_empty);

        // Only the cancel button is registered, so onClick does no id check.
        setClickableItems(new int[]{R.id.btn_cancel});
        patientRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        //显示控制
        searchInput.setDelIconShow(false);
        searchInput.setMaxLengthShow(false);


        initListeners();
    }

    private void initListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches on every change with the raw text, spaces included, so each keystroke
                // sends a request; clearing the box shows the empty view at once.
                search(s.toString());
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The search action trims first: typing "Li " and pressing search searches
                    // "Li" and makes "Li" the latest keyword.
                    String keyword = searchInput.getText().toString().trim();
                    search(keyword);

                    //隐藏虚拟键盘
                    KeyboardController.hideSystemKeyboard(SearchForEprescribingActivity.this, searchInput);

                    return true;
                }

                // Other editor actions are not consumed and keep their default handling.
                return false;
            }
        });
    }

    /**
     * Empty input shows the same "no patient found" view as an empty result, and no request is
     * sent.
     */
    private void search(String keyword) {
        latestKeyword = keyword;
        if (StringUtils.isEmpty(keyword)) {
            showEmptyState(true);
        } else {
            searchPatients(keyword);
        }
    }

    /**
     * true hides the list and shows the empty image and text; false does the reverse. The list
     * keeps its old adapter either way.
     */
    private void showEmptyState(boolean noRecord) {
        if (noRecord) {
            emptyContainer.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
            emptyText.setText("没有找到患者");
            emptyImage.setBackgroundResource(R.drawable.ngr_recipe_nopatient);
            patientRecycler.setVisibility(View.GONE);
        } else {
            emptyContainer.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            patientRecycler.setVisibility(View.VISIBLE);
        }
    }

    private void searchPatients(final String patientName) {
        PatientService_SearchHistoryPatientsFromRecipeByDoctor request = new PatientService_SearchHistoryPatientsFromRecipeByDoctor();
        // AppSession.doctorId is a string; a non-numeric value makes parseInt throw before any
        // request is sent.
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.patientName = patientName;
        request.type = searchType;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable obj) {
                // Stale-reply guard: typing "Li" then "Lin" fires two requests, and if the "Li"
                // reply arrives after latestKeyword has become "Lin" it is ignored, so a slow
                // older reply cannot overwrite newer results.
                if (!patientName.equals(latestKeyword)) {
                    return;
                }
                PatientService_SearchHistoryPatientsFromRecipeByDoctorResponse response = (PatientService_SearchHistoryPatientsFromRecipeByDoctorResponse) obj;
                if (response.size() == 0) {
                    showEmptyState(true);
                } else {
                    showEmptyState(false);
                    // A new adapter is built for each response rather than updating a shared one,
                    // so each result set replaces the previous list as a whole.
                    BaseRecyclerViewAdapter<Patient> adapter = new BaseRecyclerViewAdapter(response, R.layout.ngr_recipe_item_visit) {
                        @Override
                        public ArrayList bindDataToView(VH holder, int position, Object data) {
                            return bindPatient(holder, position, (Patient) data);
                        }

                        public ArrayList<Integer> bindPatient(VH holder, int position, Patient data) {

                            holder.setText(R.id.lblpatientname, data.getPatientName());
                            holder.setText(R.id.lblpatientType, data.getPatientTypeText());
                            String restTime = data.getRemainDates();

                            // Both the signed and unsigned branches set visibility explicitly
                            // because row views are recycled and would otherwise keep the previous
                            // patient's state.
                            if (data.getSignFlag()) {//已签约
                                TextView lblsign = (TextView) holder.getView(R.id.lblsign);
                                holder.setVisibility(R.id.lblremaintime, View.VISIBLE);
                                lblsign.setVisibility(View.VISIBLE);


                                //设置剩余时间字段
                                holder.setText(R.id.lblremaintime, restTime);
                                //剩余时间含“天”时为红色，否则为主文字色
                                if (restTime != null) {
                                    // A remaining time that contains 天 is drawn in red, and any
                                    // other text in the primary text color; a null time leaves the
                                    // color as it was.
                                    if (restTime.contains("天")) {
                                        holder.setTextColor(ContextCompat.getColor(SearchForEprescribingActivity.this.mContext, R.color.red), R.id.lblremaintime);
                                    } else {
                                        holder.setTextColor(ContextCompat.getColor(SearchForEprescribingActivity.this.mContext, R.color.ngr_textColorPrimary), R.id.lblremaintime);
                                    }
                                }
                            } else {//未签约
                                holder.setVisibility(R.id.lblremaintime, View.GONE);
                                holder.setVisibility(R.id.lblsign, View.GONE);
                            }
                            String age;
                            // Birthday must be in yyyy-MM-dd form, e.g. "1990-05-20". A missing
                            // or unparsable birthday clears the age text for this row.
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            try {
                                // calculateAge receives the parsed Date; a null birthday or any
                                // other text that cannot be parsed lands in the catch below.
                                age = DateUtils.calculateAge(df.parse(data.getBirthday()));
                                holder.setText(R.id.lblage, age);
                            } catch (Exception e) {
                                e.printStackTrace();
                                holder.setText(R.id.lblage, "");
                            }

                            ImageView imgsex = (ImageView) holder.getView(R.id.imgsex);
                            LinearLayout ll_sex = (LinearLayout) holder.getView(R.id.llsexbackground);
                            // Only the string "1" selects the male drawables; any other value,
                            // including null, gets the female ones.
                            if ("1".equals(data.getPatientSex())) {
                                imgsex.setBackgroundResource(R.drawable.ngr_recipe_genderboy);
                                ll_sex.setBackgroundResource(R.drawable.ngr_recipe_tagbackgrosex);
                            } else {
                                imgsex.setBackgroundResource(R.drawable.ngr_recipe_gendergirl);
                                ll_sex.setBackgroundResource(R.drawable.ngr_recipe_tagbackgrofemale);
                            }

                            ImageView imgPic = (ImageView) holder.getView(R.id.imgPatient);
                            TagFlowLayout tagFlowLayout = (TagFlowLayout) holder.getView(R.id.lltag);
                            // Labels and avatar are set on every bind, so a recycled row never
                            // shows another patient's tags or picture.
                            PublicTagView.showLabels(tagFlowLayout, data.getLabels());
                            PatientAvatarLoader.loadPatientAvatar(SearchForEprescribingActivity.this.mContext, data, imgPic);

                            return null;
                        }
                    };
                    patientRecycler.setAdapter(adapter);
                    // The listener goes on the new adapter only; earlier adapters and their
                    // listeners are dropped along with the previous result.
                    adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, Object data) {
                            onPatientClick(view, position, (Patient) data);
                        }

                        public void onPatientClick(View view, int position, Patient patient) {
                            // Passes the tapped patient to PatientVerifier with this activity as
                            // context; what happens next is decided there.
                            PatientVerifier.getInstance().checkPatientCompletion(SearchForEprescribingActivity.this, 8, patient);
                        }
                    });

                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int httpStatusCode, String errorMsg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any click that reaches here is the cancel button, which simply closes the search.
        finish();
    }

}
