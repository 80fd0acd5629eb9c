/*
 * Shows a paged list of prescription consultations for the logged-in doctor in a pull-to-refresh
 * ListView. A pull refresh or an InquireListNeedRefresh event resets the list, the adapter and the
 * offset to zero and then calls loadConsults; load more advances the offset instead. loadConsults
 * sends a RecipeConsultListTask for the current offset, and its success callback parses the body
 * array into consults and hands them to updateAdapter. updateAdapter creates the adapter once per
 * list and afterwards only notifies it. The fragment stays registered with EventBus from attach to
 * detach, so the refresh event can reach it.
 */
package com.syteza.ngaridoctor.recipe;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.RecipeConsultListTask;
import com.syteza.ngaridoctor.event.InquireListNeedRefresh;
import com.syteza.ngaridoctor.recipe.data.InquireItemAdapter;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.bus.ConsultModel;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAddPrescribingFragment extends SysFragment {

    private ListView listView;
    private PtrClassicFrameLayout frameLayout;
    private RefreshHandler refreshHandler;
    private ArrayList<ConsultModel> consults;
    /**
     * Row offset sent to the server; 0 means the first page and makes the success handler start a
     * fresh list.
     */
    private int pageIndex = 0;
    private boolean hasMore = true;
    private InquireItemAdapter adapter;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDetach, so onEventMainThread only receives events while
        // the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void init(Object paramObject) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ngr_recipe_fragment_inquire, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        frameLayout = (PtrClassicFrameLayout) v.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(frameLayout, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                consults = new ArrayList<>();
                // Set to null because consults is replaced; updateAdapter then builds a new
                // adapter over the new list instead of notifying the old adapter, which still
                // points at the previous list.
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                pageIndex = 0;
                loadConsults();
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageIndex is a row offset that steps by the page size of 10. After a failure,
                // a reply without code 200 or an unparsable reply, hasMore is false and the same
                // offset is requested again.
                if (hasMore) pageIndex += 10;
                loadConsults();
            }
        });
        listView = refreshHandler.getListView();
    }

    private void loadConsults() {
        // This is reset on every request; only a failure, a reply without code 200 or an
        // unparsable reply clears it.
        hasMore = true;
        String doctorId = AppSession.doctorId;
        // With no logged-in doctor id, no request is made and the loading hint is not shown.
        if (StringUtils.isEmpty(doctorId)) {
            return;
        }
        RecipeConsultListTask task = new RecipeConsultListTask(getActivity(), Integer.parseInt(doctorId), pageIndex);
        task.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                LoadingDialog.dismiss();
                // Both callbacks first end the pull header and the loading dialog, so the UI
                // leaves its busy state whatever the outcome.
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                hasMore = false;
            }
        });
        task.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // A first page replaces the list, and later pages append to it.
                if (consults == null || pageIndex == 0)
                    consults = new ArrayList<ConsultModel>();
                // Success is detected by finding the text "code":200 in the raw reply before
                // parsing; any other reply leaves the list unchanged.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONArray array = new JSONObject(responseInfo.result).getJSONArray("body");
                        if (array.length() == 0 && pageIndex == 0) {
                            refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
                        } else {
                            refreshHandler.getHintViewFrame().showContent();
                        }
                        // A page shorter than 10 rows is taken as the last one; for example, 7
                        // rows at offset 20 turn load more off.
                        if (array.length() < 10) {
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        for (int i = 0; i < array.length(); i++) {
                            ConsultModel model = (ConsultModel) JsonUtils.fromJson(array.getJSONObject(i).toString(), ConsultModel.class);
                            // Rows that JsonUtils cannot map to a ConsultModel come back null and
                            // are left out.
                            if (model != null)
                                consults.add(model);
                        }
                        updateAdapter();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        hasMore = false;
                        refreshHandler.getHintViewFrame().showContent();
                        updateAdapter();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hasMore = false;
                        refreshHandler.getHintViewFrame().showContent();
                        updateAdapter();
                    }
                } else {
                    hasMore = false;
                }
            }
        });
        task.sendRequest();
        refreshHandler.getHintViewFrame().showLoading();
    }

    /**
     * Performs the same reset as a pull refresh, but is triggered from elsewhere in the app
     * through EventBus on the main thread.
     */
    public void onEventMainThread(InquireListNeedRefresh event) {
        consults = new ArrayList<>();
        adapter = null;
        refreshHandler.setLoadMoreEnabled(true);
        pageIndex = 0;
        loadConsults();
    }

    private void updateAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new InquireItemAdapter(consults, getActivity(), 1);
            listView.setAdapter(adapter);
        }
    }
}
