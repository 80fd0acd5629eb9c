/*
 * Builds one list row per evaluation, held in a list passed in by reference. getView inflates the
 * row layout only when no recycled view is given, and caches its child views in an
 * EvaluationViewHolder stored as the view's tag. Each bind then fills the tag line, the type
 * label, the complaint badge, the name, the star rating, the text and the date from the BodyBean
 * at that position. Because the caller's list is used directly, changes to it appear only after
 * the adapter is notified in the usual BaseAdapter way.
 */
package com.syteza.ngaridoctor.settings.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.ratingbar.SimpleRatingBar;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.http.response_legency.Evaluation_FindValidEvaByDoctorIdResponse.BodyBean;
import com.syteza.ngaridoctor.settings.R;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EvaluationAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must be non-null: getCount and getEvaluation call it with no null check.
     */
    private ArrayList<BodyBean> evaluations;

    private int startCount;
    private SimpleDateFormat dateFormat;

    public EvaluationAdapter(Context context, ArrayList<BodyBean> evaluations) {
        this.context = context;
        this.evaluations = evaluations;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public int getCount() {
        return this.evaluations.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getEvaluation(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are not stable across list changes.
        return position;
    }

    public BodyBean getEvaluation(int position) {
        return evaluations.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EvaluationViewHolder viewHolder = null;
        // A null convertView means the list has no recycled row to reuse, so this is the only
        // branch that inflates and does view lookups.
        if (convertView == null) {
            viewHolder = new EvaluationViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.ngr_settings_item_patient_estimate, null);

            viewHolder.ratingBar = (SimpleRatingBar) convertView.findViewById(R.id.rb_mark);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.complainStatusText = (TextView) convertView.findViewById(R.id.tv_complainstatus);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.roundImage = (ImageView) convertView.findViewById(R.id.iv_round);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.labelText = (TextView) convertView.findViewById(R.id.tv_label);

            viewHolder.tagText = (TextView) convertView.findViewById(R.id.tv_tag);
            // Stores the holder on the row so that a recycled row skips findViewById and reads its
            // cached views in the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EvaluationViewHolder) convertView.getTag();
        }
        BodyBean evaluation = this.getEvaluation(position);

        // evaRelationTabBeanList must be non-null for every evaluation. A non-empty list shows the
        // tag line and an empty list hides it.
        if (evaluation.evaRelationTabBeanList.size() != 0) {
            String content = "";
            // Joins the tab texts with "|" and no separator before the first, so texts A, B and C
            // become "A|B|C".
            for (int i = 0; i < evaluation.evaRelationTabBeanList.size(); i++) {
                if (i == 0) {
                    content += evaluation.evaRelationTabBeanList.get(i).tabTotemText;
                } else {
                    content += ("|" + evaluation.evaRelationTabBeanList.get(i).tabTotemText);
                }
            }
            if (!StringUtils.isEmpty(content)) {
                viewHolder.tagText.setText(content);
            }
            viewHolder.tagText.setVisibility(View.VISIBLE);
        } else {
            //标签
            viewHolder.tagText.setVisibility(View.GONE);
        }


        //图文咨询类型显示为问诊
        if (evaluation.evaluationTypeText.contains("图文咨询")) {
            viewHolder.labelText.setText("问诊");
        } else {
            viewHolder.labelText.setText(evaluation.evaluationTypeText);
        }
        // Status 0 hides the badge. Any other value shows complainStatusText, and 1, 2 and -1 each
        // pick their own background color; other non-zero values set no color here.
        if (evaluation.complainStatus == 0) {
            viewHolder.complainStatusText.setVisibility(View.GONE);
        } else {
            viewHolder.complainStatusText.setVisibility(View.VISIBLE);
            viewHolder.complainStatusText.setText(evaluation.complainStatusText);
            if (evaluation.complainStatus == 1) {
                viewHolder.complainStatusText.setBackgroundColor(context.getResources().getColor(R.color.gradientDeepBlueEnd));
            }
            if (evaluation.complainStatus == 2) {
                viewHolder.complainStatusText.setBackgroundColor(context.getResources().getColor(R.color.gradientLightBlueEnd));
            }
            if (evaluation.complainStatus == -1) {
                viewHolder.complainStatusText.setBackgroundColor(context.getResources().getColor(R.color.gradientYellowStart));
            }
        }
        String name = evaluation.feedName;
        viewHolder.nameText.setText(name);
        LogUtils.e(this.startCount + "startCount");

        viewHolder.ratingBar.setStar(evaluation.evaluationStar);
        viewHolder.contentText.setText(evaluation.filtText);
        String time = evaluation.evaDate;
        // Keeps only the date part of a server timestamp in "yyyy-MM-dd HH:mm:ss" form, so a value
        // with a time of 14:30:00 is shown without the time.
        time = DateUtils.convertDateFormat(time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        viewHolder.timeText.setText(time);
        return convertView;
    }

    /**
     * Plain field holder kept in each row's tag, so each row looks up its child views only once.
     */
    public static class EvaluationViewHolder {
        SimpleRatingBar ratingBar;
        TextView contentText, complainStatusText;
        TextView nameText;
        ImageView roundImage;
        TextView timeText;
        TextView labelText;
        TextView tagText;
    }
}
