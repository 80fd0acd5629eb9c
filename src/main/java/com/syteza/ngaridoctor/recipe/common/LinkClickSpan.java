/*
 * Clickable span that dials the configured service phone from the given activity when tapped.
 */
package com.syteza.ngaridoctor.recipe.common;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.recipe.R;

public class LinkClickSpan extends ClickableSpan {
	private final Activity activity;
	public LinkClickSpan(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		SystemUtils.callPhone(activity, Config.servicePhone);

	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ContextCompat.getColor(activity, R.color.textColorBlue));
		ds.bgColor=ContextCompat.getColor(activity, R.color.white);

	}

}
