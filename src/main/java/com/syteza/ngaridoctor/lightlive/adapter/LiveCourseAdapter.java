/*
 * Adapter for a list of live courses. Each row shows a rounded cover image, the title, the speaker
 * with organization and department, the start weekday with sign-up count, a status badge and a
 * price. Rows reuse a static holder kept in the view's tag. Status and price text are built per
 * row from CourseBean fields.
 */
package com.syteza.ngaridoctor.lightlive.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.hintview.RoundedCornerTransformation;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.ViewUtils2;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.lightlive.R;
import com.syteza.ngaridoctor.lightlive.bean.CourseBean;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 直播课程Adapter
 */
public class LiveCourseAdapter extends BaseAdapterCompat {
    private List<CourseBean> courses = null;
    private Context context;


    /**
     * Takes the list first and the context second, so arguments must be passed in that order.
     */
    public LiveCourseAdapter(List<CourseBean> courses, Context context) {
        this.courses = courses;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving zero rows.
        return (courses == null) ? 0 : courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.ngr_lightlive_allliveroom, null);
            holder = new CourseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CourseViewHolder) convertView.getTag();
        }
        // The first row gets a negative top padding of 20 pixels, which pulls its content upward.
        // Every other row resets to zero, because a recycled first-row view would otherwise keep
        // the offset.
        if (position == 0) {
            holder.rootView.setPadding(0, -20, 0, 0);
        } else {
            holder.rootView.setPadding(0, 0, 0, 0);
        }
        final CourseBean bean = courses.get(position);
        // The URL joins the server base, the cover path and the raw-image suffix. A local
        // placeholder shows while loading, and corners are rounded with radius 5.
        Glide.with(context.getApplicationContext())
                .load(Config.apiUrl + bean.coursePhoto + SysImageSizeConfig.RawImage)
                .placeholder(R.drawable.ngr_lightlive_live_03)
                .transform(new RoundedCornerTransformation(context, 5))
                .into(holder.coverImage);
        holder.titleText.setText(bean.courseName);
        // Speaker name, a space, then organization and department joined with no separator between
        // them.
        holder.nameText.setText(bean.speakerName + " " + bean.organText + bean.departText);
        String date = DateUtils.getShortWeekdayName(bean.startTime);
        // Three spaces separate the weekday from the count. For example, 12 sign-ups gives the
        // weekday text, "   12" and "人".
        holder.dateText.setText(date + "   " + bean.signUpNum + "人");
        // Status 1 shows the countdown text with a clock icon. Status 2 shows "进行中" with its icon,
        // and status 3 clears both. Any other value changes nothing, so a recycled row keeps the
        // previous row's badge.
        switch (bean.courseStatus) {
            case 1:
                holder.typeText.setText(bean.countDownStr);
                holder.typeText.setCompoundDrawablesWithIntrinsicBounds(ViewUtils2.getDrawableCompat(R.drawable.ngr_lightlive_clock_02), null, null, null);
                break;
            case 2:
                holder.typeText.setText("进行中");
                holder.typeText.setCompoundDrawablesWithIntrinsicBounds(ViewUtils2.getDrawableCompat(R.drawable.ngr_lightlive_jinxingzh), null, null, null);

                break;
            case 3:
                holder.typeText.setText("");
                holder.typeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                break;
        }
        // Only an exact 0.0 shows "免费". Other prices use "#.#", which keeps at most one decimal
        // and drops a trailing zero: 19.0 gives "19元" and 19.56 gives "19.6元".
        if (bean.coursePrice == 0.0) {
            holder.priceText.setText("免费");
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            holder.priceText.setText(decimalFormat.format(bean.coursePrice) + "元");

        }

        return convertView;
    }

    /**
     * Caches the row's child views once per inflated row.
     */
    public static class CourseViewHolder {
        public View rootView;
        public ImageView coverImage;
        public TextView titleText, nameText, dateText, typeText, priceText;
        public LinearLayout layout1, layout2;

        public CourseViewHolder(View rootView) {
            this.rootView = rootView;
            this.coverImage = (ImageView) this.rootView.findViewById(R.id.imageView);
            this.titleText = (TextView) this.rootView.findViewById(R.id.tvTitle);
            this.nameText = (TextView) this.rootView.findViewById(R.id.tvName);
            this.priceText = (TextView) this.rootView.findViewById(R.id.tvPrice);
            this.layout1 = (LinearLayout) this.rootView.findViewById(R.id.linearLayout1);
            this.dateText = (TextView) this.rootView.findViewById(R.id.tvDate);
            this.typeText = (TextView) this.rootView.findViewById(R.id.tvType);
            this.layout2 = (LinearLayout) this.rootView.findViewById(R.id.linearLayout2);

        }

    }
}
