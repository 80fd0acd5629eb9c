/*
 * Lists one patient's record documents of one type, fetching 20 at a time from an offset equal to
 * the rows already held. refreshDocs stores the patient and type and schedules a debounced reload
 * through reloadHandler. That reload clears the list and loads from offset 0, while scrolling to
 * the end appends further pages. Each load captures reloadGeneration, so responses that arrive
 * after a newer reload are dropped. Parsed pages become Content rows with a date-header flag. A
 * tap opens either a detail screen chosen by type and class or EMRDetailActivity with the whole
 * list.
 */
package com.syteza.ngaridoctor.emr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DocIndexPageFetch;
import com.syteza.ngaridoctor.emr.data.EMRGeneralListAdapter;
import com.syteza.ngaridoctor.http.response_legency.FindByMpiIdAndDocTypeWithPageResponse;
import com.syteza.ngaridoctor.patient.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.cdr.DocIndex;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EMRFragment extends Fragment {

    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private EMRGeneralListAdapter<Content> adapter;
    /**
     * Rows shown by the adapter: cleared by a reload, appended by each page and set to null in
     * onDestroyView, which the success callback checks.
     */
    private List<Content> contents;

    private View rootView;
    private LinearLayoutManager layoutManager;

    private RefreshHandler refreshHandler;
    /**
     * Set at the end of initList; reloadHandler retries every 500 ms until it is true.
     */
    private boolean loaded;
    private boolean loadingMore;
    /**
     * Bumped by each reload; loadDocs captures it and drops any response whose captured value no
     * longer matches.
     */
    private int reloadGeneration;
    /**
     * Set in onDestroyView so updateEmptyState stops touching the released views.
     */
    private boolean destroyed;

    private int tabIndex;
    private String mpiId;
    /**
     * Type code reused by load-more; it is set only through refreshDocs.
     */
    private String docType;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ngr_patient_fragment_emr_list, container, false);
        // A fresh list for each view, since onDestroyView sets the old one to null.
        contents = new ArrayList<Content>();
        initList(contents);
        destroyed = false;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending debounced reload so it cannot fire after the views are released.
        reloadHandler.removeMessages(0);
        adapter = null;
        refreshLayout = null;
        refreshHandler = null;
        contents = null;
        destroyed = true;
        loadingMore = false;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    private void initList(List<Content> list) {
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // Pull-to-refresh and auto refresh are off, so new data comes only from refreshDocs and
        // from load-more at the end of the list.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Blocks a second fetch before the first answers. loadingMore is cleared in
                // updateEmptyState and onDestroyView.
                if (loadingMore) return;
                loadingMore = true;
                // The offset is the number of rows already held, e.g. 40 after two full pages, so
                // the next request starts at the 41st document.
                loadDocs(docType, contents.size(), false);
            }
        });
        recyclerView = refreshHandler.getRecyclerView();
        adapter = new EMRGeneralListAdapter<Content>(list, R.layout.ngr_patient_item_emr_general);
        // A 1x1 header row: from here on adapter positions are one above data indexes, which
        // openDocument relies on.
        View headView = new View(getActivity());
        headView.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
        adapter.addHeader(headView);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only logs when scrolling stops with position 1, the first data row, at the
                    // top.
                    if (layoutManager.findFirstVisibleItemPosition() == 1) {
                        LogUtils.e("RESET  LIST");
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                // The base adapter hands over the data index; openDocument counts adapter
                // positions, which the header shifts by one.
                openDocument(view, position + adapter.getHeaderCount(), (Content) item);
            }

            public void openDocument(View view, final int position, Content item) {
                //防止获取不到head导致 position 错位
                if (recyclerView.getAdapter().getItemCount() == contents.size() + 1) {
                    LogUtils.e(contents.get(position - 1).docType + "docType");
                    LogUtils.e(contents.get(position - 1).docType + "mDocList");
                    LogUtils.e(contents.get(position - 1).docClass + "mDocList");
                    // Type code and docClass must both match a pair; e.g. docType "9" with
                    // docClass 10 opens MedicalExaminationActivity, while "9" with any other class
                    // falls through to EMRDetailActivity.
                    if ("1".equals(contents.get(position - 1).docType) && "1".equals(String.valueOf(contents.get(position - 1).docClass))) {
                        InspectionActivity.start(contents.get(position - 1).docId, getActivity());
                    } else if ("3".equals(contents.get(position - 1).docType) && "3".equals(String.valueOf(contents.get(position - 1).docClass))) {
                        EthicalsActivity.start(contents.get(position - 1).docId, getActivity());
                    } else if ("9".equals(contents.get(position - 1).docType) && "10".equals(String.valueOf(contents.get(position - 1).docClass))) {
                        MedicalExaminationActivity.start(contents.get(position - 1).docId, getActivity());
                    } else if ("2".equals(contents.get(position - 1).docType) && "2".equals(String.valueOf(contents.get(position - 1).docClass))) {
                        // This screen takes the id as an int, while the others take the Integer
                        // docId.
                        ExameReportDetailActivity.start(contents.get(position - 1).docId.intValue(), getActivity());
                    } else {
                        Intent intent = new Intent();
                        // Any other pair shows the whole list in EMRDetailActivity, passing the
                        // adapter position, which that activity turns back into a page index by
                        // subtracting one.
                        intent.setClassName(getActivity(), "com.syteza.ngaridoctor.emr.EMRDetailActivity");
                        intent.putExtra("content", (Serializable) contents);
                        intent.putExtra("initIndex", position);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
        loaded = true;

    }

    private Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is a full reload; bumping reloadGeneration before clearing means rows from
            // an older fetch still in flight never mix into the new list.
            if (msg.what == 0) {
                LogUtils.e("docType----------------" + docType);
                if (loaded) {
                    if (contents != null) {
                        reloadGeneration++;
                        contents.clear();
                        adapter.notifyDataSetChanged();
                        // Re-enabled because an earlier empty page may have switched load-more
                        // off.
                        refreshHandler.setLoadMoreEnabled(true);
                        loadDocs(docType, 0, true);
                    }
                } else {
                    // the list is not set up yet, try again later
                    reloadHandler.removeMessages(0);
                    // Polls every 500 ms until initList has run.
                    reloadHandler.sendEmptyMessageDelayed(0, 500);
                }
            }
        }
    };

    public void cancelReload() {
        reloadHandler.removeMessages(0);
    }

    /**
     * Fetches up to 20 documents for the stored mpiId starting at start, using the docType
     * argument rather than the field. Responses are forwarded only while reloadGeneration still
     * equals its value at send time.
     */
    protected void loadDocs(String docType, int start, boolean showLoading) {
        final int generation = reloadGeneration;
        DocIndexPageFetch fetch = new DocIndexPageFetch(getActivity(), mpiId, docType, start, 20);
        fetch.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> data) {
                // Example: a load-more sent at generation 2 that answers after a reload moved it
                // to 3 is dropped, and loadingMore is normally cleared when the newer load reaches
                // updateEmptyState.
                if (generation == reloadGeneration) loadSuccessCallback.processSuccess(data);
            }
        });
        fetch.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String message) {
                if (generation == reloadGeneration) loadFailCallback.processFail(errorCode, message);
            }
        });
        fetch.execute();

        // The loading hint is shown only for a full reload, not for load-more.
        if (showLoading)
            refreshHandler.getHintViewFrame().showLoading();
    }

    /**
     * Debounced: each call cancels the pending reload and schedules a new one 500 ms later, so
     * three calls within that time cause one reload with the last mpiId and docType.
     */
    public void refreshDocs(String mpiId, String docType) {
        this.docType = docType;
        this.mpiId = mpiId;
        reloadHandler.removeMessages(0);
        reloadHandler.sendEmptyMessageDelayed(0, 500);
    }

    //更新ui状态
    private void updateEmptyState() {
        if (destroyed) {
            return;
        }

        //设置显示相应信息
        if (contents.size() == 0) {
            refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
        } else {
            refreshHandler.getHintViewFrame().showContent();
        }
        refreshHandler.refresh();
        refreshHandler.resetHeader();
        // Clears the load-more guard whenever a load result gets this far.
        loadingMore = false;
    }


    private ResponseHandler.FailureListener loadFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String message) {
            // Failures add no rows; they only update the hint and the load-more guard.
            updateEmptyState();
        }
    };

    private String viewerUrl = "accurad:///[OEM!DEFAULT][Version!DEFAULT][Customer!DEFAULT][Modality!DEFAULT][App!SSCAMatrix][Plugin!SSCPViewer][InstitutionID!INSTITUTION_ID][UserName!10000000000][Password!PASSWORD_PLACEHOLDER][SSServerIP!203.0.113.10][SSServerPort!50000][StoreDataMode!true][DB_StudyID!1704976093][StoreData!true][NewLogin!false][BridgeScheme! am\u00a0start\u00a0-n\u00a0android.intent.action.images \u00a0--activity-brought-to-front]";

    private ResponseHandler.SuccessListener loadSuccessCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> data) {
            // The view was destroyed while the request was in flight.
            if (contents == null)
                return;
            ObjectMapper jsonMapper = Config.jsonMapper;
            try {
                // Success is recognized by the exact text "code":200 in the raw body; otherwise
                // nothing is added, but the hint is still updated below.
                if (data.result.indexOf("\"code\":200") != -1) {
                    // Returns without updateEmptyState, so loadingMore stays set in this case.
                    if (isDetached()) return;

                    // Sets the date format on the shared Config.jsonMapper, so later uses of that
                    // mapper also parse dates in this pattern.
                    jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindByMpiIdAndDocTypeWithPageResponse result = jsonMapper.readValue(data.result, FindByMpiIdAndDocTypeWithPageResponse.class);
                    // Each body entry is one createDate with its documents, and each document
                    // becomes one Content row carrying that date.
                    List<FindByMpiIdAndDocTypeWithPageResponse.FindByMpiIdAndDocTypeWithPageBody> bodyList = result.getBody();
                    if (bodyList != null && bodyList.size() > 0) {
                        for (int i = 0, len = bodyList.size(); i < len; i++) {
                            FindByMpiIdAndDocTypeWithPageResponse.FindByMpiIdAndDocTypeWithPageBody mDocModleResponse = bodyList.get(i);
                            String date = mDocModleResponse.getCreateDate();
                            int size = mDocModleResponse.getDocList().size();
                            for (int j = 0; j < size; j++) {
                                Content content = new Content();
                                content.docIndex = mDocModleResponse.getDocList().get(j);
                                content.createDate = date;
                                content.docType = mDocModleResponse.getDocList().get(j).getDocType();
                                content.docClass = mDocModleResponse.getDocList().get(j).getDocClass();
                                content.docId = mDocModleResponse.getDocList().get(j).getDocId();
                                // the first item of a further page shares the date header of the last loaded item
                                if (i == 0 && j == 0 && contents.size() > 0) {
                                    if (contents.get(contents.size() - 1).createDate.equals(content.createDate)) {
                                        content.showDate = false;
                                    } else {
                                        content.showDate = true;
                                    }
                                    contents.add(content);
                                } else {
                                    // Within a group only the first document shows the date; e.g.
                                    // groups A [a1, a2] and B [b1] give a1 true, a2 false and b1
                                    // true, and a next page starting with B [b2] gives b2 false
                                    // because its date matches b1.
                                    if (size > 1 && j > 0) {
                                        content.showDate = false;
                                    } else {
                                        content.showDate = true;
                                    }
                                    contents.add(content);
                                }

                            }

                        }
                    }
                    // Only an empty page stops load-more; a short page such as 7 of 20 leaves it
                    // on, and the next request then returns the empty page. A null body changes
                    // nothing.
                    if (result.getBody() != null && result.getBody().size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                updateEmptyState();
                // The adapter is notified after the hint update, and only while the view still
                // exists.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
                updateEmptyState();
            } catch (JsonMappingException e) {
                e.printStackTrace();
                updateEmptyState();
            } catch (IOException e) {
                e.printStackTrace();
                updateEmptyState();
            }

        }
    };


    /**
     * Row model for the list, also sent as a serialized list in an Intent extra to
     * EMRDetailActivity.
     */
    public static class Content implements Serializable {

        public DocIndex docIndex;

        /**
         * Date of the group the row came from; compared with equals to decide whether the first
         * row of a following page repeats the header.
         */
        public String createDate;
        public String docType;
        /**
         * Compared as text against the class codes in openDocument, e.g. 10 becomes "10".
         */
        public int docClass;
        public Integer docId;
        /**
         * Set for every row built in loadSuccessCallback: true for the first row of each date
         * group, false otherwise.
         */
        public Boolean showDate;
        private static final long serialVersionUID = 8637649713834329719L;


    }


}
