/*
 * Lists the current doctor's prescriptions in a pull-to-refresh ListView and reloads them whenever
 * an AddRecipeActivity.RecipeSavedEvent arrives on the bus. Pull-to-refresh and the bus event both
 * call reload, which starts a fresh list and adapter. Load more keeps the list and asks for the
 * page after the last loaded recipe. loadRecipes sends a RecipeListRequest, parses the raw JSON
 * body into RecipeAndPatient items and appends them to recipes. It then hands the list to
 * showRecipes, which creates the adapter once and afterwards only notifies it.
 */
package com.syteza.ngaridoctor.recipe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.RecipeListRequest;
import com.syteza.ngaridoctor.http.response_legency.RecipeAndPatient;
import com.syteza.ngaridoctor.recipe.data.RecipeListAdapter;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalPrescribingFragment extends SysFragment {
    public HintViewFramelayout hintView;
    private RefreshHandler refreshHandler;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    /**
     * Starts null; reload replaces it, and the success handler creates it if it is still null.
     */
    private ArrayList<RecipeAndPatient> recipes;
    private RecipeListAdapter adapter;
    /**
     * Not a page number: 0 asks for the first page, and later it holds the recipe id of the last
     * loaded row, which is sent as the paging key.
     */
    private int page = 0;

    /**
     * Reset to true at the start of each load, and set to false when a request fails or the body
     * lacks code 200; while it is false, load more resends the previous paging key instead of
     * advancing it.
     */
    private boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays paired with EventBus.getDefault().unregister(this) in onDestroyView.
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(AddRecipeActivity.RecipeSavedEvent event) {
        reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_recipe_fragment_prescription, container, false);

        initViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View view) {
        hintView = (HintViewFramelayout) view.findViewById(R.id.idhintview);

        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        hintView.showLoading();
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);

        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // the next page starts after the id of the last loaded recipe
                if (hasMore) {
                    page = recipes.get(recipes.size() - 1).getRecipe().getRecipeId();
                }
                // Runs even when hasMore is false, so the same paging key is requested again.
                loadRecipes();
            }
        });

        listView = refreshHandler.getListView();
    }

    private void reload() {
        // The adapter is dropped too, so showRecipes builds a new one over this new list instead
        // of notifying an adapter that still holds the old one.
        recipes = null;
        recipes = new ArrayList<>();
        adapter = null;
        // Re-enabled because a batch shorter than 10 switches load more off.
        refreshHandler.setLoadMoreEnabled(true);
        page = 0;
        loadRecipes();
    }

    private void loadRecipes() {
        hasMore = true;
        String doctorId = AppSession.doctorId;
        // Without a logged-in doctor id nothing is sent and the loading state is left as it is.
        if (doctorId == null) {
            return;
        }
        RecipeListRequest request = new RecipeListRequest(getActivity(), Integer.parseInt(doctorId), page);
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                hintView.hideLoading();
                refreshHandler.resetHeader();
                hasMore = false;
            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                hintView.hideLoading();
                refreshHandler.resetHeader();
                refreshHandler.refresh();

                if (recipes == null) {
                    recipes = new ArrayList();

                }

                // Success is detected by searching the raw text for "code":200 rather than by
                // parsing the code field; any other response only clears hasMore.
                if (info.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject object = new JSONObject(info.result);
                        JSONArray jsonArray = object.getJSONArray("body");
                        // Example: a first page (page 0) with no items shows the empty hint, while
                        // 7 items hide the hints and, being fewer than 10, also turn off load
                        // more.
                        if (jsonArray.length() == 0 && page == 0) {
                            refreshHandler.getHintViewFrame().showEmpty(null);
                        } else {
                            refreshHandler.getHintViewFrame().hideAll();
                        }
                        if (jsonArray.length() < 10) {
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            // Items that JsonParse returns as null are skipped.
                            RecipeAndPatient recipeAndPatient = JsonParse.getInstance().getObjectFromJson(item.toString(), RecipeAndPatient.class);
                            if (recipeAndPatient != null) {
                                recipes.add(recipeAndPatient);
                            }
                        }
                        showRecipes();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    hasMore = false;
                }
            }
        });
        request.send();
        // The loading state is shown after send, and the listeners hide it again through hintView.
        refreshHandler.getHintViewFrame().showLoading();

    }

    private void showRecipes() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // Created on the first result after a reload and bound to the current recipes list;
            // later results only notify it.
            adapter = new RecipeListAdapter(recipes, getActivity(), -1);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void init(Object param) {

    }
}
