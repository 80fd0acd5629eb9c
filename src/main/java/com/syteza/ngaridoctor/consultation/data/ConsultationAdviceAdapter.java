/*
 * Binds each consultation advice row: doctor details, the advice or cause text, report photos, the
 * dianzan counter with its status icon, and a per-row menu for the consulting user. bindDataToView
 * reads a FindReportByListResponse.Param1 from the list. It fills the row's views and attaches
 * click handlers. Those handlers open the doctor page or the photo pager, navigate by ARouter, or
 * send a FeedbackBatchAddRequest whose replies go to the two shared callback fields. The context
 * passed in must be a ConsultationAdviceActivity, which is also a SysFragmentActivity, because
 * click handlers and row setup cast it to both.
 */
package com.syteza.ngaridoctor.consultation.data;

import com.syteza.ngaridoctor.consult.R;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.spinner.SpinnerItemAdapter;
import com.android.sys.component.spinner.SpinnerPopup;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FeedbackBatchAddRequest;
import com.syteza.ngaridoctor.consultation.ConsultationAdviceActivity;
import com.syteza.ngaridoctor.consultation.ConsultationPhotoPageActivity;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.http.response_legency.FindReportByListResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener;
import eh.entity.base.PatientFeedback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConsultationAdviceAdapter<T> extends BaseRecyclerViewAdapter<T> {

    private Context context;

    private Resources resources;
    /**
     * Two popup menu entries built once in the constructor and shared by every row's SpinnerPopup;
     * their list order must match the switch indexes 0 and 1 in bindDataToView.
     */
    private List<SpinnerPopup.Item> menuItems;

    public ConsultationAdviceAdapter(Context c, List<T> list, int item) {
        super(list, item);
        this.context = c;
        resources = AppBootstrap.getResources2();
        menuItems = new ArrayList<>();
        SpinnerPopup.Item spinnerItem = new SpinnerPopup.Item();
        spinnerItem.icon = this.context.getResources().getDrawable(R.drawable.ngr_consult_yuyuebai);
        spinnerItem.text = this.context.getText(R.string.ngr_consult_consultation_yuyuemenzhen).toString();
        menuItems.add(spinnerItem);
        spinnerItem = new SpinnerPopup.Item();
        spinnerItem.icon = this.context.getResources().getDrawable(R.drawable.ngr_consult_zhuangzhenbai);
        spinnerItem.text = this.context.getText(R.string.ngr_consult_consultation_shenqingzhuangzhen).toString();
        menuItems.add(spinnerItem);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, T i) {
        final ImageView avatar = (ImageView) holder.getView(R.id.photo);
        RelativeLayout doctorLayout = (RelativeLayout) holder.getView(R.id.doctor_layout);
        final TextView txtName = (TextView) holder.getView(R.id.name);
        final TextView title = (TextView) holder.getView(R.id.title);
        final TextView txtDep = (TextView) holder.getView(R.id.dep);
        final TextView txtTime = (TextView) holder.getView(R.id.time);
        final TextView txtAdvice = (TextView) holder.getView(R.id.advice);
        final TextView txtHospital = (TextView) holder.getView(R.id.hospital);
        final TextView dianzan = (TextView) holder.getView(R.id.dianzan);
        final ImageView status = (ImageView) holder.getView(R.id.status);
        final ImageView spinner = (ImageView) holder.getView(R.id.operation_spinner);
        GridView photos = (GridView) holder.getView(R.id.gv_photos);
        // Every list element is cast to Param1 regardless of T, so the list must hold only that
        // type or this throws ClassCastException.
        FindReportByListResponse.Param1 item = (FindReportByListResponse.Param1) i;
        // 有报告图片时显示图片
        if (!StringUtils.isEmpty(item.meetClinicResult.reportImgs)) {
            showPhotos(photos, item.meetClinicResult.reportImgs);
        } else {
            photos.setVisibility(View.GONE);
        }
        doctorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoctorUtils.startDoctorInfo((Activity) context, item.doctor.getDoctorId());
            }
        });

        txtName.setText(item.doctor.getName());
        txtDep.setText(item.doctor.organProfessionText);
        txtHospital.setText(item.doctor.getOrganText());
        title.setText(item.doctor.getProTitleText());
        // A time string of at least 16 characters, the length of a full "yyyy-MM-dd hh:mm" value,
        // goes through relative formatting. A shorter non-empty string is shown unchanged. An
        // empty time leaves whatever text the recycled view already had.
        String time = item.meetClinicResult.getShowTime();
        if (!StringUtils.isEmpty(time)) {
            if (time.length() >= 16) {
                txtTime.setText(DateUtils.formatRelativeTime(item.meetClinicResult.getShowTime(), "yyyy-MM-dd hh:mm"));
            } else {
                txtTime.setText(item.meetClinicResult.getShowTime());
            }
        }

        // For exeStatus 8, 17 or 18 the row shows the cause instead of the meeting report. The
        // same three values select the ngr_consult_yijujue icon further down.
        if (item.meetClinicResult.getExeStatus() == 8 || item.meetClinicResult.getExeStatus() == 17 || item.meetClinicResult.getExeStatus() == 18) {
            txtAdvice.setText(item.meetClinicResult.getCause());
        } else {
            txtAdvice.setText(item.meetClinicResult.getMeetReport());
        }
        // The advice view is hidden only when both cause and report are empty, checked
        // independently of which one was chosen above.
        if (StringUtils.isEmpty(item.meetClinicResult.getCause()) && StringUtils.isEmpty(item.meetClinicResult.getMeetReport())) {
            txtAdvice.setVisibility(View.GONE);
        } else {
            txtAdvice.setVisibility(View.VISIBLE);
        }

        dianzan.setText(String.valueOf(item.meetClinicResult.getFeedBackNum()));

        //判断是不是医生自己，自己不显示赞
        if (item.doctor.getDoctorId() == Integer.parseInt(AppSession.getInstance().doctorId)) {
            status.setVisibility(View.GONE);
        } else {
            status.setVisibility(View.VISIBLE);
        }

        // 判断当前用户是不是咨询者
        if (((ConsultationAdviceActivity) context).isApply) {
            spinner.setVisibility(View.VISIBLE);
            final SpinnerPopup popup = new SpinnerPopup(context);
            popup.setItems(menuItems, 0);
            popup.setOnItemSelectListener(new SpinnerItemAdapter.OnItemSelectListener() {
                @Override
                public void onItemSelected(int index) {
                    switch (index) {
                        // 会诊预约挂号
                        case 0:
                            // When getHaveAppoint() is 0, a non-cancelable dialog is shown and
                            // navigation is skipped by returning early.
                            if (item.doctor.getHaveAppoint() == 0) {
                                ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
                                builder.setMessage(R.string.ngr_consult_consultation_wukeyuyuehao);
                                builder.setCancelable(false)
                                        .setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                                return;
                            }
                            ARouter.getInstance().build("/select/appointsource").
                                    withSerializable("patient", ((ConsultationAdviceActivity) context).patient)
                                    .withSerializable("KEY_DATA_SERIALIZABLE", item.doctor).withSerializable("KEY_DATA_INTEGER", Integer.valueOf(2))
                                    .navigation(context);
                            break;
                        // 申请转诊
                        case 1:
                            // clearTopClassName passes this activity's class name to the transfer
                            // flow along with the patient and doctor.
                            ARouter.getInstance().build("/transfer/choosetransferdate").
                                    withSerializable("patient", ((ConsultationAdviceActivity) context).patient)
                                    .withSerializable("doctor", item.doctor)
                                    .withString("clearTopClassName", ConsultationAdviceActivity.class.getName())
                                    .navigation(context);
                            break;
                        default:
                            break;
                    }
                }
            });
            spinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The width is set just before each showing and uses the application context's
                    // resources rather than the adapter's context.
                    popup.setWidth(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_320));
                    popup.showAsDropDown(spinner);
                }
            });
        } else {
            spinner.setVisibility(View.GONE);
        }

        // Clearing the listener and re-enabling the icon first undoes what an earlier bind or
        // click did on a recycled row. Without this, a row that does not take the exeStatus 2
        // branch could still send feedback for another item.
        status.setOnClickListener(null);
        status.setEnabled(true);
        // For exeStatus 2 the icon becomes clickable only when getFeedBack() is false. 8, 17 and
        // 18 hide the counter. Any other status hides the icon but keeps the counter visible.
        if (item.meetClinicResult.getExeStatus() == 2) {
            dianzan.setVisibility(View.VISIBLE);
            if (!item.meetClinicResult.getFeedBack()) {
                status.setImageResource(R.drawable.ngr_consult_zanyige);
                status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The counter text is parsed back to an int and incremented, e.g. "4"
                        // becomes "5", and the icon switches at once, before the server replies.
                        // The failure callback only shows a toast and does not restore them.
                        dianzan.setText(String.valueOf(Integer.parseInt(dianzan.getText().toString()) + 1));
                        status.setImageResource(R.drawable.ngr_consult_yizan);
                        // Builds a single PatientFeedback tied to this doctor, the activity's
                        // patient and the meeting id, sent in a one-element batch.
                        List<PatientFeedback> patientfeedbacks = new ArrayList<>();
                        PatientFeedback feedback = new PatientFeedback();
                        feedback.setDoctorId(item.doctor.getDoctorId());
                        feedback.setMpiid(((ConsultationAdviceActivity) context).patient.getMpiId());
                        feedback.setTech(100.00);
                        feedback.setEvaText("good");
                        feedback.setService(100.00);
                        feedback.setServiceId(item.meetClinicResult.getMeetClinicId() + "");
                        feedback.setServiceType("2");
                        feedback.setUserId(AppSession.getInstance().getLoginUser().getBody().getId());
                        feedback.setUserType("doctor");
                        patientfeedbacks.add(feedback);
                        FeedbackBatchAddRequest request = new FeedbackBatchAddRequest((SysFragmentActivity) context, patientfeedbacks);
                        //设置成功回调
                        request.setSuccessListener(successCallback);
                        //设置失败的回调
                        request.setFailureListener(failureCallback);
                        request.sendRequest();

                        // Disabling the icon after sending blocks a second request from repeated
                        // taps until the row is bound again.
                        status.setEnabled(false);
                    }
                });
            } else {
                status.setImageResource(R.drawable.ngr_consult_yizan);
            }
        } else if (item.meetClinicResult.getExeStatus() == 8 || item.meetClinicResult.getExeStatus() == 17 || item.meetClinicResult.getExeStatus() == 18
                ) {
            dianzan.setVisibility(View.GONE);
            status.setImageResource(R.drawable.ngr_consult_yijujue);
        } else {
            dianzan.setVisibility(View.VISIBLE);
            status.setVisibility(View.GONE);
        }
        DoctorUtils.displayAvatar(item.doctor, avatar);
        // Returns null; no clickable view ids are reported back to the base adapter.
        return null;
    }

    /**
     * Turns the comma list into full URLs by prefixing Config.apiUrl, e.g. "a.jpg,b.jpg" gives two
     * entries apiUrl+"a.jpg" and apiUrl+"b.jpg". It then installs a fresh BaseAdapter over them on
     * each call.
     */
    private void showPhotos(GridView grid, String attachment) {
        grid.setVisibility(View.VISIBLE);
        final ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> photoEvents = new ArrayList<>();
        String[] str = attachment.split(",");
        for (String photo : str) {
            photoEvents.add(new ConsultAdviceReplyAdapter.PhotoReplyEvent(Config.apiUrl + photo, false));
        }
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return photoEvents.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                PhotoHolder holder;
                // The cell view is the ImageView itself, sized to a square of space_135 pixels.
                // Its holder is stored as its tag so a recycled convertView can be reused without
                // being rebuilt.
                if (convertView == null) {
                    holder = new PhotoHolder();
                    holder.image = new ImageView(context);
                    holder.image.setLayoutParams(new AbsListView.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.space_135),
                            context.getResources().getDimensionPixelSize(R.dimen.space_135)));
                    holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.image.setTag(holder);
                } else {
                    holder = (PhotoHolder) convertView.getTag();
                }
                Glide.with(context).load(photoEvents.get(position).photoPath)
                        .placeholder(R.drawable.loading_wave_1)//图片加载出来前，显示的图片
                        .into(holder.image);
                // BGAOnNoDoubleClickListener filters rapid repeat taps. The pager opens on the
                // tapped position with the whole photo list.
                holder.image.setOnClickListener(new BGAOnNoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        ConsultationPhotoPageActivity.start(context, photoEvents, position, false);
                    }
                });
                return holder.image;
            }

            class PhotoHolder {
                ImageView image;
            }
        });
    }

    /**
     * 失败回调
     */
    private ResponseHandler.FailureListener failureCallback = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int errorCode, String errorMessage) {
            ToastHelper.showResourceInContext(context, R.string.ngr_consult_consultation_operation_failed,
                    Config.shortTimeout);
        }
    };

    /**
     * 成功回调
     */
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> response) {
            // Code 200 needs no action because the row was already updated when tapped.
            if (response.result.indexOf("\"code\":200") != -1) {

            } else if (response.result.indexOf("\"code\":609") != -1) {
                // For code 609 the server's message is shown. If parsing fails, baseResponseMsg
                // stays null and no toast appears.
                BaseResponseMsg baseResponseMsg = null;
                ObjectMapper mapper = Config.jsonMapper;
                try {
                    baseResponseMsg = mapper.readValue(response.result, BaseResponseMsg.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (baseResponseMsg != null) {
                    ToastHelper.showInContext(context, baseResponseMsg.getMsg(), Config.shortTimeout);
                }
            } else {
                ToastHelper.showResourceInContext(context, R.string.ngr_consult_consultation_operation_failed,
                        Config.shortTimeout);
            }
        }
    };

}
