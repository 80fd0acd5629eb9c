/*
 * Shows one patient evaluation and lets the doctor file a complaint against it, with a picked
 * reason, free text and optionally attached pictures. The evaluation comes in as a serialized
 * intent extra: initViews fills the header views from it, and its id is later sent with the
 * complaint. Picking a reason writes reasonView, whose text watcher turns the submit button on or
 * off. Submitting either sends the record at once or first passes the picture list to an upload
 * helper, and in that case the send happens when a List<Otherdoc> arrives on the EventBus. A
 * successful send shows a dialog whose button posts a success event and closes the screen.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.android.sys.component.ratingbar.SimpleRatingBar;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.OptionsPickerView;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.response_legency.GetEvaluationDetailByIdResponse;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.settings.callback.ObjectCallback;
import com.syteza.ngaridoctor.settings.http.request.SaveEvaComplaintSender;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.ComplaintRecord;
import eh.entity.cdr.Otherdoc;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起申诉
 *
 */
public class ComplainActivity extends SysFragmentActivity implements View.OnTouchListener, ObjectCallback {
    private TextView titleView;
    private EditText contentEdit;
    private TextView nameView;
    private TextView countView;
    private TextView submitView;
    private TextView reasonView;
    private LinearLayout reasonLayout, backLayout;
    private AddDocListFragment docListFragment;
    /**
     * Index into reasonList of the last confirmed reason. It starts at 0 and is passed to the
     * picker as its preselected option, so reopening the picker shows the previous choice.
     */
    private int selectedReasonIndex = 0;
    /**
     * Fixed reason options, filled in onCreate. The complaint sends the chosen string itself, read
     * back from reasonView, not this index.
     */
    private ArrayList<String> reasonList = new ArrayList<>();
    private GetEvaluationDetailByIdResponse evaluationDetail;
    /**
     * Recomputed on every content change: it is true when the typed text's layout is at least as
     * tall as the edit box's inner area. onTouch reads it to decide whether the parent may scroll.
     */
    private boolean contentOverflow;
    /**
     * Ids taken from the last non-empty List<Otherdoc> event. Until such an event arrives the list
     * is empty, so a direct submit sends no photo ids.
     */
    private List<String> photoIds = new ArrayList<>();


    /**
     * The evaluation must be Serializable, because onCreate reads it back with
     * getSerializableExtra under the same "commentdetail" key.
     */
    public static void start(Context context, GetEvaluationDetailByIdResponse evaluationDetail) {
        Intent intent = new Intent(context, ComplainActivity.class);
        intent.putExtra("commentdetail", evaluationDetail);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_settings_activity_complain);
        // Registration lets onEventMainThread receive picture results; onDestroy removes it again.
        EventBus.getDefault().register(this);
        reasonList.add("评价与事实不符");
        reasonList.add("受到外因干扰");
        reasonList.add("个人失误");
        reasonList.add("是个误会");
        reasonList.add("其他");
        // This is read before initViews, which dereferences evaluationDetail.evaluation for every
        // header view.
        evaluationDetail = (GetEvaluationDetailByIdResponse) this.getIntent().getSerializableExtra("commentdetail");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Object getInstanceParam(Object object) {
        // Supplies the construction parameter for the embedded AddDocListFragment, which is its
        // layout plus a null doctor. Only that exact class gets a parameter; any other requester
        // gets null.
        if (object.getClass() == AddDocListFragment.class) {
            AddDocListFragment.TransferDocListParam param = new AddDocListFragment.TransferDocListParam();
            param.setLayoutId(R.layout.ngr_settings_fragment_transfer_doc_list);
            param.setDoctor(null);
            return param;
        }
        return null;
    }

    private void initViews() {
        // The fragment is declared in the layout, so it can be found once setContentView has run.
        // The activity registers itself as the fragment's ObjectCallback.
        docListFragment = (AddDocListFragment) getSupportFragmentManager().findFragmentById(R.id.doc_fragment);
        docListFragment.setListener(this);
        countView = (TextView) findViewById(R.id.tv_number);
        submitView = (TextView) findViewById(R.id.tv_submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        reasonView = (TextView) findViewById(R.id.tv_reason);
        // updateSubmitState runs on every change to the reason text, so the submit button's state
        // follows whether a reason is shown.
        reasonView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        reasonLayout = (LinearLayout) findViewById(R.id.ll_reason);
        reasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides any soft keyboard left open by the content box before the reason picker is
                // shown.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showReasonPicker();
            }
        });
        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.lblcenter);
        contentEdit = (EditText) findViewById(R.id.edt_content);
        titleView.setText("发起申诉");
        contentEdit.setOnTouchListener(this);

        nameView = (TextView) findViewById(R.id.tv_name);
        SimpleRatingBar ratingBar = (SimpleRatingBar) findViewById(R.id.rb_mark);
        ratingBar.setStar(evaluationDetail.evaluation.evaluationStar);
        TextView typeView = (TextView) findViewById(R.id.tv_type);
        TextView contentView = (TextView) findViewById(R.id.tv_content);
        // An empty filtered comment is replaced by a fixed placeholder text.
        contentView.setText(StringUtils.isEmpty(evaluationDetail.evaluation.filtText) ? "没有填写评论!" : evaluationDetail.evaluation.filtText);
        TextView timeView = (TextView) findViewById(R.id.tv_time);
        // Keeps only the day part, cutting a yyyy-MM-dd HH:mm:ss value down to yyyy-MM-dd.
        timeView.setText(DateUtils.convertDateFormat(evaluationDetail.evaluation.evaDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        // Any type text containing 图文咨询 is shown as 问诊; every other type text is shown unchanged.
        if (evaluationDetail.evaluation.evaluationTypeText.contains("图文咨询")) {
            typeView.setText("问诊");
        } else {
            typeView.setText(evaluationDetail.evaluation.evaluationTypeText);
        }
        nameView.setText(evaluationDetail.evaluation.disPlayName);
        // The counter watcher is attached only after the first layout pass, because the overflow
        // test needs getLayout() and a measured height. The listener removes itself, so the
        // watcher is added exactly once.
        contentEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentEdit.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                contentEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The text overflows when its layout height reaches the box height minus
                        // the vertical padding. For example, a 300px box with 20px padding at top
                        // and bottom overflows once the text is 260px tall.
                        if (contentEdit.getLayout().getHeight() >= (contentEdit.getMeasuredHeight()
                                - contentEdit.getPaddingBottom() - contentEdit.getPaddingTop())) {
                            contentOverflow = true;
                        } else {
                            contentOverflow = false;
                        }
                        // At exactly 800 characters the counter shows 800 in orange beside a grey
                        // /800. Any other length shows plain text such as 12/800.
                        if (contentEdit.getText().toString().length() == 800) {

                            countView.setText(Html.fromHtml("<font color='#ff950c'>800</font> <font color='#818181'>/800</font>"));
                        } else {
                            countView.setText(contentEdit.getText().toString().length() + "/800");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the text overflows, the parent is asked not to intercept touches, so a drag
        // scrolls the edit box instead of the page. ACTION_UP hands interception back. Returning
        // false keeps the EditText's normal touch handling.
        if (contentOverflow) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return false;
    }

    private void showReasonPicker() {
        // A confirmed choice stores its first-column index and writes the reason text. That write
        // fires the reason watcher and so updateSubmitState.
        OptionsPickerView pickerView = new OptionsPickerView<>(new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int option3, View v) {
                selectedReasonIndex = options1;
                reasonView.setText(reasonList.get(options1));
            }
        }).setTitleText("选择申诉原因")
                .setSubmitColor(getResources().getColor(R.color.ngr_colorPrimary))
                .setCancelColor(getResources().getColor(R.color.ngr_textColorPrimary))
                .setTitleColor(getResources().getColor(R.color.ngr_textColorPrimary))
                .setSelectOptions(selectedReasonIndex));
        pickerView.setPicker(reasonList);
        pickerView.show();
    }

    private void submit() {
        // If the fragment's list has at most one entry, the record is sent straight away with the
        // current photoIds. Otherwise the list goes to PublicTagView.uploadPictures with the
        // logged-in doctor's id, and nothing is sent here; the send then waits for
        // onEventMainThread.
        if (docListFragment.getDocList().size() <= 1) {
            submitComplaint();
        } else {
            int doctorID = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
            PublicTagView.uploadPictures(docListFragment.getDocList(), this, doctorID);
        }
    }

    private void submitComplaint() {
        // The loading dialog opens before the request, and each of the two listeners below
        // dismisses it.
        LoadingDialog.show(this);
        ComplaintRecord complaintRecord = new ComplaintRecord();
        complaintRecord.content = contentEdit.getText().toString();
        complaintRecord.doctorId = AppSession.doctorId;
        complaintRecord.evaluationMasterId = evaluationDetail.evaluation.id;
        // The reason is sent as the text shown in reasonView, and photoIds holds whatever the last
        // picture event stored.
        complaintRecord.reason = reasonView.getText().toString();
        complaintRecord.photoIds = photoIds;
        SaveEvaComplaintSender sender = new SaveEvaComplaintSender(complaintRecord);
        sender.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int code, String msg) {
                // On failure only the dialog is closed, so the screen stays open with its input
                // intact for another attempt.
                LoadingDialog.dismiss();
            }
        });
        sender.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // The success path closes the loading dialog before showing the result.
                LoadingDialog.dismiss();
                showSubmitSuccess();
            }
        });
        sender.send();
    }

    /**
     * Called on the main thread for each List<Otherdoc> posted on the EventBus; null or empty
     * lists are ignored. Each item's getDocContent() becomes a string id, the new list replaces
     * any earlier photoIds, and then the complaint is sent.
     */
    public void onEventMainThread(List<Otherdoc> oher) {
        if (oher == null || (oher != null && oher.size() == 0)) {
            return;
        }
        photoIds = new ArrayList<>();
        for ( int j = 0; j < oher.size(); j++) {
            photoIds.add(oher.get(j).getDocContent() + "");
        }
        submitComplaint();
    }

    /**
     * The success event is posted, and the screen finished, only when the user taps the dialog's
     * button, not when the dialog appears.
     */
    private void showSubmitSuccess() {
        View view = View.inflate(this, R.layout.ngr_settings_view_submit_success, null);
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setContentView(view);
        builder.setPositiveButton("好", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EventBus.getDefault().post(new PatientEstimateDetailActivity.SubmitComplainSuccesss());
                finish();
            }
        }).create().show();
    }

    @Override
    public void accept(Object obj) {

    }

    /**
     * A non-empty reason enables the button and makes its text blue. An empty reason disables it
     * and gives it the hint colour.
     */
    public void updateSubmitState() {
        if (!reasonView.getText().toString().equals("")) {
            submitView.setTextColor(getResources().getColor(R.color.textColorBlue));
            submitView.setEnabled(true);
        } else {
            submitView.setTextColor(getResources().getColor(R.color.textColorHint));
            submitView.setEnabled(false);
        }
    }
}
