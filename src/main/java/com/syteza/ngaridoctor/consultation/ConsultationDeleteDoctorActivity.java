/*
 * Lets the user pick doctors taking part in a consultation and remove them from it. start passes
 * the consultation id as an intent extra, and onCreate reads it, sets up the list and has
 * loadDoctors fetch that consultation's doctors. Tapping a row flips that row's isCheck flag and
 * adds or drops its meetClinicResultId in selectedResultIds, which the confirm button reads. After
 * the user confirms, removeDoctors posts those ids with the consultation id, broadcasts an
 * InformRefreshEvent on success and closes the screen.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.ypy.eventbus.EventBus;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.request.DeletionDoctorListRequest;
import com.syteza.ngaridoctor.http.request.RemoveDoctorListResquest;
import com.syteza.ngaridoctor.http.response.DeletionDoctorListResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ConsultationDeleteDoctorActivity extends SysFragmentActivity implements View.OnClickListener{
    private RecyclerView recyclerView;
    private TextView confirmDeleteView;
    private BaseRecyclerViewAdapter<DeletionDoctorListResponse.Param> adapter;
    /**
     * Backing list for the adapter; loadDoctors replaces it with the server's list, so it starts
     * empty until the first response arrives.
     */
    private ArrayList<DeletionDoctorListResponse.Param> doctors = new ArrayList<DeletionDoctorListResponse.Param>();
    /**
     * Result ids of the currently ticked rows, kept in tap order; a tap adds an id and the next
     * tap on the same row removes it again.
     */
    private ArrayList<Integer> selectedResultIds = new ArrayList<>();
    /**
     * Consultation id sent with both the list request and the removal request; holds -1 when the
     * intent carried no extra.
     */
    private int meetclinicId;

    public static void start(Context context, int meetclinicId) {
        Intent intent = new Intent(context, ConsultationDeleteDoctorActivity.class);
        // The key must match the one readMeetclinicId reads, or the screen works with the default
        // -1.
        intent.putExtra("meetclinicId", meetclinicId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session refuses this screen, setup stops here, so no views are bound and no
        // request is sent.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_consultation_delete_doctor);
        // Read before initList, because initList ends by calling loadDoctors, which copies this id
        // into its request.
        readMeetclinicId();
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_consult_consultation_confirm_delete_doctor_title));
        recyclerView = findViewById(R.id.rv_delete_list);
        confirmDeleteView = findViewById(R.id.tv_confirm_delete);
        setClickableItems(new int[]{R.id.tv_confirm_delete});
        initList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm_delete)
            showConfirmDialog();
    }

    private void readMeetclinicId() {
        meetclinicId = getIntent().getIntExtra("meetclinicId", -1);
    }

    private void showConfirmDialog() {
        ConfirmDialog confirmDialog;
        // With nothing ticked, only an informational dialog with a null-listener button is shown,
        // so no removal request can be sent with an empty id list.
        if (selectedResultIds.size() == 0) {
            confirmDialog = new ConfirmDialog.AlertDialogBuilder(this)
                    .setMessage("请选择要移出会诊的医生")
                    .setPositiveButton("确定", null)
                    .create();
        } else {
            confirmDialog = new ConfirmDialog.AlertDialogBuilder(this)
                    .setMessage(getResources().getString(R.string.ngr_consult_consultation_confirm_delete_dialog))
                    .setNegativeButton(getResources().getString(R.string.ngr_consult_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.ngr_consult_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The removal runs only from this positive button; Cancel just
                            // dismisses the dialog.
                            removeDoctors();
                        }
                    }).create();
        }
        confirmDialog.show();
    }


    private void initList() {
        // Rows are built from the list passed here; loadDoctors later hands the adapter the
        // server's list through setDataList.
        adapter = new BaseRecyclerViewAdapter<DeletionDoctorListResponse.Param>(doctors, R.layout.ngr_consult_item_select_doctor_groupchat) {

            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, DeletionDoctorListResponse.Param data) {
                TextView attendingDisease = (TextView) holder.getView(R.id.tv_attending_disease);
                TextView deptHospital = (TextView) holder.getView(R.id.tv_department_hospital);
                TextView nameTitle = (TextView) holder.getView(R.id.tv_name);
                ImageView headIcon = (ImageView) holder.getView(R.id.iv_photo);
                CheckBox mCheckBox = (CheckBox) holder.getView(R.id.chbox);

                DoctorUtils.displayAvatar(data.doctor, headIcon); //显示头像
                // Department text and hospital text are joined with two spaces; any null part is
                // printed as the text "null" by Java string concatenation.
                deptHospital.setText(data.doctor.organProfessionText + "  " + data.doctor.organText);//科室医院
                // A missing title becomes an empty string, so a doctor without a title shows the
                // name followed by two trailing spaces.
                String titleName = StringUtils.isEmpty(data.doctor.proTitleText) ? "" : data.doctor.proTitleText;//职称
                nameTitle.setText(data.doctor.name + "  " + titleName); //姓名   职称
                // The checkbox reflects isCheck, which a tap flips, when a row is bound or recycled.
                if (data.isCheck) {
                    mCheckBox.setChecked(true);
                } else {
                    mCheckBox.setChecked(false);
                }
                // The id returned here is the one onItemClick below tests with view.getId(), so a
                // change to this list must be matched there.
                ArrayList<Integer> ids = new ArrayList<Integer>();
                ids.add(R.id.list_item);
                return ids;
            }

        };
        //列表的点击事件
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<DeletionDoctorListResponse.Param>() {
            @Override
            public void onItemClick(View view, int position, DeletionDoctorListResponse.Param data) {
                if (view.getId() == R.id.list_item) {
                    // The checkbox is looked up inside the clicked row, so the visible tick
                    // changes at once without rebinding the row.
                    CheckBox mCheckBox = view.findViewById(R.id.chbox);
                    // The flag is stored on the data object itself, so a recycled row shows the
                    // right state when bindDataToView runs again.
                    data.isCheck = !data.isCheck; //添加一个源数据的标志
                    if (data.isCheck) {
                        mCheckBox.setChecked(true);
                        selectedResultIds.add(data.meetClinicResultId);
                    } else {
                        mCheckBox.setChecked(false);
                        selectedResultIds.remove(data.meetClinicResultId);
                    }
                }

            }
        });
        // The layout manager, divider and adapter are set before loadDoctors is called, so the
        // response can be shown as soon as it arrives.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        loadDoctors();
    }

    //列表请求
    private void loadDoctors() {
        DeletionDoctorListRequest request = new DeletionDoctorListRequest();
        request.meetclinicId = meetclinicId;
        JsonHttpUtil.postRequest(request,
                new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable message) {
                        // The response is cast to the list type without a check; the field now
                        // points at the server's list.
                        doctors = (ArrayList<DeletionDoctorListResponse.Param>) message;
                        // A null or empty response takes the else branch, where the empty hint is
                        // shown and the confirm button is not made visible.
                        if (CollectionUtils.isNotEmpty(doctors)) {
                            adapter.setDataList(doctors);
                            adapter.notifyDataSetChanged();
                            // The confirm button is only made visible here, once there is at least
                            // one doctor to tick.
                            confirmDeleteView.setVisibility(View.VISIBLE);
                        } else {
                            mHintView.showEmpty(R.drawable.ngr_consult_icon_empty_nodoc, getResources().getString(R.string.ngr_consult_consulation_no_more_content), null);
                        }
                    }
                },
                new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int errorCode, String msg) {
                        // An empty or missing server message falls back to a fixed failure text;
                        // the list stays as it was.
                        ToastHelper.showShort(StringUtils.isEmpty(msg) ? "请求失败" : msg);
                    }
                });
    }

    /**
     * 移出会诊中的一或多个医生
     */
    private void removeDoctors() {
        RemoveDoctorListResquest resquest = new RemoveDoctorListResquest();
        resquest.meetclinic = meetclinicId;
        // The same list object the taps edit is put into the request, so the request holds the
        // selection as it stands when the user confirms.
        resquest.meetresultids = selectedResultIds;
        JsonHttpUtil.postRequest(resquest,
                new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable message) {
                        //通知会诊群更新会诊医生
                        EventBus.getDefault().post(new InformRefreshEvent());

                        ToastHelper.showShort(getResources().getString(R.string.ngr_consult_consulation_done_success));
                        // The screen closes only on success; on failure it stays open with the
                        // selection kept, so the user can confirm again.
                        finish();
                    }
                },
                new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int errorCode, String msg) {
                        // Failure leaves the selection and the list untouched and only shows the
                        // server message or the fallback text.
                        ToastHelper.showShort(StringUtils.isEmpty(msg) ? "请求失败" : msg);
                    }
                });
    }
}
