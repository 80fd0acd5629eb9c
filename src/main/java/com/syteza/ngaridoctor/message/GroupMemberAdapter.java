/*
 * Renders the members of a chat group as a thumbnail plus name, followed by one or two placeholder
 * entries for adding and removing members. The constructor copies the given doctors into the
 * adapter's own list and then appends placeholder Doctor objects, marked only by isAdd "add" or
 * "sub". getView checks that marker first and draws an action icon with no name, or else loads the
 * member's photo. getDoctors hands out that same list, placeholders included.
 */
package com.syteza.ngaridoctor.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.hintview.RoundedCornerTransformation;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.zlys.R;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter  extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The adapter's own list, separate from the caller's: the caller's doctors, then the
     * placeholders at the end.
     */
    private List<Doctor> doctors = new ArrayList<>();
    private boolean withAddSub;

    /**
     * A null doctors list makes ArrayList.addAll throw a NullPointerException. The caller's list
     * is copied, so later changes to it are not seen here.
     */
    public GroupMemberAdapter(Context context, List<Doctor> doctors, boolean withAddSub) {
        this.withAddSub = withAddSub;
        this.context = context;
        this.doctors.addAll(doctors);
        this.inflater = LayoutInflater.from(context);
        // Placeholders are appended after the members, so they always hold the last positions. For
        // example, 3 doctors with withAddSub give 5 items, "add" at 3 and "sub" at 4; without it
        // there are 4 items, "add" at 3.
        if (withAddSub) {
            Doctor addDoctor = new Doctor();
            addDoctor.isAdd = "add";
            Doctor subDoctor = new Doctor();
            subDoctor.isAdd = "sub";
            this.doctors.add(addDoctor);
            this.doctors.add(subDoctor);
        } else {
            Doctor addDoctor = new Doctor();
            addDoctor.isAdd = "add";
            this.doctors.add(addDoctor);
        }
    }

    /**
     * Returns the live internal list, not a copy, and the placeholder entries are still in it.
     */
    public List<Doctor> getDoctors() {
        return doctors;
    }

    @Override
    public int getCount() {
        return doctors == null ? 0 : doctors.size();
    }

    @Override
    public Object getItem(int position) {
        return doctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder;
        // Views are recycled: only a fresh view is inflated and has its children looked up; a
        // reused one brings its holder back through the tag.
        if (convertView == null) {
            holder = new MemberViewHolder();
            convertView = inflater.inflate(R.layout.item_chat_group_member, null);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        Doctor doctor = (Doctor) doctors.get(position);
        // Any entry whose isAdd is neither "add" nor "sub" is drawn as a real member.
        if ("add".equals(doctor.isAdd)) {
            Glide.with(context).load(R.drawable.add_member_groupchat).into(holder.thumbnailView);
            // The name is cleared because a recycled view may still show an earlier member's name.
            holder.nameView.setText("");
        } else if ("sub".equals(doctor.isAdd)) {
            Glide.with(context).load(R.drawable.delete_member_groupchat).into(holder.thumbnailView);
            holder.nameView.setText("");
        } else {
            // gender "1" picks doctor_male_rec; any other value, null included, picks
            // doctor_female_rec.
            int defaultImageId = "1".equals(doctor.gender)? R.drawable.doctor_male_rec: R.drawable.doctor_female_rec;
            // The photo URL is Config.apiUrl, the photo path and the DoctorAvatar size suffix
            // joined together. The gender drawable shows until the image loads.
            Glide.with(context).load(Config.apiUrl + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar).transform(new RoundedCornerTransformation(context,3)).placeholder(defaultImageId).into(holder.thumbnailView);
            holder.nameView.setText(doctor.getName());
        }
        return convertView;
    }

    public class MemberViewHolder {
        ImageView thumbnailView;
        TextView nameView;
    }


}
