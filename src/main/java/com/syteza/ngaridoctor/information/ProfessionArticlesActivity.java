/*
 * Shows the article list for one profession, passed in as a serializable "profession" extra, under
 * a two-tab bar. The left tab picks a profession from a list popup, and the right tab picks a
 * disease and a tag from a second popup. Profession names and disease/tag names come from two GET
 * requests. Their success callbacks fill parallel lists of models and display names, and the
 * popups index into these lists. Each choice is pushed into the ProfesionArticlList fragment as a
 * profession code, disease id or tag id, and that fragment reloads; taps on a tab are ignored
 * until a response has filled the data it needs.
 */
package com.syteza.ngaridoctor.information;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.article.R;
import com.syteza.ngaridoctor.http.model.ArticleProfession;
import com.syteza.ngaridoctor.http.model.ArticleTag;
import com.syteza.ngaridoctor.http.request.GetProfessionlist;
import com.syteza.ngaridoctor.http.request.GetTagList;
import com.syteza.ngaridoctor.http.response.GetProfessionListResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfessionArticlesActivity extends SysFragmentActivity {

	/**
	 * Callers must pass a non-null profession, since onCreate reads its code and title without
	 * checking.
	 */
	public static void start(Context ctx, ArticleProfession profession) {
		Intent it = new Intent(ctx, ProfessionArticlesActivity.class);
		it.putExtra("profession", profession);
		ctx.startActivity(it);
	}

	View tabView;
	TextView leftText;
	TextView rightText;
	FrameLayout fragmentContainer;
	ArticleProfession profession;
	ProfesionArticlList articleList;
	OptionPopupWindow filterPopup;
	ArticleTagPopupWindow tagPopup;
	/**
	 * Display names handed to the popups. Each name list holds the same entries in the same order
	 * as its model list (diseaseTags, tags, professionBody.profession), so a popup position picks
	 * the matching model.
	 */
	ArrayList<String> diseaseNames;
	ArrayList<String> tagNames;
	ArrayList<String> professionNames;

	ArrayList<ArticleTag> diseaseTags;
	ArrayList<ArticleTag> tags;
	/**
	 * Selected positions, restored when a popup reopens; a disease or tag index of 0 means no
	 * filter.
	 */
	private int diseaseIndex;
	private int tagIndex;
	private int professionIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithHintActionBar(R.layout.ngr_article_activity_specialist_articles);
		profession = (ArticleProfession) getIntent().getSerializableExtra("profession");
		fragmentContainer = (FrameLayout) findView(R.id.fragment_container);
		mHintView.getActionBar().setTitle(profession.professionText);
		tabView = findView(R.id.tab);
		leftText = (TextView) findView(R.id.tv_left);
		rightText = (TextView) findView(R.id.tv_right);
		setClickableItems(new int[] { R.id.left_layout, R.id.right_layout });
		// On first creation the list fragment is added with its class name as tag. After a
		// recreation the fragment manager has already restored it, so it is looked up by that tag
		// instead of being added a second time.
		if (savedInstanceState == null) {
			articleList = new ProfesionArticlList();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, articleList, ProfesionArticlList.class.getName()).commit();
		} else {
			articleList = (ProfesionArticlList) getSupportFragmentManager().findFragmentByTag(ProfesionArticlList.class.getName());
		}
		// Both requests start at once. Whichever returns first sets tagBody, but only the
		// profession response fills professionBody.
		articleList.setProfessionCode(profession.professionCode);
		loadProfessions();
		loadTags(profession.professionCode);
	}

	/**
	 * Built on the first left-tab tap and then reused by onClick, so the chosen-item and dismiss
	 * listeners set here stay in force.
	 */
	private void showFilterPopup() {
		filterPopup = new OptionPopupWindow(this);
		filterPopup.showWithItems(tabView, professionNames, new OptionPopupWindow.OnItemChosenListener() {
			@Override
			public void onItemChosen(int position, String title) {
				professionIndex = position;
				leftText.setText(professionNames.get(position));
				// Picking a profession clears the disease and tag filter on screen and in the
				// fragment, because those ids belong to the previous profession.
				resetFilters();
				rightText.setText("全部疾病");
				articleList.setTagId(null);
				articleList.setDiseaseId(null);
				diseaseIndex = 0;
				tagIndex = 0;
				// position 0 falls back to the profession this page was opened with
				if (position == 0) {
					fillTagLists(professionBody);
					articleList.setProfessionCode(profession.professionCode);
				} else {
					// resetFilters has nulled tagBody, so the right tab ignores taps until
					// loadTags for the new code returns and fillTagLists refills it.
					tags = null;
					diseaseTags = null;
					// These positions line up with professionNames because loadProfessions
					// replaced this list with only the professions that have items.
					String code = professionBody.profession.get(position).professionCode;
					articleList.setProfessionCode(code);
					loadTags(code);
				}
				articleList.reloadList();
			}
		}, professionIndex);
		filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissing reloads from the first page whether or not an item was chosen, then
				// removes the dimming and restores the closed arrow.
				articleList.resetPageOffset();
				articleList.loadPage();
				fragmentContainer.setForeground(null);
				leftText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_article_ic_pop_closed, 0);
			}
		});
	}

	/**
	 * Receives popup positions for disease and tag. A position of 0 removes that filter; any other
	 * value indexes into diseaseTags or tags, and that entry's tagid goes to the fragment.
	 */
	ArticleTagPopupWindow.OnTagSelectListener tagSelectListener = new ArticleTagPopupWindow.OnTagSelectListener() {
		@Override
		public void onConfirm(int disease, int tag) {
			diseaseIndex = disease;
			tagIndex = tag;
			if (disease == 0) {
				rightText.setText("全部疾病");
				articleList.setDiseaseId(null);
			} else {
				articleList.setDiseaseId(diseaseTags.get(disease).tagid);
				rightText.setText(diseaseTags.get(disease).tagText);
			}
			if (tag == 0) {
				articleList.setTagId(null);
			} else
				articleList.setTagId(tags.get(tag).tagid);
			articleList.reloadList();
			articleList.onFilterConfirmed();
		}
	};
	/**
	 * professionBody comes only from the profession request and gates the left tab. tagBody is the
	 * last body handed to fillTagLists and gates the right tab.
	 */
	private GetProfessionListResponse.GetProfessionListBody professionBody;
	private GetProfessionListResponse.GetProfessionListBody tagBody;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left_layout) {
			if(professionBody == null) return;
			// dim the list while a popup is open
			fragmentContainer.setForeground(new ColorDrawable(0x40000000));
			if (filterPopup == null) {
				showFilterPopup();
			} else {
				filterPopup.setSelectedIndex(professionIndex);
				filterPopup.showAnchored(tabView);
			}
			leftText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_article_ic_pop_open, 0);
		} else if (id == R.id.right_layout) {
			if(tagBody == null) return;
			fragmentContainer.setForeground(new ColorDrawable(0x40000000));
			rightText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_article_ic_pop_open, 0);
			// Unlike the profession popup, this one is rebuilt on every tap, so it shows the
			// current name lists and selected positions.
			tagPopup = new ArticleTagPopupWindow(this, diseaseNames, tagNames, diseaseIndex, tagIndex);
			tagPopup.setSelectListener(tagSelectListener);
			tagPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					fragmentContainer.setForeground(null);
					rightText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_article_ic_pop_closed, 0);
				}
			});
			tagPopup.showBelow(tabView);
		}
	}

	/**
	 * On failure nothing happens and professionBody stays null, so the left tab keeps ignoring
	 * taps.
	 */
	public void loadProfessions() {
		GetProfessionlist request = new GetProfessionlist();
		request.setProfessionCode(profession.professionCode);
		JsonHttpUtil.getRequest(request, new JsonHttpUtil.SuccessCallback() {
			@Override
			public void onSuccess(Serializable data) {
				GetProfessionListResponse resp = (GetProfessionListResponse) data;
				professionBody= resp.body;
				// The profession response also carries disease and tag lists, so it fills the
				// right tab as well.
				fillTagLists(professionBody);
				if (professionNames == null) professionNames = new ArrayList<>();
				professionNames.clear();
				ArrayList<ArticleProfession> notEmptyProfession = new ArrayList<>();
				// Professions with zero items are dropped. For example, with item counts 5, 0 and
				// 3, the names list gets the first and third, and the body's list is swapped for
				// the same two so positions match.
				if (CollectionUtils.isNotEmpty(professionBody.profession)) {
					for (ArticleProfession profession : professionBody.profession) {
						if (profession.items > 0) {
							professionNames.add(profession.professionText);
							notEmptyProfession.add(profession);
						}
					}
					professionBody.profession = notEmptyProfession;
				}
			}
		}, new JsonHttpUtil.FailCallback() {
			@Override
			public void onFail(int code, String msg) {
			}
		});
	}

	/**
	 * Shows a loading dialog that both callbacks dismiss, so a failed request does not leave it on
	 * screen. The response is read as the same body type loadProfessions uses.
	 */
	public void loadTags(String professionCode) {
		LoadingDialog.show(getActivity());
		GetTagList request = new GetTagList();
		request.setProfessionCode(professionCode);
		JsonHttpUtil.getRequest(request, new JsonHttpUtil.SuccessCallback() {
			@Override
			public void onSuccess(Serializable data) {
				GetProfessionListResponse resp = (GetProfessionListResponse) data;
				fillTagLists(resp.body);
				hideLoading();
			}
		}, new JsonHttpUtil.FailCallback() {
			@Override
			public void onFail(int code, String msg) {
				hideLoading();
			}
		});
	}

	private void hideLoading() {
		LoadingDialog.dismiss();
	}

	/**
	 * Empties the name lists in place. It also nulls the model lists and tagBody, so the right tab
	 * is disabled until new tags arrive.
	 */
	private void resetFilters() {
		if (diseaseNames == null) diseaseNames = new ArrayList<>();
		diseaseNames.clear();
		if (tagNames == null) tagNames = new ArrayList<>();
		tagNames.clear();
		tags = null;
		diseaseTags = null;
		tagBody=null;
	}

	/**
	 * Needs a non-null body, though its disease and tags lists may be null or empty. Entries with
	 * items of 0 or less are skipped, and each kept entry goes into both the model list and the
	 * name list so their positions stay equal.
	 */
	private void fillTagLists(GetProfessionListResponse.GetProfessionListBody body) {
		tagBody= body;
		if (tags == null) tags = new ArrayList<>();
		if (diseaseTags == null) diseaseTags = new ArrayList<>();
		tags.clear();
		diseaseTags.clear();
		if (diseaseNames == null) diseaseNames = new ArrayList<>();
		diseaseNames.clear();
		if (tagNames == null) tagNames = new ArrayList<>();
		tagNames.clear();
		if (CollectionUtils.isNotEmpty(body.disease)) {
			for (ArticleTag item : body.disease) {
				if (item.items > 0) {
					diseaseTags.add(item);
					diseaseNames.add(item.tagText);
				}
			}
		}
		if (CollectionUtils.isNotEmpty(body.tags)) {
			for (ArticleTag item : body.tags) {
				if (item.items > 0) {
					tags.add(item);
					tagNames.add(item.tagText);
				}
			}
		}
	}
}
