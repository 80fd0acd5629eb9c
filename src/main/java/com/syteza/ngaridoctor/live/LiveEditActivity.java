/*
 * Screen that creates a new live session or edits an existing one. It takes a title, start and end
 * times, a six-character number, a location, details, a picture and two recording switches. Text
 * watchers, the time picker, the photo event and the toggle listener copy every input into fields
 * and set edited, which onBackPressed uses to ask before leaving. On commit the fields are
 * validated. Any newly chosen picture is uploaded first, and its file id is stored before submit
 * sends a create or update request according to editType. Success closes the screen, so callers
 * should open it through start with both extras.
 */
package com.syteza.ngaridoctor.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.photo.PhotoActivity;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.UploadDoctorAvatarAction;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.CreateLiveRequest;
import com.syteza.ngaridoctor.http.request.UpdateLiveRequest;
import com.syteza.ngaridoctor.http.response.CreateLiveResponse;
import com.syteza.ngaridoctor.http.response.MyLiveListResponse;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both toggle buttons itself through onCheckedChanged, and handles clicks in onClick by
 * branching on the view ids passed to setClickableItems in onCreate.
 */
public class LiveEditActivity extends SysFragmentActivity implements CompoundButton.OnCheckedChangeListener {

    private SysEditText titleEdit;
    private TextView startTimeView;
    private TextView endTimeView;
    private SysEditText nemoNumberEdit;
    private SysEditText locationEdit;
    private SysEditText detailEdit;
    private ImageView iconView;
    private ToggleButton recordToggle;
    private ToggleButton releaseToggle;
    private Button commitButton;

    /**
     * Form values copied from the views; validateInput and submit read only these fields, never
     * the views.
     */
    private String title;
    private String startTime;
    private String endTime;
    /**
     * Starts as an empty string so validateInput can check its length before any typing; an empty
     * value fails the six-character rule.
     */
    private String nemoNumber = "";
    private String location;
    private String detail;
    private boolean autoRecording = true;
    private boolean autoPublishRecording = true;
    /**
     * When false, the next change of the auto-release toggle is swallowed (not stored, edited not
     * set) and the flag turns true, so at most one change is ignored per reset.
     */
    private boolean suppressAutoRelease;
    private String photoPath;

    /**
     * Stays 0 until edit mode loads the stored photo id or an upload returns a new one; submit
     * always sends this value as livePhoto.
     */
    private Integer livePhotoId = 0;
    private MyLiveListResponse.Param liveParam;

    private ConfirmDialog backDialog;

    /**
     * Set by every user change; onBackPressed asks for confirmation only while it is true.
     */
    private boolean edited;

    private int year, month, day;

    /**
     * Passes editType and liveParam as Serializable extras that onCreate reads back; for
     * EDIT_LIVE, liveParam must be non-null because fillFromParam and submit read its fields.
     */
    public static void start(Context context, EditType editType, MyLiveListResponse.Param liveParam) {
        Intent it = new Intent(context, LiveEditActivity.class);
        it.putExtra("editType", editType);
        it.putExtra("liveParam", liveParam);
        context.startActivity(it);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session refuses this activity, setup stops here, so no layout, listeners or
        // event subscription are set up.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_live_activity_live_edit);
        bindViews();
        mHintView.getActionBar().setOnNavigationClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ViewUtils.inject(this);
        // Replaces the field's CREATE_LIVE default with the type chosen by the caller.
        editType = (EditType) getIntent().getSerializableExtra("editType");
        liveParam = (MyLiveListResponse.Param) getIntent().getSerializableExtra("liveParam");
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_live_live_edit_live));
        setClickableItems(new int[]{R.id.tv_live_time_start, R.id.tv_live_time_end, R.id.iv_live_icon, R.id.btn_commit});
        // Runs before fillFromParam, so in edit mode the stored times overwrite these defaults.
        initDefaultTimes();
        // Watchers and toggle listeners are attached before fillFromParam, so its setText and
        // setChecked calls also pass through them; edited is cleared afterwards.
        addTextWatchers();
        recordToggle.setOnCheckedChangeListener(this);
        releaseToggle.setOnCheckedChangeListener(this);
        fillFromParam();
        edited = false;
        // Subscribes onEventMainThread to PhotoEvent; onDestroy removes the subscription.
        EventBus.getDefault().register(this);
        detailEdit.setMaxLengthShow(false);
        locationEdit.setMaxLengthShow(false);
        nemoNumberEdit.setMaxLengthShow(false);
        titleEdit.setMaxLengthShow(false);

    }

    private void bindViews() {
        titleEdit = (SysEditText) findViewById(R.id.ed_live_title);
        startTimeView = (TextView) findViewById(R.id.tv_live_time_start);
        endTimeView = (TextView) findViewById(R.id.tv_live_time_end);
        nemoNumberEdit = (SysEditText) findViewById(R.id.ed_live_nemo_number);
        locationEdit = (SysEditText) findViewById(R.id.ed_live_location);
        detailEdit = (SysEditText) findViewById(R.id.ed_live_detail);
        iconView = (ImageView) findViewById(R.id.iv_live_icon);
        recordToggle = (ToggleButton) findViewById(R.id.btn_isrecord);
        releaseToggle = (ToggleButton) findViewById(R.id.btn_auto_release);
        commitButton = (Button) findViewById(R.id.btn_commit);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The toolbar's back arrow also ends up here. The dialog is built once and reused: its
     * positive button finishes the activity and its negative button only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        if (edited) {
            if (backDialog == null) {
                backDialog = new ConfirmDialog.AlertDialogBuilder(this).setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton("继续填写", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setMessage("当前内容没保存，确定返回吗?").create();
            }
            backDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 时间是24小时制
     */
    private void initDefaultTimes() {
        // Default start is the current time plus one hour and the default end is one hour after
        // that, with minutes kept; at 09:40 the labels show 10:40 and 11:40. At 23:30 the end
        // rolls to 01:30 on the next day, because Calendar.add carries over into the date.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        // The pattern has no seconds, which is why submit appends ":00" to 16-character values.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        startTimeView.setText(sdf.format(calendar.getTime()));
        startTime = sdf.format(calendar.getTime());
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        endTimeView.setText(sdf.format(calendar.getTime()));
        endTime = sdf.format(calendar.getTime());
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

    }

    /**
     * Each watcher copies the field's whole text into its member on every change and sets edited.
     * The setText calls in fillFromParam also pass through these watchers.
     */
    private void addTextWatchers() {
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                title = s.toString();
                edited = true;
            }

            @Override public void afterTextChanged(Editable s) {}
        });

        nemoNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                nemoNumber = s.toString();
                edited = true;
            }

            @Override public void afterTextChanged(Editable s) {}
        });

        locationEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                location = s.toString();
                edited = true;
            }

            @Override public void afterTextChanged(Editable s) {}
        });

        detailEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                detail = s.toString();
                edited = true;
            }

            @Override public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Checks run in order and stop at the first failure, which is shown in a dialog: a non-empty
     * title of at most 32 characters, start not before now, end not before start, a number of
     * exactly 6 characters, location at most 64 and details at most 128 characters when present,
     * and a picked image no larger than 1 MB.
     */
    private boolean validateInput() {
        if (StringUtils.isEmpty(title)) {
            showMessage("请填写直播标题！");
            return false;
        } else if (title.length() > 32) {
            showMessage("直播标题不能超过32字！");
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date now = new Date();
            Date startTimeDate = sdf.parse(startTime);
            Date endTimeDate = sdf.parse(endTime);
            // Parsed times have zero seconds, so at 10:40:30 a start of 10:40 counts as past and
            // is rejected.
            if (startTimeDate.getTime() < now.getTime()) {
                showMessage(getResources().getString(R.string.ngr_live_live_edit_live_time_littler));
                return false;
            } else if (startTimeDate.getTime() > endTimeDate.getTime()) {
                showMessage(getResources().getString(R.string.ngr_live_live_edit_live_time_bigger));
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();

        }

        if (nemoNumber.length() != 6) {
            showMessage("小鱼号格式必须为6位数字！");
            return false;
        }
        if (!StringUtils.isEmpty(location) && location.length() > 64) {
            showMessage("地点不能超过64字！");
            return false;
        }
        if (!StringUtils.isEmpty(detail) && detail.length() > 128) {
            showMessage("详情不能超过128字！");
            return false;
        }
        if (!StringUtils.isEmpty(photoPath)) {
            File imageFile = new File(photoPath);
            // 1 << 20 is 1,048,576 bytes, so a file of 1,048,577 bytes is rejected; File.length
            // gives 0 for a missing file, which passes.
            if (imageFile.length() > 1 << 20) {
                showMessage("图片大小不能超过1M！");
                return false;
            }
        }
        return true;

    }

    /**
     * Builds a new single-button dialog on each call, so repeated failures each open their own
     * dialog.
     */
    private void showMessage(String msg) {
        new ConfirmDialog.AlertDialogBuilder(this).setMessage(msg).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * In create mode this only checks the record toggle and turns suppression on, so later
     * auto-release changes are stored normally; it returns before reading liveParam. In edit mode
     * it copies liveParam into the fields, formats the stored times with the picker's pattern, and
     * pushes every value into the views.
     */
    private void fillFromParam() {
        if (editType == EditType.CREATE_LIVE) {
            recordToggle.setChecked(true);
            suppressAutoRelease = true;
            return;
        }
        title = liveParam.title;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        startTime = sdf.format(liveParam.startTime);
        endTime = sdf.format(liveParam.endTime);
        nemoNumber = liveParam.nemoNumber;
        location = liveParam.location;
        detail = liveParam.detail;
        livePhotoId = liveParam.livePhoto;
        autoRecording = liveParam.autoRecording;
        autoPublishRecording = liveParam.autoPublishRecording;
        // Only for recording on with auto-publish off: checking the record toggle can make
        // onCheckedChanged force the release toggle on, and leaving suppression off swallows that
        // forced change, so autoPublishRecording stays false.
        if (autoRecording && !autoPublishRecording) {
            suppressAutoRelease = false;
        } else {
            suppressAutoRelease = true;
        }

        titleEdit.setText(title);
        startTimeView.setText(startTime);
        endTimeView.setText(endTime);
        nemoNumberEdit.setText(nemoNumber);
        // The number cannot be changed once a live exists; in edit mode submit sends the stored
        // value.
        nemoNumberEdit.setEnabled(false);
        locationEdit.setText(location);
        detailEdit.setText(detail);
        // The image URL is Config.apiUrl with the photo id appended; the placeholder drawable
        // shows until Glide has loaded it.
        Glide.with(this).load(Config.apiUrl + livePhotoId).placeholder(R.drawable.ngr_live_icon_live_cap).into(iconView);
        recordToggle.setChecked(autoRecording);
        // Sets the release toggle to its stored value 500 ms later, after the record toggle's
        // cascade has run. The saved edited flag is restored so this programmatic change, made
        // after onCreate cleared edited, does not trigger the leave confirmation.
        releaseToggle.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean wasEdited = edited;
                releaseToggle.setChecked(autoPublishRecording);
                edited = wasEdited;
            }
        }, 500);
    }

    /**
     * Chooses between the create and update requests in submit, and whether fillFromParam loads
     * liveParam.
     */
    enum EditType {
        CREATE_LIVE, EDIT_LIVE
    }

    private EditType editType = EditType.CREATE_LIVE;

    /**
     * Builds the request from the copied fields. A 16-character time in the picker's "yyyy-MM-dd
     * HH:mm" form gets ":00" appended, making 19 characters; a time of any other length is sent
     * unchanged.
     */
    private void submit() {
        switch (editType) {
            case CREATE_LIVE:
                CreateLiveRequest createLiveRequest = new CreateLiveRequest();
                createLiveRequest.param = new CreateLiveRequest.Param();
                createLiveRequest.param.doctorId = Integer.parseInt(AppSession.doctorId);
                createLiveRequest.param.nemoNumber = nemoNumber;
                createLiveRequest.param.title = title;
                createLiveRequest.param.startTime = startTime.length() == 16 ? startTime + ":00" : startTime;
                createLiveRequest.param.endTime = endTime.length() == 16 ? endTime + ":00" : endTime;
                createLiveRequest.param.autoRecording = autoRecording;
                createLiveRequest.param.autoPublishRecording = autoPublishRecording;
                createLiveRequest.param.detail = detail;
                createLiveRequest.param.location = location;
                createLiveRequest.param.livePhoto = livePhotoId;
                // The loading dialog shown here is closed in both the success and the failure
                // callback.
                LoadingDialog.show(this);
                JsonHttpUtil.postRequest(createLiveRequest, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable result) {
                        LoadingDialog.dismiss();
                        CreateLiveResponse response = (CreateLiveResponse) result;
                        finish();
                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LoadingDialog.dismiss();
                        LiveListActivity.showMessageDialog(LiveEditActivity.this,errorMsg);
                    }
                });

                break;
            case EDIT_LIVE:
                UpdateLiveRequest updateLiveRequest = new UpdateLiveRequest();
                updateLiveRequest.param = new UpdateLiveRequest.Param();
                // The update names the live by liveParam.id, so this branch needs the liveParam
                // supplied in edit mode.
                updateLiveRequest.param.id = liveParam.id;
                updateLiveRequest.param.title = title;
                updateLiveRequest.param.nemoNumber = nemoNumber;
                updateLiveRequest.param.startTime = startTime.length() == 16 ? startTime + ":00" : startTime;
                updateLiveRequest.param.endTime = endTime.length() == 16 ? endTime + ":00" : endTime;
                updateLiveRequest.param.detail = detail;
                updateLiveRequest.param.autoRecording = autoRecording;
                updateLiveRequest.param.autoPublishRecording = autoPublishRecording;
                updateLiveRequest.param.livePhoto = livePhotoId;
                updateLiveRequest.param.location = location;
                LoadingDialog.show(this);
                // The update result arrives as a string; the screen closes only if
                // Boolean.parseBoolean reads it as true, case-insensitively, and otherwise stays
                // open with the loading dialog closed.
                JsonHttpUtil.postRequest(updateLiveRequest, new JsonHttpUtil.StringCallback() {

                    @Override
                    public void onResult(String result) {
                        LoadingDialog.dismiss();
                        if (Boolean.parseBoolean(result)) {
                            finish();
                        }
                    }
                }, new JsonHttpUtil.FailCallback() {

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LoadingDialog.dismiss();
                        LiveListActivity.showMessageDialog(LiveEditActivity.this,errorMsg);
                    }
                });

                break;
        }

    }

    /**
     * The picker shows year, month, day, hour and minute but no seconds, and opens at the current
     * time rather than at the field's value. The chosen Date is formatted with the form's pattern,
     * stored in the start or end field, shown in its label, and sets edited.
     */
    private void showTimePicker(final boolean isStart) {
        new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override public void onTimeSelect(Date date, View v) {
                edited = true;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String dateString = sdf.format(date);
                if (isStart) {
                    startTime = dateString;
                    startTimeView.setText(startTime);
                } else {
                    endTime = dateString;
                    endTimeView.setText(endTime);
                }

            }
        }).setType(new boolean[]{true, true, true, true, true, false}).setDate(Calendar.getInstance()).build().show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The soft keyboard is hidden before either time picker opens so it does not cover the
        // picker.
        if (id == R.id.tv_live_time_start) {
            SysFragmentActivity sfa = getActivity();
            sfa.hideSoftKeyBoard();
            showTimePicker(true);
        } else if (id == R.id.tv_live_time_end) {
            SysFragmentActivity sfa = getActivity();
            sfa.hideSoftKeyBoard();
            showTimePicker(false);
        } else if (id == R.id.iv_live_icon) {
            PhotoActivity.start(this, 2, getClass().getSimpleName());
        } else if (id == R.id.btn_commit) {
            // Validation runs before any upload, so an image over the size limit is never sent.
            if(!validateInput()){
                return;
            }
            // photoPath is set only by onEventMainThread, so an upload happens only after a new
            // picture was picked. submit runs inside the upload's success listener so the request
            // carries the new file id; without a new picture the current livePhotoId (0 or the
            // stored id) is sent.
            if (!StringUtils.isEmpty(photoPath)) {
                UploadDoctorAvatarAction stringUploadByFileAction = new UploadDoctorAvatarAction(LiveEditActivity.this, "cdr-img", photoPath,
                        Integer.parseInt(AppSession.doctorId), 31, "photo");
                stringUploadByFileAction.setSuccessListener(new ResponseHandler.SuccessListener() {
                    @Override
                    public void processSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // Reads record.fileId from the upload reply; for
                            // {"record":{"fileId":"123"}} livePhotoId becomes 123.
                            livePhotoId = Integer.parseInt(json.getJSONObject("record").getString("fileId"));
                            submit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                stringUploadByFileAction.upload();
            } else {
                submit();
            }
        }
    }


    /**
     * Called by EventBus on the main thread for each PhotoEvent; a null event is ignored. The
     * message is used as a local image path: it is previewed at once and kept for upload on
     * commit.
     */
    public void onEventMainThread(PhotoEvent t) {
        if (t != null) {
            photoPath = t.getMsg();
            Glide.with(this).load(photoPath).into(iconView);
            edited = true;
        }
    }


    /**
     * Turning recording on checks and enables the release toggle, and turning it off unchecks and
     * disables it. The unchecking comes back through this method with autoRecording false, so
     * autoPublishRecording becomes false too and cannot stay on without recording.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.btn_isrecord) {
            autoRecording = isChecked;
            if (autoRecording) {
                releaseToggle.setChecked(true);
                releaseToggle.setEnabled(true);
            } else {
                releaseToggle.setChecked(false);
                releaseToggle.setEnabled(false);
            }
        } else if (id == R.id.btn_auto_release) {
            if (suppressAutoRelease || !autoRecording) {
                autoPublishRecording = isChecked;
                // Sets the toggle to the state it already has; CompoundButton notifies listeners
                // only when the state changes, so this does not call the method again.
                releaseToggle.setChecked(isChecked);
            } else {
                // Swallows this one change, as set up by fillFromParam, and leaves edited
                // untouched.
                suppressAutoRelease = true;
                return;
            }
        }
        // Reached by the record branch and by every release change that is not swallowed.
        edited = true;


    }
}
