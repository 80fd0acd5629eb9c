/*
 * Binds the doctor's courses into list rows that show cover, title, start date, sign-up count and
 * price, with one action icon whose meaning depends on the course. A course with canDeleteFlag set
 * and courseStatus 1 gets a delete icon. Tapping it first asks the server whether the course can
 * be deleted, and only on success opens deleteCourse's confirmation dialog, which then posts the
 * delete request. A course that is not deletable but has sign-ups gets an icon that opens
 * MemberListActivity, and any other course hides the icon. Results go out as EventBus refresh
 * events, and the adapter never changes its own list.
 */
package com.syteza.ngaridoctor.lightlive.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.d.JsonHttpUtil.FailCallback;
import com.android.sys.component.d.JsonHttpUtil.SuccessCallback;
import com.android.sys.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.lightlive.MemberListActivity;
import com.syteza.ngaridoctor.lightlive.MyLineLiveActivity;
import com.syteza.ngaridoctor.lightlive.MyLiveRoomActivity;
import com.syteza.ngaridoctor.lightlive.R;
import com.syteza.ngaridoctor.lightlive.bean.CourseBean;
import com.syteza.ngaridoctor.lightlive.https.DoctorLiveCourseService_confirmCourseCanDeleteRequest;
import com.syteza.ngaridoctor.lightlive.https.DoctorLiveCourseService_deleteCourseByCourseIdRequest;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class MyLineCourseAdapter extends BaseAdapterCompat {

    /**
     * Shared with the caller. A null list counts as zero rows.
     */
    private List<CourseBean> courseList = null;

    private Activity activity;

    public MyLineCourseAdapter(List<CourseBean> courseList, Activity activity) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        MyLineCourseViewHolder holder = null;

        // The row view is inflated and its children are looked up only once. Later binds reuse the
        // holder stored in the tag.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.ngr_lightlive_item_mylineroom, null);
            holder = new MyLineCourseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyLineCourseViewHolder) convertView.getTag();
        }

        // Final so the click listeners below capture this row's course.
        final CourseBean course = courseList.get(position);
        holder.titleView.setText(course.courseName);
        holder.dateView.setText(DateUtils.formatMonthDayDash(course.startTime));
        holder.countView.setText("报名人数: " + course.signUpNum);
        // Each branch below sets the icon's visibility explicitly, because a recycled row may
        // arrive with the icon hidden or shown for its previous course.
        if (course.canDeleteFlag && course.courseStatus == 1) {
            holder.deleteView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ngr_lightlive_lajitong));
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A loading dialog covers the server check, and both callbacks dismiss it
                    // before showing anything else.
                    LoadingDialog.show(activity);
                    DoctorLiveCourseService_confirmCourseCanDeleteRequest request = new DoctorLiveCourseService_confirmCourseCanDeleteRequest();
                    request.doctorId = Integer.parseInt(AppSession.doctorId);
                    request.courseId = course.courseId;
                    JsonHttpUtil.postRequest(request, new SuccessCallback() {
                        @Override
                        public void onSuccess(Serializable response) {
                            LoadingDialog.dismiss();
                            // The check passed, so the user now confirms the actual delete of the
                            // course captured for this row.
                            deleteCourse(course);
                        }
                    }, new FailCallback() {
                        @Override
                        public void onFail(int errorId, String errorMsg) {
                            LoadingDialog.dismiss();
                            // Error 609 shows the server's message, and clicking that dialog's
                            // button posts a refresh event to MyLiveRoomActivity. Any other error
                            // only removes the loading dialog.
                            if (errorId == 609) {
                                ConfirmDialog.showMessage(activity, errorMsg, new DialogClickListener() {
                                    @Override
                                    public void onClick() {
                                        EventBus.getDefault().post(new MyLiveRoomActivity.RefreshEvent());
                                    }
                                });
                            }
                        }
                    });

                }
            });
        } else if (course.signUpNum > 0) {
            // For a course that is not deletable but has at least one sign-up, the same ImageView
            // shows a different drawable and opens the member list for this course.
            holder.deleteView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ngr_lightlive_chakan));
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转成员列表页
                    MemberListActivity.start(activity, course.courseId);
                }
            });
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            // Covers every remaining case, such as a course without the delete flag and with zero
            // sign-ups, so the icon is hidden.
            holder.deleteView.setVisibility(View.GONE);
        }

        // The cover URL is the API base, coursePhoto and the image size suffix joined directly,
        // with a placeholder drawable shown while the image loads.
        Glide.with(activity.getApplicationContext())
                .load(Config.apiUrl + course.coursePhoto + SysImageSizeConfig.Image).placeholder(R.drawable.ngr_lightlive_live_03)
                .into(holder.coverView);

        // This is an exact comparison with 0.0, so only a price of exactly zero shows the free
        // label.
        if (course.coursePrice == 0.0) {
            holder.priceView.setText("免费");
        } else {
            // DecimalFormat with #.# keeps at most one fractional digit, drops a trailing zero and
            // rounds half-even. For example, 12.5 shows as 12.5, 12.0 as 12 and 9.99 as 10, each
            // followed by the 元 suffix.
            holder.priceView.setText(new DecimalFormat("#.#").format(course.coursePrice) + "元");
        }

        return convertView;
    }

    /**
     * Holds one row's child views. deleteView carries both the delete action and the member-list
     * action, depending on the course.
     */
    public static class MyLineCourseViewHolder {
        public View rootView;
        public ImageView coverView;
        public TextView titleView;
        public TextView dateView;
        public TextView countView;
        public TextView hintView;
        public TextView priceView;
        public ImageView deleteView;
        public MyLineCourseViewHolder(View root) {
            rootView = root;

            coverView = (ImageView) root.findViewById(R.id.imageView);
            titleView = (TextView) root.findViewById(R.id.tvTitle);
            dateView = (TextView) root.findViewById(R.id.tvDate);
            countView = (TextView) root.findViewById(R.id.tvCount);
            hintView = (TextView) root.findViewById(R.id.tvHint);
            priceView = (TextView) root.findViewById(R.id.tvPrice);
            deleteView = (ImageView) root.findViewById(R.id.ivDelete);
        }
    }

    /**
     * Second step after the server check: a confirmation dialog whose positive button posts the
     * delete request.
     */
    private void deleteCourse(final CourseBean course) {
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

                    DoctorLiveCourseService_deleteCourseByCourseIdRequest request = new DoctorLiveCourseService_deleteCourseByCourseIdRequest();
                    // AppSession.doctorId must hold a decimal integer. Otherwise Integer.parseInt
                    // throws NumberFormatException and no request is sent.
                    request.doctorId = Integer.parseInt(AppSession.doctorId);
                    request.courseId = course.courseId;

                    JsonHttpUtil.postRequest(request, new SuccessCallback() {
                        @Override
                        public void onSuccess(Serializable response) {
                            // Success leaves courseList untouched, and this event is the only
                            // follow-up, so the row goes away only when the event's receiver
                            // reloads the list.
                            EventBus.getDefault().post(new MyLineLiveActivity.RefreshEvent());
                        }
                    }, new FailCallback() {
                        @Override
                        public void onFail(int errorId, String errorMsg) {
                            // As in the delete check, only error 609 is shown, here with no action
                            // when its dialog closes.
                            if (errorId == 609) {
                                ConfirmDialog.showMessage(activity, errorMsg, null);
                            }
                        }
                    });
                }
            }).setMessage("您确定要删除课程吗?").create().show();
    }
}
