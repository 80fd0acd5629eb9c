/*
 * Shows the doctor's saved common prescriptions in a pull-to-refresh RecyclerView and loads them
 * from the server in batches of 20 by offset. launch packs the recipe type, organ id and
 * Chinese-medicine flag into the intent, and readIntentExtras unpacks them. setupViews then wires
 * the refresh handler, the adapter and the click handlers before it starts the first load. The
 * recipes list and the page counter are shared by loadRecipes, onLoadMore and onRefresh, and each
 * request ends in finishRefresh. Tapping a row opens its detail, a long press offers to delete it,
 * and the new button opens an empty detail screen.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.CommonRecipeService_deleteCommonRecipe;
import com.syteza.ngaridoctor.http.request.CommonRecipeService_getcommonRecipe;
import com.syteza.ngaridoctor.http.response.AddcommonRecipeResponse;
import com.syteza.ngaridoctor.http.response.CommonRecipe;
import com.ypy.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;

public class CommonSideActivity extends SysFragmentActivity implements RefreshHandler.LoadMoreListener, RefreshHandler.RefreshListener {
    private RefreshHandler refreshHandler;
    private PtrClassicFrameLayout refreshLayout;
    private BaseRecyclerViewAdapter<CommonRecipe> adapter;
    private String recipeType;
    /**
     * Holds -1 when the launching intent carries no organ id; it is sent with each list request
     * and passed to both detail screens.
     */
    private int organId;
    private boolean chineseMedicineAble;

    /**
     * The extra keys written here must match the ones read in readIntentExtras; recipeType must be
     * non-null or onCreate throws.
     */
    public static void launch(Context context, String recipeType, int organId, boolean chineseMedicineAble) {
        Intent intent = new Intent();
        intent.putExtra("recipetype", recipeType);
        intent.putExtra("organId", organId);
        intent.putExtra("chineseMedicineAble", chineseMedicineAble);
        intent.setClass(context, CommonSideActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_recipe_activity_commonside);
        // Stays paired with EventBus.getDefault().unregister(this) in onDestroy. While paired, a TypeChangedEvent
        // reaches onEventMainThread and reloads the list.
        EventBus.getDefault().register(this);
        mHintView.getActionBar().setTitle("管理常用方");
        // Must be found before setupViews, which builds the RefreshHandler around this layout.
        refreshLayout = findView(R.id.rotate_header_list_view_frame);
        // Runs before setupViews because setupViews ends by calling loadRecipes, which sends
        // organId.
        readIntentExtras();
        setupViews();
    }

    private void readIntentExtras() {
        recipeType = getIntent().getStringExtra("recipetype");
        organId = getIntent().getIntExtra("organId", -1);
        chineseMedicineAble = getIntent().getBooleanExtra("chineseMedicineAble", false);
        // Only the recipe type is mandatory; a missing organ id falls back to -1 and a missing
        // flag to false.
        if (recipeType == null) {
            throw new NullPointerException("recipetype can not be null");
        }
    }

    private void setupViews() {
        setClickableItems(new int[]{R.id.button_new});

        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);

        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setLoadMoreEnabled(true);
        // With auto refresh off, the first load comes only from the explicit loadRecipes(0) call
        // at the end of setupViews.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreListener(this);
        refreshHandler.setRefreshListener(this);

        RecyclerView recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerDecoration decoration = new DividerDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(decoration);

        // Built over the recipes field, which loadRecipes appends to before calling
        // notifyDataSetChanged; bindDataToView returns null in place of a list of clickable items.
        adapter = new BaseRecyclerViewAdapter<CommonRecipe>(recipes, R.layout.ngr_recipe_item_common_side) {
            @Override
            public ArrayList bindDataToView(VH holder, int position, CommonRecipe item) {
                ArrayList<Integer> clickableItems = null;
                TextView textView = (TextView) holder.getView(R.id.textview_name);
                ImageView imageView = (ImageView) holder.getView(R.id.imageview_type);
                textView.setText(item.commonRecipeName);
                // recipeType values 1, 2 and 3 each pick a different type icon; any other value
                // sets no drawable on imageView.
                if (1 == item.recipeType) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(CommonSideActivity.this, R.drawable.ngr_recipe_xiyao));
                } else if (2 == item.recipeType) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(CommonSideActivity.this, R.drawable.ngr_recipe_chengyao));
                } else if (3 == item.recipeType) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(CommonSideActivity.this, R.drawable.ngr_recipe_zhongyao1));
                }
                return clickableItems;
            }
        };


        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<CommonRecipe>() {
            @Override
            public void onItemClick(View view, int position, CommonRecipe item) {
                // Carries the row's recipe id and type together with this screen's organId and
                // Chinese-medicine flag.
                CommonDetailActivity.startWithRecipe(CommonSideActivity.this, item.commonRecipeId, organId, item.recipeType, true, chineseMedicineAble);
            }
        });

        adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener<CommonRecipe>() {
            @Override
            public void onLongClick(View view, final int position, final CommonRecipe item) {
                // Deletion needs confirmation: only the positive button sends the delete request,
                // and the negative button just dismisses the dialog.
                new ConfirmDialog.AlertDialogBuilder(CommonSideActivity.this).setMessage("确定要删除此常用方吗").setPositiveButton(R.string.ngr_recipe_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CommonRecipeService_deleteCommonRecipe request = new CommonRecipeService_deleteCommonRecipe();
                        request.commonId = item.commonRecipeId;
                        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                            @Override
                            public void onSuccess(Serializable serializable) {
                                // position is the one captured at the long press; the row is
                                // removed locally only after the server reports success, so a
                                // failed delete leaves the list unchanged.
                                adapter.removeItemWithAnimAndNotifyChanged(position);
                            }
                        }, new JsonHttpUtil.FailCallback() {
                            @Override
                            public void onFail(int errcode, String errmsg) {

                            }
                        });
                    }
                }).setNegativeButton(R.string.ngr_recipe_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
        loadRecipes(0);
    }


    /**
     * Initialised at declaration, so it already exists when setupViews hands it to the adapter
     * during onCreate.
     */
    private ArrayList<CommonRecipe> recipes = new ArrayList<>();
    /**
     * A batch counter, not an offset; the offset sent is page * 20.
     */
    private int page = 0;

    /**
     * start is the server offset: for example, onLoadMore with page 2 sends start 40 and limit 20,
     * which asks for rows 40 to 59.
     */
    private void loadRecipes(final int start) {
        refreshHandler.getHintViewFrame().showLoading();
        CommonRecipeService_getcommonRecipe request = new CommonRecipeService_getcommonRecipe();
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.recipeType = null;
        request.start = start;
        request.limit = 20;
        request.organId = organId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                AddcommonRecipeResponse response = (AddcommonRecipeResponse) serializable;
                // An empty batch means there are no more rows. The empty hint appears only when
                // nothing is listed yet, and load more stays off until onRefresh turns it back on.
                if (response.size() == 0) {
                    if (adapter.getItemCount() == 0) {
                        refreshHandler.getHintViewFrame().showEmptyHint(R.drawable.ngr_recipe_empty_followup, "暂时还没有常用方，去新建一个吧", null);
                    }
                    refreshHandler.setLoadMoreEnabled(false);

                } else {
                    // Non-empty batches are appended, so rows from earlier batches stay above
                    // them.
                    recipes.addAll(response);
                    adapter.notifyDataSetChanged();
                }
                // Called on both success and failure, so the loading view and the pull header are
                // reset however the request ends.
                finishRefresh();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errcode, String errmsg) {
                finishRefresh();
            }
        });
    }

    private void finishRefresh() {
        refreshHandler.getHintViewFrame().hideLoading();
        refreshHandler.resetHeader();
        refreshHandler.refresh();
    }

    @Override
    public void onLoadMore() {
        // Example: after the first load page is 0, so the first load-more sets it to 1 and
        // requests offset 20.
        page++;
        loadRecipes(page * 20);
    }

    @Override
    public void onRefresh() {
        // Clears the rows, tells the adapter, and re-enables load more, which an empty batch may
        // have switched off. Loading then restarts from offset 0.
        recipes.clear();
        adapter.notifyDataSetChanged();
        refreshHandler.setLoadMoreEnabled(true);
        page = 0;
        loadRecipes(page);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The new button is the only view registered through setClickableItems, so it is the only
        // id handled here.
        if (id == R.id.button_new) {
            CommonDetailActivity.startNew(this, organId, false, chineseMedicineAble);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event's contents are ignored and the whole list is reloaded from offset 0.
     */
    public void onEventMainThread(CommonDetailActivity.TypeChangedEvent event) {
        onRefresh();
    }
}
