/*
 * Feeds a list of doctor templates, showing each one's type, its last-modified date as yyyy/MM/dd,
 * up to three lines of text and an edit action. getView inflates item_doctor_template only when no
 * recycled row is supplied. The ViewHolder stores itself as the row's tag, which is how getView
 * finds the row's views again when a row is reused.
 */
package com.syteza.ngaridoctor.publicmodule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.sys.component.listener.ClickListener;
import com.android.sys.utils.DateUtils;
import com.android.syslib.R;
import com.syteza.ngaridoctor.publicmodule.DoctorTemplateListActivity;
import com.syteza.ngaridoctor.publicmodule.EditInfoActivity;

import eh.entity.base.Doctortemp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 模板适配器
 */
public class TemplateAdapter extends BaseAdapter {
    private ArrayList<Doctortemp> templates;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getTemplate(position);
    }

    /**
     * The list passed in must be an ArrayList, or the cast throws ClassCastException. The adapter
     * keeps that same list object rather than a copy.
     */
    public TemplateAdapter(Context context, List<Doctortemp> templates) {
        this.templates = (ArrayList<Doctortemp>) templates;
        this.context = context;
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    public Doctortemp getTemplate(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_doctor_template, null);
            new ViewHolder(convertView);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final Doctortemp doctortemp = getTemplate(position);

        holder.typeView.setText(doctortemp.bussTypeText);
        Date date = doctortemp.getLastModify();
        // A missing lastModify falls back to a fixed placeholder date rather than leaving the
        // field blank.
        if (date == null) {
            holder.timeView.setText("2016/01/01");
        } else {
            holder.timeView.setText(DateUtils.formatDateWithPattern(date, (CharSequence) "yyyy/MM/dd"));
        }
        holder.contentView.setText(doctortemp.getTempText());

        // 内容超过三行时截断并以省略号结尾
        holder.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The line count is only known after layout, so truncation waits for the first
                // global layout and then unregisters itself. getLineEnd(2) is the end offset of
                // the third line: if it is 90, characters 0 to 88 are kept and "..." is appended.
                holder.contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (holder.contentView.getLineCount() > 3) {
                    int lineEndIndex = holder.contentView.getLayout().getLineEnd(2);
                    String text = holder.contentView.getText().subSequence(0, lineEndIndex - 1) + "...";
                    holder.contentView.setText(text);
                }
            }
        });

        // Opens the editor with the template's text and the template object, and passes the
        // template list activity's class name as the caller.
        holder.editView.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View view) {
                EditInfoActivity.start(context, DoctorTemplateListActivity.class.getName(), false, false, true, doctortemp.getTempText(),
                        context.getText(R.string.emr_bianjimoban).toString(), null, -1, 500, null, doctortemp);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView typeView;
        TextView timeView;
        TextView editView;
        TextView contentView;

        public ViewHolder(View view) {
            typeView = (TextView) view.findViewById(R.id.type);
            timeView = (TextView) view.findViewById(R.id.time);
            editView = (TextView) view.findViewById(R.id.edit);
            contentView = (TextView) view.findViewById(R.id.content);
            view.setTag(this);
        }
    }
}
