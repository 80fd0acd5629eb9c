/*
 * Feeds a grid of group-chat members. Each doctor in the given list becomes a cell with an avatar
 * and a name, and sentinel Doctor entries follow them: an add cell always, plus a remove cell when
 * editable. These sentinels are marked only by their isAdd field. getView recycles cells through a
 * holder kept in the view tag and picks one of three renderings by isAdd. Callers read the same
 * list, sentinels included, through getItem or getMembers to tell which kind of cell was tapped.
 */
package com.syteza.ngaridoctor.consultation.talk;

import com.syteza.ngaridoctor.consult.R;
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

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends BaseAdapter {

    /**
     * Holds a copy of the caller's doctors followed by the sentinel entries. getMembers returns
     * this very list, so list positions match grid positions.
     */
    private List<Doctor> members = new ArrayList<>();

    private LayoutInflater inflater;

    private Context context;

    private boolean editable;

    public List<Doctor> getMembers() {
        return members;
    }

    public MemberAdapter(Context context, List<Doctor> doctors, boolean editable) {
        super();
        this.editable = editable;
        this.context = context;
        // Copies the references, so the sentinels added below go into this list only and never
        // into the caller's list.
        members.addAll(doctors);
        inflater = LayoutInflater.from(context);

        // 可编辑时追加"添加"和"删除"两个入口，否则只追加"添加"
        if (editable) {
            // Example: three doctors with editable true give five cells, with add at position 3
            // and remove at 4. With editable false they give four cells, with add at 3.
            Doctor addDoctor = new Doctor();
            addDoctor.isAdd = "add";
            Doctor subDoctor = new Doctor();
            subDoctor.isAdd = "sub";
            members.add(addDoctor);
            members.add(subDoctor);
        } else {
            Doctor creator = new Doctor();
            creator.isAdd = "add";
            members.add(creator);
        }

    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MemberViewHolder {
        ImageView avatarView;
        TextView nameText;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MemberViewHolder mv = null;
        // A recycled view already carries its holder in the tag, so findViewById runs only when a
        // cell is first inflated.
        if (view == null) {
            mv = new MemberViewHolder();
            view = inflater.inflate(R.layout.ngr_consult_item_chat_group_member, null);
            mv.avatarView = (ImageView) view.findViewById(R.id.thumbnail);
            mv.nameText = (TextView) view.findViewById(R.id.name);
            view.setTag(mv);
        } else {
            mv = (MemberViewHolder) view.getTag();
        }
        Doctor doctor = members.get(i);
        if ("add".equals(doctor.isAdd)) {
            Glide.with(context).load(R.drawable.ngr_consult_add_member_groupchat).into(mv.avatarView);
            // The name is cleared because a recycled cell may still show a doctor's name from an
            // earlier bind.
            mv.nameText.setText("");
        } else if ("sub".equals(doctor.isAdd)) {
            Glide.with(context).load(R.drawable.ngr_consult_delete_member_groupchat).into(mv.avatarView);
            mv.nameText.setText("");
        } else {
            int defaultIcon = 0;
            // Only gender "1" selects the male placeholder. Any other value, including null, falls
            // to the female one.
            if ("1".equals(doctor.gender)) {
                defaultIcon = R.drawable.ngr_consult_doctor_male_rec;
            } else {
                defaultIcon = R.drawable.ngr_consult_doctor_female_rec;// 默认女头像
            }
            // The URL is the API base, the photo path and the avatar size suffix joined as plain
            // strings. The gender placeholder shows until the image loads.
            Glide.with(context).load(Config.apiUrl + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar)
                    .transform(new RoundedCornerTransformation(context,3)).placeholder(defaultIcon).into(mv.avatarView);
            mv.nameText.setText(doctor.getName());
        }
        return view;
    }

}
