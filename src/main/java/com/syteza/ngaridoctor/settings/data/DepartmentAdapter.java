/*
 * Lists appointment departments by name and reports the one the user taps. getView tags each label
 * with its row index. onClick reads the index back, and selectDepartment looks up that department,
 * redraws the rows and hands the department to the ResultCallback.
 */
package com.syteza.ngaridoctor.settings.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.syteza.ngaridoctor.settings.R;
import com.syteza.ngaridoctor.settings.callback.ResultCallback;

import eh.entity.bus.AppointDepart;

import java.util.List;

public class DepartmentAdapter extends BaseAdapterCompat {

	private Context context;
	private ResultCallback<AppointDepart> listener;
    private LayoutInflater inflater;
    private List<AppointDepart> departments;
    
    public DepartmentAdapter(Context context, List<AppointDepart> departments, ResultCallback<AppointDepart> listener) {
    	this.context = context;
    	inflater = LayoutInflater.from(context);
    	this.departments = departments;
    	this.listener = listener;    	
    }
   
	@Override
	public int getCount() {
		// A null list counts as empty.
		return departments == null ? 0 : departments.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return departments.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            DepartmentViewHolder departmentViewHolder = null;
            // A recycled row keeps its holder in its tag, so findViewById runs only when a row is
            // first inflated.
            if (convertView != null) {
                departmentViewHolder = (DepartmentViewHolder) convertView.getTag();
                rowView = convertView;
            } else {
                departmentViewHolder = new DepartmentViewHolder();
                rowView = inflater.inflate(R.layout.ngr_settings_fragment_departmentitem, null);
                departmentViewHolder.label = (TextView) rowView.findViewById(R.id.lbldepartment);
                rowView.setTag(departmentViewHolder);
            }
            String department = departments.get(position).getAppointDepartName();
            departmentViewHolder.label.setText(department);
            // The position tag is rewritten on each bind because a recycled label may now stand
            // for another row.
            departmentViewHolder.label.setOnClickListener(clickListener);
            departmentViewHolder.label.setTag(R.id.tag_position, position);
        }catch (Exception e){
            Log.e("TAG", e + "");
        }

		return rowView;
	}
	
	public class DepartmentViewHolder {
		
	    public TextView label;
	}

	@Override
	public void onClick(View v) {
		// Reads back the index stored in getView; only taps on the department label are acted on.
		int position = Integer.parseInt(String.valueOf(v.getTag(R.id.tag_position)));
		int id = v.getId();
		if(id == R.id.lbldepartment){
			selectDepartment(position);
		}
	}

	/**
	 * The lookup happens before the redraw; with no listener set, a tap only redraws the list.
	 */
	private void selectDepartment(int position){
		AppointDepart department = departments.get(position);
        notifyDataSetChanged();
		if(listener !=null){
			listener.accept(department);			
		}
	}
}
