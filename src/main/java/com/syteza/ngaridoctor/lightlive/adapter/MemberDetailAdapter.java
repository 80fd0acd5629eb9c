/*
 * Shows a member's LiveCoursePropsListBean entries as name/value rows, reusing each row's two text
 * views through a MemberDetailHolder kept as the view tag. getView inflates only when no view is
 * recycled, then always rebinds both texts. Values appear as given, except the gender entry, whose
 * code is turned into a label.
 */
package com.syteza.ngaridoctor.lightlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syteza.ngaridoctor.lightlive.R;
import com.syteza.ngaridoctor.lightlive.bean.MemberBean.LiveCoursePropsListBean;

import java.util.ArrayList;
import java.util.List;

public class MemberDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<LiveCoursePropsListBean> items = new ArrayList<>();

    protected class MemberDetailHolder {
        private TextView name;
        private TextView value;

        public MemberDetailHolder(View view) {
            name = (TextView) view.findViewById(R.id.propName);
            value = (TextView) view.findViewById(R.id.propValue);
        }
    }

    public MemberDetailAdapter(Context context, List<LiveCoursePropsListBean> members) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The caller's list replaces the initial empty one. getCount and getBean read it directly,
        // so it must be non-null.
        this.items = members;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    public LiveCoursePropsListBean getBean(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply row positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ngr_lightlive_memberinfo_detail, null);
            convertView.setTag(new MemberDetailHolder(convertView));
        }
        bindDetail(getBean(position), (MemberDetailHolder) convertView.getTag());
        return convertView;
    }

    private void bindDetail(LiveCoursePropsListBean memberDetailItem, MemberDetailHolder holder) {
        holder.name.setText(memberDetailItem.propName);
        // Matches the prop name 性别 (gender). With the constant first, a null propName falls
        // through to the plain branch instead of throwing.
        if ("性别".equals(memberDetailItem.propName)) {
            // Only a value of "1" shows 男 (male); any other value, null included, shows 女
            // (female).
            holder.value.setText("1".equals(memberDetailItem.propValue) ? "男" : "女");
        } else {
            holder.value.setText(memberDetailItem.propValue);
        }

    }
}
