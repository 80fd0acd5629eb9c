/*
 * Lists feedback entries for a doctor, by default the logged-in doctor, with pull-to-refresh and
 * load more. loadFans sends a DoctorFeedbackRequest of type "doctor" at an offset. successCallback
 * appends the returned rows and turns off load more when a page comes back empty. Network failures
 * and parse errors also go through updateRefreshState, which settles the hint view and clears
 * loadingMore. A refresh clears the list and reloads from offset 0.
 */
package com.syteza.ngaridoctor.me;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DoctorFeedbackRequest;
import com.syteza.ngaridoctor.http.response_legency.FindFeedInfoAndPhotoByDoctorIdResponse;
import com.syteza.ngaridoctor.me.data.FensiByDoctorListAdapter;
import com.syteza.ngaridoctor.zlys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FensiByDoctorListFragment extends SysFragment {
    /**
     * Shared with the adapter. Every returned row is appended without filtering, so its size is
     * also the next page offset.
     */
    private List<FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody> items;
    private LinearLayoutManager layoutManager;
    private PtrClassicFrameLayout refreshFrame;
    private boolean loadingMore;
    RefreshHandler refreshHandler;
    private View rootView;
    /**
     * Null until onCreateView falls back to the logged-in doctor; init ignores its parameter.
     */
    private Doctor doctor;
    private FensiByDoctorListAdapter adapter;

    @Override
    protected void init(Object param) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        this.rootView = inflater.inflate(R.layout.fragment_list, container, false);
        items = new ArrayList<>();
        // setupRecyclerView must come before loadFans, because loadFans uses refreshHandler and
        // the callbacks use adapter.
        setupRecyclerView(items);
        if (doctor == null) {
            // doctor must be set before loadFans, which reads its id.
            doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        }
        items.clear();
        loadFans(0, true);
        return rootView;
    }
    /**
     * A failed request keeps the items already loaded and only resets the refresh state.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int resultCode, String responseString) {
            updateRefreshState();
        }
    };

    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            final ObjectMapper mapper = Config.jsonMapper;
            try {
                // A reply without "code":200 adds nothing but still reaches updateRefreshState
                // below.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    // Changes the shared Config.jsonMapper, so other code that uses it also reads
                    // dates with this pattern.
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindFeedInfoAndPhotoByDoctorIdResponse response = mapper.readValue(responseInfo.result, FindFeedInfoAndPhotoByDoctorIdResponse.class);

                    if (response.getBody() != null && response.getBody().size()> 0) {
                        items.addAll(response.getBody());
                    }
                    // Only an empty body list turns off load more; a null body adds nothing and
                    // leaves load more on.
                    if (null != response.getBody() && response.getBody().size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                updateRefreshState();
                adapter.notifyDataSetChanged();


            } catch (JsonParseException e) {
                e.printStackTrace();
                updateRefreshState();
            } catch (JsonMappingException e) {
                e.printStackTrace();
                updateRefreshState();
            } catch (IOException e) {
                e.printStackTrace();
                updateRefreshState();
            }

        }
    };

    /**
     * start is the number of rows already held. The loading hint appears only when
     * showLoadIndicator is true, which is the first load from onCreateView; refresh and load more
     * pass false.
     */
    protected void loadFans(int start, boolean showLoadIndicator) {
        DoctorFeedbackRequest request = new DoctorFeedbackRequest(mActivity, doctor.getDoctorId(), "doctor", start);
        request.setSuccessListener(successCallback);
        request.setFailureListener(failCallback);
        request.sendRequest();
        if (showLoadIndicator) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    private void setupRecyclerView(List<FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody> members) {
        refreshFrame = (PtrClassicFrameLayout) this.rootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        this.setRootView(refreshHandler.getPtrFrame());
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {

            @Override
            public void onRefresh() {
                // Load more is turned back on because an earlier empty page may have switched it
                // off.
                items.clear();
                adapter.notifyDataSetChanged();
                refreshHandler.setLoadMoreEnabled(true);
                loadFans(0, false);
            }
        });
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // Example: with 20 items held, the next request starts at 20.
                loadFans(items.size(), false);
            }
        });
        RecyclerView recyclerView = refreshHandler.getRecyclerView();
        adapter = new FensiByDoctorListAdapter<FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody>(members, R.layout.item_dianzan_member);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this.getActivity(), LinearLayoutManager.VERTICAL, getResources().getColor(com.hyphenate.easeui.R.color.horizontalDivider)));

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody>() {

            @Override
            public void onItemClick(View view, int position, FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody feedInfoAndPhotoByDoctorIdBody) {
                selectFan(view, position, feedInfoAndPhotoByDoctorIdBody);
            }

            public void selectFan(View view, int position, FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody feedInfoAndPhotoByDoctorIdBody) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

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
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Shows the empty hint when no items are held, and clears loadingMore so the next load more
     * can fire.
     */
    private void updateRefreshState() {
        if (items.size() == 0) {
            refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
        } else {
            refreshHandler.getHintViewFrame().showContent();
        }
        refreshHandler.refresh();
        refreshHandler.resetHeader();
        loadingMore = false;
    }

}
