/*
 * Shows a guide overlay and closes it when the pic_3 view is tapped. setContentView is overridden
 * so that every layout set here gets a content root with color 0, which is fully transparent.
 */
package com.syteza.ngaridoctor.appointment;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.resources.R;

/**
 * 点击pic_3让dialog消失
 *
 */
@Route(path = "/appoint/doctorlistguide")
public class DoctorListGuideActivity extends SysFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ngr_appoint_layout_guide_doctor_list);
		setClickableItems(findViewById(R.id.pic_3));
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Color 0 is ARGB zero, so whatever lies behind the content root shows through the guide
		// layout.
		findViewById(android.R.id.content).setBackgroundColor(0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pic_3:
			finish();
			break;

		default:
			break;
		}
	}
}
