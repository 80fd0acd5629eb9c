/*
 * Binds a list of DanmuBean messages into list rows for ChatActivityForLightLive, showing each
 * sender's avatar, name, send time and text. Each row has two buttons, gagView and upwallView, and
 * each opens a confirmation dialog before it acts. Confirming on gagView runs banPatient, which
 * posts a speaking-not-allowed request and, when the server answers true, asks the activity to
 * reload its barrages. Confirming on upwallView hands the message text to the activity's
 * sendTextMessage. The adapter holds the caller's list by reference and never changes it, so new
 * content reaches the rows only through that list.
 */
package com.syteza.ngaridoctor.lightlive.adapter;

import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.android.sys.component.hintview.RoundedCornerTransformation;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.d.JsonHttpUtil.FailCallback;
import com.android.sys.component.d.JsonHttpUtil.StringCallback;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.Live_findCourseBarrageByCourseIdResponse.DanmuBean;
import com.syteza.ngaridoctor.lightlive.ChatActivityForLightLive;
import com.syteza.ngaridoctor.lightlive.R;
import com.syteza.ngaridoctor.lightlive.https.CourseMsgSercive_patientSpeakingNotAllowedRequest;

import java.util.List;

public class BarrageAdapter extends BaseAdapterCompat {
    /**
     * Shared with the caller. A null list is treated as empty by getCount.
     */
    private List<DanmuBean> barrages = null;

    /**
     * Typed as the concrete activity rather than a Context because the row actions call its
     * sendTextMessage and reloadBarrages and set its needReload flag.
     */
    private ChatActivityForLightLive activity;

    public BarrageAdapter(ChatActivityForLightLive activity, List<DanmuBean> barrages) {
        this.barrages = barrages;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return barrages == null ? 0 : barrages.size();
    }

    @Override
    public Object getItem(int position) {
        // No null or range guard here; the list view only asks for positions below getCount, which
        // is 0 when the list is null.
        return barrages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BarrageViewHolder holder = null;

        // A fresh row is inflated once and its holder is stored as the tag, so recycled rows skip
        // the findViewById lookups and reuse the holder.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.ngr_lightlive_item_live_chat, null);
            holder = new BarrageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BarrageViewHolder) convertView.getTag();
        }

        // Final so the click listeners below capture this row's message. Both listeners are
        // replaced on every bind, so a recycled row never acts on the message it showed before.
        final DanmuBean danmu = barrages.get(position);

        // The avatar URL is the API base, the sender's photo path and the patient-avatar size
        // suffix joined directly. The image is loaded through the application context and has its
        // corners rounded with a radius of 20.
        Glide.with(activity.getApplicationContext())
                .load(Config.apiUrl + danmu.photo + SysImageSizeConfig.PatientAvatar)
                .transform(new RoundedCornerTransformation(activity, 20)).into(holder.avatarView);

        holder.nameView.setText(danmu.senderName);
        holder.timeView.setText(DateUtils.formatMonthDayTime(danmu.sendTime));
        holder.contentView.setText(danmu.msgContent);

        holder.gagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button only closes the dialog, so nothing is sent unless the
                // positive button is pressed.
                new AlertDialogBuilder(activity).setNegativeButton(Html.fromHtml("<font color='#818181'>取消</font>"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The dialog is dismissed first and then the ban request starts; its
                            // outcome is reported by a toast, not by this dialog.
                            banPatient(danmu);
                        }
                    }).setMessage("确定将" + danmu.senderName + "禁言吗？").create().show();
            }
        });

        holder.upwallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialogBuilder(activity).setNegativeButton(Html.fromHtml("<font color='#818181'>取消</font>"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Resends the message text through the activity; the barrage list
                            // itself is left unchanged here.
                            activity.sendTextMessage(danmu.msgContent);
                        }
                    }).setMessage("您确定要将此条留言发送到课程直播室中吗？").create().show();
            }
        });

        return convertView;
    }

    /**
     * Builds the ban request from the message: courseId and the sender id pick the course and the
     * patient, role is fixed to doctor, and userId is speakerId turned into a string by
     * concatenation.
     */
    private void banPatient(DanmuBean danmu) {
        CourseMsgSercive_patientSpeakingNotAllowedRequest request = new CourseMsgSercive_patientSpeakingNotAllowedRequest();

        request.courseId = danmu.courseId;
        request.mpiid = danmu.senderId;
        request.role = "doctor";
        request.userId = danmu.speakerId + "";

        JsonHttpUtil.postStringRequest(request,
            new StringCallback() {
                @Override
                public void onResult(String response) {
                    // Boolean.parseBoolean is true only for the text true in any letter case. A
                    // body such as 1 or null therefore counts as failure, and nothing is shown.
                    boolean result = Boolean.parseBoolean(response);
                    if (result) {
                        ChatActivityForLightLive activity = BarrageAdapter.this.activity;

                        // On success the activity reloads its barrages and is then flagged through
                        // needReload.
                        activity.reloadBarrages();
                        activity.needReload = true;

                        ToastHelper.show("操作成功", Toast.LENGTH_SHORT);
                    }
                }
            }, new FailCallback() {
                @Override
                public void onFail(int errorId, String errorMsg) {
                    // Falls back to a generic failure text when the server sends no message.
                    ToastHelper.show(errorMsg != null ? errorMsg : "操作失败", Toast.LENGTH_SHORT);
                }
            });
    }

    /**
     * Holds one row's child views, found once when the row is inflated.
     */
    public static class BarrageViewHolder {
        public View rootView;
        public ImageView avatarView;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public TextView gagView;
        public TextView upwallView;

        public BarrageViewHolder(View root) {
            rootView = root;

            avatarView = (ImageView) root.findViewById(R.id.ivPatient);
            nameView = (TextView) root.findViewById(R.id.tvPatientName);
            timeView = (TextView) root.findViewById(R.id.tvDate);
            contentView = (TextView) root.findViewById(R.id.tvContent);
            gagView = (TextView) root.findViewById(R.id.btnGag);
            upwallView = (TextView) root.findViewById(R.id.btnUpwall);
        }
    }
}
