/*
 * Shows a paged, pull-to-refresh list of finished consults for the current doctor. RefreshHandler
 * drives two callbacks: refresh replaces the list and resets the offset to 0, and load-more moves
 * the offset forward by 10. Both then call loadConsultList, which sends FinishedConsultListTask.
 * On success it parses the "body" JSON array into ConsultModel items, appends them to consultList
 * and hands them to refreshListAdapter. consultList, pageOffset and hasMore are shared by the
 * callbacks, and each success callback checks its list reference and offset captured at send time.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.FinishedConsultListTask;
import com.syteza.ngaridoctor.inquire.adapter.InquireItemAdapter;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.bus.ConsultModel;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishInquireFragment extends SysFragment {
    private RefreshHandler refreshHandler;
    private PtrClassicFrameLayout ptrFrame;
    private InquireItemAdapter adapter;
    private ArrayList<ConsultModel> consultList;
    private ListView listView;
    private int pageCount = 0;
    /**
     * Offset of the page to request, stepped by 10 to match the page size that the fewer-than-10
     * check in the success handler treats as full.
     */
    private int pageOffset = 0;
    private int retryCount = 0;
    /**
     * Set back to true at the start of every loadConsultList call, before any response arrives.
     */
    private boolean hasMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.ngr_inquire_fragment_inquire, container, false);
        initViews(mainView);
        return mainView;
    }

    @Override
    protected void init(Object object) {

    }

    private void initViews(View mainView){
        ptrFrame = (PtrClassicFrameLayout) mainView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);

        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Nulling the adapter makes refreshListAdapter build a new one. The fresh list
                // instance makes success callbacks still pending from older requests fail their
                // identity check and return. Load-more is re-enabled because a short last page may
                // have turned it off.
                adapter = null;
                consultList = new ArrayList<>();
                refreshHandler.setLoadMoreEnabled(true);
                pageOffset = 0;
                loadConsultList();
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // hasMore is false only after a failure, a response without code 200 or one that
                // cannot be parsed, so the next load-more requests the same offset again.
                if(hasMore) {
                    pageOffset+=10;
                }
                loadConsultList();
            }
        });
        listView = refreshHandler.getListView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadConsultList() {
        hasMore=true;
        // Without a doctor id no request is sent, so the hint frame stays as it was. The id must
        // parse as an int, or Integer.parseInt below throws NumberFormatException.
        if (AppSession.doctorId == null) {
            return;
        }
        // Captured at send time so the callback knows which page and which list it answers, even
        // if a refresh runs meanwhile.
        final int requestOffset = pageOffset;
        final ArrayList<ConsultModel> requestList = consultList;
        FinishedConsultListTask task = new FinishedConsultListTask(getActivity(), Integer.parseInt(AppSession.doctorId), pageOffset);
        task.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int statusCode, String message) {
                LoadingDialog.dismiss();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                hasMore = false;
            }
        });
        task.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // A refresh between send and response swaps consultList for a new instance. The
                // late response is then dropped instead of being mixed into the new list.
                if (requestList != consultList) {
                    return;
                }
                LoadingDialog.dismiss();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // A first-page response (offset 0) always starts a fresh list. The list is also
                // null when load-more fires before any refresh has created one.
                if (consultList == null || requestOffset == 0) {
                    consultList = new ArrayList<>();
                }
                // Only the exact text "code":200 with no space after the colon counts as success.
                // Any other response skips parsing and sets hasMore to false.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    JSONObject object= null;
                    JSONArray jsonArray= null;
                    try {
                        object = new JSONObject(responseInfo.result);
                        jsonArray = object.getJSONArray("body");
                        // A short page, for example 7 items, is taken as the last one, and
                        // load-more stays off until the next refresh.
                        if(jsonArray.length()<10){
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        // The empty hint appears only when the first page is empty. An empty later
                        // page keeps the content already shown.
                        if(jsonArray.length()==0 && requestOffset==0){
                            refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener)null);
                        }else {
                            refreshHandler.getHintViewFrame().showContent();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Items that JsonUtils converts to null are skipped rather than added.
                            ConsultModel model = (ConsultModel) JsonUtils.fromJson(jsonArray.getJSONObject(i).toString(), ConsultModel.class);
                            if (model != null) {
                                consultList.add(model);
                            }
                        }
                        refreshListAdapter();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        hasMore = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hasMore = false;
                    }
                }else {
                    hasMore = false;
                }
            }
        });
        task.sendRequest();
        // The loading hint shows while the request runs. The success handler replaces it with the
        // content or the empty hint.
        refreshHandler.getHintViewFrame().showLoading();
    }

    /**
     * Builds the adapter over consultList on first use, and later only notifies it. The adapter
     * therefore keeps the list it was built with.
     */
    private void refreshListAdapter(){
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }else {
            adapter = new InquireItemAdapter(consultList, getActivity(),2);
            listView.setAdapter(adapter);
        }
    }

}
