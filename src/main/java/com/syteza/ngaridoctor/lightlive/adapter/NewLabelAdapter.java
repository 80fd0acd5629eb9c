/*
 * RecyclerView adapter for editing a course's labels. It shows one chip per label plus a trailing
 * add button while there are fewer than ten labels. Clicks go straight to the hosting
 * NewOrEditCourseActivity to open the add dialog, select a label or remove one, so the context
 * passed in must be that activity. The adapter changes no data itself. Each label's check flag
 * decides whether its chip shows the checked background and delete icon.
 */
package com.syteza.ngaridoctor.lightlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteza.ngaridoctor.lightlive.NewOrEditCourseActivity;
import com.syteza.ngaridoctor.lightlive.R;
import com.syteza.ngaridoctor.lightlive.bean.Label;

import java.util.List;

public class NewLabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Label> labels;

    /**
     * @param context
     * @param labels  数据
     */
    public NewLabelAdapter(Context context, List<Label> labels) {
        this.context = context;
        // The list must be non-null, since getItemCount and getItemViewType call size() on it.
        this.labels = labels;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // View type 0 is a normal chip and any other value is the add button, matching what
        // getItemViewType returns.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.ngr_lightlive_normal, parent, false);
            holder = new LabelViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.ngr_lightlive_add, parent, false);
            holder = new AddLabelViewHolder(view);
        }

        return holder;
    }

    /**
     * 添加
     */
    class AddLabelViewHolder extends RecyclerView.ViewHolder {
        private ImageView addIcon;

        public AddLabelViewHolder(View view) {
            super(view);
            addIcon = (ImageView) view.findViewById(R.id.imageView);
        }

    }
    /**
     * 普通
     */

    class LabelViewHolder extends RecyclerView.ViewHolder {
        private TextView labelText;
        private ImageView deleteIcon;

        public LabelViewHolder(View view) {
            super(view);
            labelText = (TextView) view.findViewById(R.id.textView);
            deleteIcon = (ImageView) view.findViewById(R.id.imageDel);
        }
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The add button has no label data. It only asks the activity to open the add-label
        // dialog.
        if (holder instanceof AddLabelViewHolder) {
            ((AddLabelViewHolder) holder).addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NewOrEditCourseActivity) context).showAddLabelDialog();
                }
            });
        }
        if (holder instanceof LabelViewHolder) {
            LabelViewHolder labelViewHolder = (LabelViewHolder) holder;
            // Click handlers capture the position at bind time, so the activity must refresh the
            // adapter after changing the list for these indexes to stay correct.
            labelViewHolder.labelText.setText(labels.get(position).content);
            labelViewHolder.labelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NewOrEditCourseActivity) context).selectLabel(position);
                }
            });
            // A checked label shows the delete icon and the checked background, and its delete
            // click removes that index. An unchecked label hides the icon, so its stale listener
            // cannot be reached.
            if (labels.get(position).isCheck) {
                labelViewHolder.deleteIcon.setVisibility(View.VISIBLE);
                labelViewHolder.labelText.setBackground(context.getResources().getDrawable(R.drawable.ngr_lightlive_label_checked));
                labelViewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((NewOrEditCourseActivity) context).removeLabel(position);
                    }
                });
            } else {
                labelViewHolder.labelText.setBackground(context.getResources().getDrawable(R.drawable.ngr_lightlive_label));
                labelViewHolder.deleteIcon.setVisibility(View.GONE);

            }
        }
    }

    /**
     * 根据不同的postion 返回不同type
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // The add button is type 1, only at index labels.size() and only while there are fewer
        // than 10 labels. For example, 3 labels give chips at 0 to 2 and the add button at 3. The
        // empty-list case is already covered by the first condition.
        if (labels.size() < 10 && position == labels.size() || labels.size() == 0 && position == 0) {
            return 1;
        }
        return 0;
    }

    /**
     * 有添加键 item数量+1
     *
     * @return
     */
    @Override
    public int getItemCount() {
        int count = 0;
        // Under ten labels, one extra slot holds the add button: 3 labels give 4 items, while 10
        // labels give exactly 10 items.
        if (labels.size() < 10) {
            count = labels.size() + 1;
        } else {
            count = labels.size();
        }
        return count;

    }
}
