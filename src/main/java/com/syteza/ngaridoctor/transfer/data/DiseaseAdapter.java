/*
 * Adapts a list of Diseas entries to list rows that each show one diagnosis name. The list comes
 * from the constructor or from setDiseases, and getCount treats a null list as empty. getView
 * inflates a row only when no recycled view is offered. It keeps the row's TextView in a holder
 * stored as the view's tag, so recycled rows skip the lookup.
 */
package com.syteza.ngaridoctor.transfer.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.syteza.ngaridoctor.resources.R;

import eh.entity.base.Diseas;

import java.util.ArrayList;

/*****************************************************
 * DiseaseAdapter
 ******************************************************/

public class DiseaseAdapter extends BaseAdapterCompat {

	/**
	 * Holds the one TextView of a row, attached to the row view through setTag.
	 */
	public class DiseaseViewHolder {
		public TextView diseaseText;
	}

	/**
	 * 患者本地添加诊断列表
	 */
	private ArrayList<Diseas> diseases = null;

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 构造函数
	 *
	 * @param diseases
	 *            诊断数据源
	 * @param context
	 *            上下文
	 */
	public DiseaseAdapter(ArrayList<Diseas> diseases, Context context) {
		super();
		this.diseases = diseases;
		this.context = context;
	}

	/**
	 * 设置诊断信息列表数据源
	 * 
	 * @param diseases
	 *            诊断数据源
	 */
	public void setDiseases(ArrayList<Diseas> diseases) {
		this.diseases = diseases;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are not called for it.
		return diseases == null ? 0 : diseases.size();
	}

	@Override
	public Object getItem(int i) {
		return diseases.get(i);
	}	
	
	@Override
	public long getItemId(int i) {
		// The position doubles as the row id.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		View diseaseContentView = view;
		DiseaseViewHolder holder;
		// A null view means there is nothing to recycle, so the layout is inflated and its holder
		// is built and attached.
		if (diseaseContentView == null)
		{
			diseaseContentView = View.inflate(context, R.layout.ngr_appoint_item_recipe_diagnosis_text, null);
			holder = new DiseaseViewHolder();
			holder.diseaseText = (TextView) diseaseContentView
					.findViewById(R.id.tvTentetive);
			diseaseContentView.setTag(holder);

		} else
		{
			holder = (DiseaseViewHolder) diseaseContentView.getTag();
		}
		// Runs for new and recycled rows alike, so a reused row always shows the name at position
		// i.
		holder.diseaseText.setText(diseases.get(i).getDiseasName());
		return diseaseContentView;
	}
}
