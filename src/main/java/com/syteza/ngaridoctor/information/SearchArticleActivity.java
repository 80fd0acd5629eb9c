/*
 * Hosts SearchArticleFragment as its root fragment. The two start helpers differ only in whether
 * they add the "need" flag, which the fragment reads to choose between confirming a selection and
 * opening the article.
 */
package com.syteza.ngaridoctor.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.event.ShareToPatientsEvent;
import com.syteza.ngaridoctor.intentextra.BottomType;

/**
 * 文章搜索页
 */
public class SearchArticleActivity extends SysFragmentActivity {
	/**
	 * Bottom type and share event travel as extras that the fragment reads back; a missing bottom
	 * type falls back to Share there.
	 */
	public static void start(Context ctx,BottomType type,ShareToPatientsEvent event){
		Intent it = new Intent(ctx,SearchArticleActivity.class);
		it.putExtra("bottomType",type);
		it.putExtra("event",event);
		ctx.startActivity(it);
	}
	public static void startWithNeed(Context ctx,BottomType type,ShareToPatientsEvent event,boolean need){
		Intent it = new Intent(ctx,SearchArticleActivity.class);
		it.putExtra("bottomType",type);
		it.putExtra("event",event);
		it.putExtra("need",need);
		ctx.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Fragment initRootFragment() {
		return new SearchArticleFragment();
	}
}
