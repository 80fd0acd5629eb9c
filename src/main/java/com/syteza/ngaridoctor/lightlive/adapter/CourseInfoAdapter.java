/*
 * Lists CoursePropsInitData entries as rows of name text plus a remove icon, for the
 * NgrLightliveActivitySetInfoActivity that owns the list. Rows whose propValue is "0" get enabled
 * text and a visible icon whose click calls activity.removeProp with the row's position. Other
 * rows show disabled text and no icon. The adapter only reads the list, so removing an entry is
 * left to the activity.
 */
package com.syteza.ngaridoctor.lightlive.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteza.ngaridoctor.lightlive.NgrLightliveActivitySetInfoActivity;
import com.syteza.ngaridoctor.lightlive.R;
import com.syteza.ngaridoctor.lightlive.bean.CoursePropsInitData;

import java.util.ArrayList;
import java.util.List;

public class CourseInfoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CoursePropsInitData> props = new ArrayList<CoursePropsInitData>();
    private NgrLightliveActivitySetInfoActivity activity;

    protected class CourseInfoHolder {
        private TextView text;
        private ImageView image;

        public CourseInfoHolder(View view) {
            text = (TextView) view.findViewById(R.id.text);
            image = (ImageView) view.findViewById(R.id.imageView1);
        }
    }

    public CourseInfoAdapter(NgrLightliveActivitySetInfoActivity activity, List<CoursePropsInitData> apps) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        // The caller's list replaces the initial empty one, so a null argument makes getCount
        // throw.
        this.props = apps;
    }

    @Override
    public int getCount() {
        return props.size();
    }

    @Override
    public Object getItem(int position) {
        return getProp(position);
    }

    public CoursePropsInitData getProp(int position) {
        return props.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ngr_lightlive_info_row, null);

            convertView.setTag(new CourseInfoHolder(convertView));
        }
        bindProp(getProp(position), (CourseInfoHolder) convertView.getTag(), position);
        return convertView;
    }

    private void bindProp(CoursePropsInitData prop, CourseInfoHolder holder, final int pos) {
        holder.text.setText(prop.propName);
        // propValue must be non-null, since equals is called on it. Example: "0" gives enabled
        // text and a visible remove icon, while "1" gives disabled text and a hidden icon.
        if (prop.propValue.equals("0")) {
            holder.text.setEnabled(true);
            holder.image.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind, so a recycled icon always removes the
            // position it currently shows.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.removeProp(pos);
                }
            });
        } else {
            holder.text.setEnabled(false);
            holder.image.setVisibility(View.GONE);
        }
    }
}
