/*
 * Turns a list of strings into centered TextView cells for a GridView. Each cell is a quarter of
 * the screen wide and a third of the grid's measured height tall. Callers set an optional text
 * color with setCellTextColor and a selected position with setSelectedIndex. getView reads both on
 * every call, so a change shows on the next getView: the selected cell gets a blue edge and blue
 * text, and every other cell gets a divider edge and the custom or black text.
 */
package com.syteza.ngaridoctor.emr.data;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.sys.component.list.ListAdapter2;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.patient.R;

import java.util.List;

public class GridTextAdapter extends ListAdapter2<String> {
    private GridView gridView;
    private int columnWidth;


    /**
     * -1 means no cell is selected; any other value is compared with the position in getView.
     */
    private int selectedIndex=-1;
    // Color.WHITE (-1) marks that no custom text color was set
    private int textColor =Color.WHITE;
    public GridTextAdapter(List<String> dataList, GridView gridView) {
        super(gridView.getContext(), dataList);
        this.gridView=gridView;
        // Fixed once at construction: if getScreenWidth returns 1080, every column is 270 pixels,
        // whatever the grid's own width.
        columnWidth= DisplayUtils.getScreenWidth()/4;
    }


    /**
     * Has no fields; it is only stored as the view tag and read back on reuse.
     */
    class GridViewHolder {
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        GridViewHolder holder =null;
        if(convertView ==null) {
            holder =new GridViewHolder();
            TextView textView =new TextView(context);
            if (textColor!=Color.WHITE){
                textView.setTextColor(textColor);
            }else {
                textView.setTextColor(Color.BLACK);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setTag(holder);
            //设置item高度
            int gridviewHeight = gridView.getMeasuredHeight();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(columnWidth,gridviewHeight/3);
            textView.setLayoutParams(params);
            // When the cell for position 1 is built, the same size is also applied to the grid's
            // first child view.
            if (position==1){
                View temp =gridView.getChildAt(0);
                temp.setLayoutParams(params);
            }
            convertView=textView;
        }else {
            holder =(GridViewHolder)convertView.getTag();
        }



        // Background and color are reset on every call, because a recycled view still shows the
        // state of the cell it held before.
        if (selectedIndex!=-1) {
            if (position == selectedIndex) {//点中的是自己
                convertView.setBackgroundResource(R.drawable.ngr_patient_rectangle_edge_blue);
                ((TextView)convertView).setTextColor(ContextCompat.getColor(context, R.color.textColorBlue));
            } else {
                convertView.setBackgroundResource(R.drawable.ngr_patient_rectangle_edge_divider);
                ((TextView)convertView).setTextColor(textColor!=Color.WHITE?textColor:Color.BLACK);
            }
        }else {
            convertView.setBackgroundResource(R.drawable.ngr_patient_rectangle_edge_divider);
            ((TextView)convertView).setTextColor(textColor!=Color.WHITE?textColor:Color.BLACK);
        }

        String  text =getItem(position);
        ((TextView)convertView).setText(text);
        return convertView;
    }


    public void setCellTextColor(int color){
        this.textColor =color;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
