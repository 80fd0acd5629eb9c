/*
 * Lets a doctor pick one saved common recipe of a single recipe type and organ id, and hands it
 * back to the caller over EventBus. The list is filled from the server in pages of 20 through
 * loadRecipes. Pull-to-refresh restarts it from offset zero, and load-more continues from
 * pageIndex times 20; both paths end in stopRefreshing. A tap posts RecipeSelectedEvent and closes
 * the screen. A long press deletes the recipe on the server and removes it from the shared recipes
 * list that backs the adapter.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.CommonRecipeService_deleteCommonRecipe;
import com.syteza.ngaridoctor.http.request.CommonRecipeService_getcommonRecipe;
import com.syteza.ngaridoctor.http.response.AddcommonRecipeResponse;
import com.syteza.ngaridoctor.http.response.CommonRecipe;
import com.ypy.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;

public class ImportCommonActivity extends SysFragmentActivity implements RefreshHandler.LoadMoreListener, RefreshHandler.RefreshListener {

	/**
	 * Zero-based page counter; onLoadMore advances it before requesting, and a failed page request
	 * rolls it back.
	 */
	private int pageIndex;
	private PtrClassicFrameLayout refreshFrame;
	private RefreshHandler refreshHandler;
	private Button newButton;
	private int recipeType;
	private BaseRecyclerViewAdapter<CommonRecipe> adapter;
	/**
	 * Backing list handed to the adapter, so every change to it must be followed by a notify call
	 * on the adapter.
	 */
	private ArrayList<CommonRecipe> recipes = new ArrayList<>();
	private int organId;

	/**
	 * Puts both extras that readIntentExtras reads; only recipetype is checked there.
	 */
	public static void start(Context context, int recipeType, int organId) {
		Intent i = new Intent();
		i.putExtra("recipetype", recipeType);
		i.putExtra("organId", organId);
		i.setClass(context, ImportCommonActivity.class);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithHintActionBar(R.layout.ngr_recipe_activity_commonside);
		refreshFrame = (PtrClassicFrameLayout) findView(R.id.rotate_header_list_view_frame);
		newButton = (Button) findView(R.id.button_new);
		mHintView.getActionBar().setTitle("导入常用方");
		newButton.setVisibility(View.GONE);
		// Extras must be read before setupRecyclerView, because its first loadRecipes call sends
		// recipeType and organId.
		readIntentExtras();
		setupRecyclerView();
	}

	private void readIntentExtras() {
		// Missing extras come back as -1; only recipeType is rejected, so a missing organId
		// reaches the request as -1.
		recipeType = getIntent().getIntExtra("recipetype", -1);
		organId = getIntent().getIntExtra("organId", -1);
		if (recipeType == -1) {
			throw new NullPointerException("recipetype can not be null");
		}
	}

	private void setupRecyclerView() {
		refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
		refreshHandler.setRefreshEnabled(true);
		refreshHandler.setLoadMoreEnabled(true);
		// The first page is requested directly by loadRecipes(0) at the end of this method
		// instead.
		refreshHandler.setAutoRefresh(false);
		refreshHandler.setLoadMoreListener(this);
		refreshHandler.setRefreshListener(this);
		RecyclerView rv = refreshHandler.getRecyclerView();
		rv.setLayoutManager(new LinearLayoutManager(this));
		rv.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
		adapter = new BaseRecyclerViewAdapter<CommonRecipe>(recipes, R.layout.ngr_recipe_item_common_side) {
			@Override
			public ArrayList<Integer> bindDataToView(final VH holder, int position, CommonRecipe item) {
				final TextView textviewName = (TextView) holder.getView(R.id.textview_name);
				final ImageView imageviewType = (ImageView) holder.getView(R.id.imageview_type);
				textviewName.setText(item.commonRecipeName);
				// Types 1, 2 and 3 each get their own icon; any other value leaves the image view
				// as it was.
				if (1 == item.recipeType) {
					imageviewType.setImageDrawable(ContextCompat.getDrawable(ImportCommonActivity.this, R.drawable.ngr_recipe_xiyao));
				} else if (2 == item.recipeType) {
					imageviewType.setImageDrawable(ContextCompat.getDrawable(ImportCommonActivity.this, R.drawable.ngr_recipe_chengyao));
				} else if (3 == item.recipeType) {
					imageviewType.setImageDrawable(ContextCompat.getDrawable(ImportCommonActivity.this, R.drawable.ngr_recipe_zhongyao1));
				}
				return null;
			}
		};
		rv.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<CommonRecipe>() {
			@Override
			public void onItemClick(View v, int position, CommonRecipe data) {
				onRecipeChosen(v, position, data);
			}

			public void onRecipeChosen(View v, int position, CommonRecipe data) {
				// Subscribers receive the chosen recipe through the default EventBus, and the
				// activity then finishes, so each visit picks at most one recipe.
				EventBus.getDefault().post(new RecipeSelectedEvent(data));
				finish();
			}
		});
		// Long press deletes the recipe on the server and removes it from the list
		adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
			@Override
			public void onLongClick(View v, final int position, Object data) {
				CommonRecipeService_deleteCommonRecipe r = new CommonRecipeService_deleteCommonRecipe();
				r.commonId = ((CommonRecipe) data).commonRecipeId;
				JsonHttpUtil.postRequest(r, new JsonHttpUtil.SuccessCallback() {
					@Override
					public void onSuccess(Serializable serializable) {
						// Removes the row at the position captured when the long press happened.
						adapter.removeItemWithAnimAndNotifyChanged(position);
					}
				}, new JsonHttpUtil.FailCallback() {
					@Override
					public void onFail(int errcode, String errmsg) {
					}
				});
			}
		});
		loadRecipes(0);
	}

	private void loadRecipes(final int start) {
		refreshHandler.getHintViewFrame().showLoading();
		CommonRecipeService_getcommonRecipe r = new CommonRecipeService_getcommonRecipe();
		// AppSession.doctorId is a string; Integer.parseInt throws NumberFormatException if it is
		// not numeric.
		r.doctorId = Integer.parseInt(AppSession.doctorId);
		ArrayList<Integer> recipeTypes = new ArrayList<>();
		// The request takes a list of types; this screen always sends a one-element list.
		recipeTypes.add(recipeType);
		r.recipeType = recipeTypes;
		r.start = start;
		// Page size; onLoadMore multiplies pageIndex by the same 20, so the two values must change
		// together.
		r.limit = 20;
		r.organId = organId;
		JsonHttpUtil.postRequest(r, new JsonHttpUtil.SuccessCallback() {

			@Override
			public void onSuccess(Serializable serializable) {
				AddcommonRecipeResponse commonRecipeResponse = (AddcommonRecipeResponse) serializable;
				// An empty page means there is no more data: load-more is switched off, and the
				// empty view is shown only when no rows were loaded before.
				if (commonRecipeResponse.size() == 0) {
					if (adapter.getItemCount() == 0) {
						refreshHandler.getHintViewFrame().showEmptyView(R.drawable.ngr_recipe_cyfqs, "暂时还没有常用方，去新建一个吧", null);
					}
					refreshHandler.setLoadMoreEnabled(false);
				} else {
					// Pages are appended; only onRefresh clears earlier rows.
					recipes.addAll(commonRecipeResponse);
					adapter.notifyDataSetChanged();
				}
				ImportCommonActivity.this.stopRefreshing();
			}
		}, new JsonHttpUtil.FailCallback() {
			@Override
			public void onFail(int errcode, String errmsg) {
				// Undoes the increment from onLoadMore so a retry asks for the same offset; the
				// first page, at start 0, never incremented the counter.
				if (start > 0) {
					pageIndex--;
				}
				ImportCommonActivity.this.stopRefreshing();
			}
		});
	}

	private void stopRefreshing() {
		refreshHandler.getHintViewFrame().hideLoading();
		refreshHandler.resetHeader();
		refreshHandler.refresh();
	}

	@Override
	public void onLoadMore() {
		// Example: after the first page pageIndex is 0; this call sets it to 1 and requests offset
		// 20, the next sets 2 and requests offset 40.
		pageIndex++;
		loadRecipes(pageIndex * 20);
	}

	@Override
	public void onRefresh() {
		// Rows are cleared and the adapter notified before the request so stale rows disappear,
		// and load-more is re-enabled in case an empty page switched it off.
		recipes.clear();
		adapter.notifyDataSetChanged();
		refreshHandler.setLoadMoreEnabled(true);
		pageIndex = 0;
		loadRecipes(pageIndex);
	}

	/**
	 * Carries the tapped CommonRecipe to EventBus subscribers.
	 */
	public static class RecipeSelectedEvent {
		public CommonRecipe recipe;

		public RecipeSelectedEvent(CommonRecipe recipe) {
			this.recipe = recipe;
		}
	}
}
