/*
 * Lists ShareBean patients. Each row shows one colored line of name, sex and age beside an avatar.
 * bindShare builds the line as a SpannableString with two color spans. It loads the photo with
 * Glide, using a circle drawable made from the name's first character as placeholder. Views are
 * reused through a ShareHolder stored as the row's tag.
 */
package com.syteza.ngaridoctor.lightlive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.hintview.CircleBorderTransformation;
import com.android.sys.component.hintview.HintDrawable;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.lightlive.R;
import com.syteza.ngaridoctor.lightlive.bean.ShareBean;

import java.util.ArrayList;
import java.util.List;

public class ShareListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<ShareBean> shares = new ArrayList<>();

    protected class ShareHolder {
        private TextView content;
        private ImageView photo;

        public ShareHolder(View view) {
            content = (TextView) view.findViewById(R.id.tv_Content);
            photo = (ImageView) view.findViewById(R.id.iv_Photo);
        }
    }

    public ShareListAdapter(Context context, List<ShareBean> shares) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The caller's list replaces the initial empty one and must be non-null, since getCount
        // reads its size.
        this.shares = shares;
    }

    @Override
    public int getCount() {
        return shares.size();
    }

    @Override
    public Object getItem(int position) {
        return getShare(position);
    }

    public ShareBean getShare(int position) {
        return shares.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ngr_lightlive_view_sharelist, null);
            convertView.setTag(new ShareHolder(convertView));
        }
        bindShare(getShare(position), (ShareHolder) convertView.getTag());
        return convertView;
    }

    private void bindShare(ShareBean shareItem, ShareHolder holder) {
        // The parts are joined by two spaces, and only patientSex "1" gives 男 (male). Example:
        // name 张三, sex "1" and age 30 give 张三  男  30岁, ten characters long.
        String str = shareItem.patientName + "  " + ("1".equals(shareItem.patientSex) ? "男" : "女") + "  " + shareItem.patientAge + "岁";
        SpannableString ss = new SpannableString(str);
        // The name span is colored #323232. A second span, colored #818181, runs from the end of
        // the name to the end of the string.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, shareItem.patientName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // In that example the spans cover indices 0 to 2 and 2 to 10, so the spaces after the name
        // take the second color.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#818181")), shareItem.patientName.length(), ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.content.setText(ss);
        // Only the first character is used, so patientName must be non-empty; an empty name makes
        // substring(0, 1) throw.
        HintDrawable defaultDrawable = HintDrawable.circle(shareItem.patientName.substring(0, 1));
        // The avatar URL is the image base, then patientPhoto, then the PatientAvatar size suffix.
        // The transformation applies only to the loaded image; the placeholder is already a
        // circle.
        Glide.with(context).load(Config.imageUrl + shareItem.patientPhoto + SysImageSizeConfig.PatientAvatar).transform(new CircleBorderTransformation(context)).placeholder(defaultDrawable).into(holder.photo);
    }
}
