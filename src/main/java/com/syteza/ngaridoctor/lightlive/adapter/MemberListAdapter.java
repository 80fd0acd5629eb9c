/*
 * Displays MemberBean entries as rows of name, mobile number and sign-up date, reusing each row's
 * text views through a MemberListHolder kept as the view tag. getView inflates a row only when no
 * recycled view is passed. It then always rebinds all three fields, so nothing from a previous row
 * survives.
 */
package com.syteza.ngaridoctor.lightlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.lightlive.R;
import com.syteza.ngaridoctor.lightlive.bean.MemberBean;

import java.util.ArrayList;

public class MemberListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<MemberBean> members;

    protected class MemberListHolder {
        private TextView name;
        private TextView mobile;
        private TextView date;

        public MemberListHolder(View view) {
            name = (TextView) view.findViewById(R.id.tvName);
            mobile = (TextView) view.findViewById(R.id.tvNum);
            date = (TextView) view.findViewById(R.id.tvDate);
        }
    }

    public MemberListAdapter(Context context, ArrayList<MemberBean> members) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Held by reference, so later changes to the caller's list show after a refresh. getCount
        // reads its size directly, so it must be non-null.
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    public MemberBean getMember(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, not stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ngr_lightlive_memberlist_row, null);
            convertView.setTag(new MemberListHolder(convertView));
        }
        bindMember(getMember(position), (MemberListHolder) convertView.getTag());
        return convertView;
    }

    private void bindMember(MemberBean member, MemberListHolder holder) {
        holder.name.setText(member.name);
        holder.mobile.setText(member.mobile);
        // signUpDate goes through DateUtils.formatYearMonthDayDash, a fuller date than the
        // month-day form CourseAdapter uses for start times.
        holder.date.setText(DateUtils.formatYearMonthDayDash(member.signUpDate));
    }
}
