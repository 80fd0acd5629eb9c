/*
 * Binds a list of CourseBean objects to course rows: title, start date, sign-up count, cover image
 * and price, plus hint text, icon, background and delete-button visibility chosen from
 * courseStatus. Rows reuse their views through a CourseHolder kept as the view tag. Deleting takes
 * two server round trips. Tapping delete posts a confirmCourseCanDelete request, and only its
 * success opens the dialog in deleteCourse, whose confirm posts the delete request. The adapter
 * never removes the item from courses itself; it only posts MyLiveRoomActivity.RefreshEvent on the
 * default EventBus.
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
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.ViewUtils2;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.lightlive.MyLiveRoomActivity;
import com.syteza.ngaridoctor.lightlive.R;
import com.syteza.ngaridoctor.lightlive.bean.CourseBean;
import com.syteza.ngaridoctor.lightlive.https.DoctorLiveCourseService_confirmCourseCanDeleteRequest;
import com.syteza.ngaridoctor.lightlive.https.DoctorLiveCourseService_deleteCourseByCourseIdRequest;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class CourseAdapter extends BaseAdapterCompat {

    /**
     * Held by reference. getCount reports a null list as zero rows, but getItem and getView index
     * it directly.
     */
    private List<CourseBean> courses = null;
    private Activity activity;

    public CourseAdapter(List<CourseBean> courses, Activity activity) {
        this.courses = courses;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Captured as final so the delete listeners created below act on this row's course even
        // after the row view is recycled for another position.
        final CourseBean course = courses.get(position);
        CourseHolder holder;

        // A row is inflated only when there is no view to recycle. Otherwise the saved holder is
        // reused, which is why every status branch resets each status-dependent view.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.ngr_lightlive_item_myliveroom, null);
            holder = new CourseHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();

        }
        holder.title.setText(course.courseName);

        holder.date.setText(DateUtils.formatMonthDayDash(course.startTime));
        holder.count.setText("报名人数: " + course.signUpNum);

        // Each of the three handled statuses sets the hint text, its left icon, the background and
        // delete visibility. Any other value runs no branch, so those views keep what a recycled
        // row last showed.
        switch (course.courseStatus) {
            case 1:
                // 未开始
                holder.hint.setText(course.countDownStr);
                holder.hint.setCompoundDrawablesWithIntrinsicBounds(ViewUtils2.getDrawableCompat(R.drawable.ngr_lightlive_clock_02), null, null, null);
                holder.rootView.setBackgroundColor(activity.getResources().getColor(R.color.white));
                // The delete button is shown and given a listener only for a not-started course
                // whose canDeleteFlag is set.
                if (course.canDeleteFlag) {
                    holder.deleteButton.setVisibility(View.VISIBLE);

                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoadingDialog.show(activity);
                            DoctorLiveCourseService_confirmCourseCanDeleteRequest request = new DoctorLiveCourseService_confirmCourseCanDeleteRequest();
                            // AppSession keeps doctorId as a string, so it is parsed to an int for
                            // each request.
                            request.doctorId = Integer.parseInt(AppSession.doctorId);
                            request.courseId = course.courseId;
                            JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                                @Override
                                public void onSuccess(Serializable response) {
                                    LoadingDialog.dismiss();
                                    // A successful check deletes nothing; it only opens the
                                    // confirmation dialog.
                                    deleteCourse(course);
                                }
                            }, new JsonHttpUtil.FailCallback() {
                                @Override
                                public void onFail(int code, String message) {
                                    LoadingDialog.dismiss();
                                    // Only failure code 609 shows the server message; other
                                    // failures just close the loading dialog. Confirming that
                                    // alert posts a RefreshEvent.
                                    if(code == 609){
                                        ConfirmDialog.showAlert(activity, message, new DialogClickListener() {

                                            @Override
                                            public void onConfirm() {
                                                EventBus.getDefault().post(new MyLiveRoomActivity.RefreshEvent());
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }

                break;
            case 2:
                // 进行中
                holder.hint.setText("进行中");
                holder.hint.setCompoundDrawablesWithIntrinsicBounds(ViewUtils2.getDrawableCompat(R.drawable.ngr_lightlive_jinxingzh), null, null, null);
                holder.rootView.setBackgroundColor(activity.getResources().getColor(R.color.white));
                holder.deleteButton.setVisibility(View.GONE);

                break;
            case 3:
                // 已结束
                holder.hint.setText("");
                holder.hint.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.rootView.setBackgroundColor(activity.getResources().getColor(R.color.contentBackLight));
                holder.deleteButton.setVisibility(View.GONE);
                break;
        }


        // Glide gets the application context, so the load is not bound to the activity. The URL
        // joins the image base, the photo path and the size suffix in that order.
        Glide.with(activity.getApplicationContext())
                .load(Config.imageUrl + course.coursePhoto + SysImageSizeConfig.Image)
                .placeholder(R.drawable.ngr_lightlive_live_03)
                .into(holder.image);

        // A price of 0 shows 免费 (free). Otherwise the #.# pattern keeps at most one decimal and
        // drops a trailing zero, so 19.9 shows 19.9元 and 20.0 shows 20元.
        if (course.coursePrice == 0) {
            holder.price.setText("免费");
        } else {
            DecimalFormat df = new DecimalFormat("#.#");
            holder.price.setText(df.format(course.coursePrice) + "元");
        }

        return convertView;
    }

    /**
     * Holds the child views found once at inflation, so getView skips repeated findViewById calls.
     */
    public static class CourseHolder {
        public ImageView image;
        public TextView title;
        public TextView date;
        public TextView count;
        public TextView hint;
        public TextView price;
        public TextView deleteButton;
        public View rootView;

        public CourseHolder(View view) {
            rootView = view;
            image = (ImageView) view.findViewById(R.id.imageView);
            title = (TextView) view.findViewById(R.id.tvTitle);
            date = (TextView) view.findViewById(R.id.tvDate);
            count = (TextView) view.findViewById(R.id.tvCount);
            hint = (TextView) view.findViewById(R.id.tvHint);
            price = (TextView) view.findViewById(R.id.tvPrice);
            deleteButton = (TextView) view.findViewById(R.id.ivDelete);
        }
    }

    /**
     * Shows a cancel/confirm dialog. Cancel only closes it; confirm closes it and posts the delete
     * request for the captured course.
     */
    private void deleteCourse(final CourseBean course) {
        new ConfirmDialog.AlertDialogBuilder(activity)
                .setNegativeButton(Html.fromHtml("<font color='#818181'>取消</font>"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DoctorLiveCourseService_deleteCourseByCourseIdRequest request = new DoctorLiveCourseService_deleteCourseByCourseIdRequest();
                request.doctorId = Integer.parseInt(AppSession.doctorId);
                request.courseId = course.courseId;
                JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable response) {
                        EventBus.getDefault().post(new MyLiveRoomActivity.RefreshEvent());
                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int code, String message) {
                        // As in the pre-check, only code 609 shows the server message. Here the
                        // alert has no listener, so closing it does nothing more.
                        if (code == 609) {
                            ConfirmDialog.showAlert(activity, message, null);
                        }
                    }
                });
            }
        }).setMessage("您确定要删除课程吗?")
                .create().show();
    }
}
