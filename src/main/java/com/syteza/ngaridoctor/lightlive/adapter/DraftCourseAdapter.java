/*
 * Binds draft courses into list rows that show a cover image, a title and a relative last-modified
 * time, plus edit and delete icons. Edit opens NewOrEditCourseActivity with the course id and
 * false. Delete goes through deleteDraft, which asks for confirmation and then posts a delete
 * request. After a successful delete the adapter leaves its own list alone and posts EventBus
 * events so the owning screens reload. When the deleted draft was the only one, it also finishes
 * DraftActivity and tells MyLiveRoomActivity to refresh.
 */
package com.syteza.ngaridoctor.lightlive.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.d.JsonHttpUtil.FailCallback;
import com.android.sys.component.d.JsonHttpUtil.SuccessCallback;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.lightlive.DraftActivity;
import com.syteza.ngaridoctor.lightlive.MyLiveRoomActivity;
import com.syteza.ngaridoctor.lightlive.NewOrEditCourseActivity;
import com.syteza.ngaridoctor.lightlive.R;
import com.syteza.ngaridoctor.lightlive.bean.CourseBean;
import com.syteza.ngaridoctor.lightlive.https.DoctorLiveCourseService_deleteCourseByCourseIdRequest;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.List;

public class DraftCourseAdapter extends BaseAdapterCompat {
    /**
     * Shared with the caller. getCount treats null as empty.
     */
    private List<CourseBean> courseList = null;

    private Activity activity;

    public DraftCourseAdapter(List<CourseBean> courseList, Activity activity) {
        this.courseList = courseList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return courseList == null ? 0 : courseList.size();
    }

    @Override
    public Object getItem(int position) {
        return courseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DraftViewHolder holder = null;

        if (convertView == null) {
            // The row view is inflated and its children are looked up only once. The holder kept
            // in the tag serves every later reuse.
            convertView = View.inflate(activity, R.layout.ngr_lightlive_item_draft, null);
            holder = new DraftViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DraftViewHolder) convertView.getTag();
        }

        final CourseBean course = courseList.get(position);
        // An empty course name shows placeholder text instead of a blank title.
        if (StringUtils.isEmpty(course.courseName)) {
            holder.titleView.setText("未填写课程名称");
        }
        else {
            holder.titleView.setText(course.courseName);
        }
        // lastModify is formatted relative to the current time, with yyyy-MM-dd HH:mm as the given
        // pattern.
        holder.dateView.setText(DateUtils.formatRelativeTime(course.lastModify, "yyyy-MM-dd HH:mm"));

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list at click time through position rather than using the captured
                // course, so the action follows whatever item sits at that position when the icon
                // is tapped.
                deleteDraft(courseList.get(position));
            }
        });

        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewOrEditCourseActivity.start(activity, courseList.get(position).courseId,
                        false);
            }
        });

        // The cover URL is the API base, coursePhoto and the image size suffix joined directly.
        // The placeholder drawable shows while the image loads.
        Glide.with(activity.getApplicationContext())
                .load(Config.apiUrl + course.coursePhoto + SysImageSizeConfig.Image)
                .placeholder(R.drawable.ngr_lightlive_live_03)
                .into(holder.coverView);

        return convertView;
    }

    /**
     * Holds one row's child views, found once when the row is inflated.
     */
    public static class DraftViewHolder {
        public View rootView;
        public ImageView coverView;
        public TextView titleView;
        public TextView dateView;
        public ImageView editView;
        public ImageView deleteView;

        public DraftViewHolder(View root) {
            rootView = root;

            coverView = (ImageView) root.findViewById(R.id.imageView);
            titleView = (TextView) root.findViewById(R.id.tvTitle);
            dateView = (TextView) root.findViewById(R.id.tvDate);
            editView = (ImageView) root.findViewById(R.id.ivBianji);
            deleteView = (ImageView) root.findViewById(R.id.ivDelete);
        }
    }

    /**
     * Shows a confirmation dialog. Only the positive button sends the delete; the negative button
     * just closes the dialog.
     */
    private void deleteDraft(final CourseBean course) {
        new AlertDialogBuilder(activity).setNegativeButton(Html.fromHtml("<font color='#818181'>取消</font>"),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton(Html.fromHtml("<font color='#323232'>确定</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    DoctorLiveCourseService_deleteCourseByCourseIdRequest request = new DoctorLiveCourseService_deleteCourseByCourseIdRequest();
                    // AppSession.doctorId must hold a decimal integer. Otherwise Integer.parseInt
                    // throws NumberFormatException before any request is sent.
                    request.doctorId = Integer.parseInt(AppSession.doctorId);
                    request.courseId = course.courseId;

                    JsonHttpUtil.postRequest(request, new SuccessCallback() {
                        @Override
                        public void onSuccess(Serializable response) {
                            ToastHelper.show("删除成功", Toast.LENGTH_SHORT);

                            // getCount still includes the draft just deleted, because the list is
                            // refreshed only through the event below. A count of 1 therefore means
                            // no drafts remain, so the draft screen is closed and the live room is
                            // told to refresh. With 3 drafts, only the draft refresh event is
                            // posted.
                            if (getCount() == 1) {
                                ActivityStack.finishInstances(DraftActivity.class);
                                EventBus.getDefault().post(new MyLiveRoomActivity.RefreshEvent());
                            }
                            // Posted in every success case, including after the draft screen has
                            // been finished.
                            EventBus.getDefault().post(new DraftActivity.DraftRefreshEvent());
                        }
                    }, new FailCallback() {
                        @Override
                        public void onFail(int errorId, String errorMsg) {
                            // Only error 609 shows the server's message in a dialog. Any other
                            // failure ends with no feedback.
                            if (errorId == 609) {
                                ConfirmDialog.showMessage(activity, errorMsg, null);
                            }
                        }
                    });
                }
            }).setMessage("您确定要删除该草稿吗?").create().show();
    }
}
