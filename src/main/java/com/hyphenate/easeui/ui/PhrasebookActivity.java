/*
 * Shows the doctor's saved phrases in a pull-to-refresh list, loaded ten at a time and filtered by
 * the bussType this screen was started with. Refreshing, load-more and a returning add/edit screen
 * all lead to requestList, whose response goes through initAdapter and then onLoadingComplete; the
 * fields index and isAppend carry the paging state between those calls. Tapping a row returns that
 * phrase to the caller and closes the screen. A long press offers edit, which opens
 * EditPhraseActivity, or delete, which sends a request and reloads the list when the server
 * confirms it.
 */
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ComLanRequest;
import com.syteza.ngaridoctor.http.model.PhraseDetail;
import com.syteza.ngaridoctor.http.request.GetPhraseListRequest;
import com.syteza.ngaridoctor.http.response.CommonResponse;
import com.syteza.ngaridoctor.http.response.GetPhraseListResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.easeui.R;
import com.lidroid.xutils.http.ResponseInfo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc : 常用语列表
 */
public class PhrasebookActivity extends SysFragmentActivity implements View.OnClickListener {

    private static final String mTag = "PhrasebookActivity";
    private PtrClassicFrameLayout mPTRView;
    RefreshHandler mRefreshHandler;
    RecyclerView mRecyclerView;  //列表控件
    /**
     * Backs the adapter by reference, so it is cleared and refilled in place and never replaced
     * once the adapter exists.
     */
    ArrayList<PhraseDetail> mListData = new ArrayList<>(); //列表项
    private Context mContext;
    private RelativeLayout add_phrase;
    BaseRecyclerViewAdapter<PhraseDetail> mAdapter;
    /**
     * Read from the launch intent, defaulting to 0; it filters the list request and is passed to
     * the add screen.
     */
    private int bussType;
    /**
     * Offset of the first phrase to fetch, moved in steps of 10: 0 for the first page, then 10, 20
     * and so on.
     */
    private int index = 0; //分页加载标志
    /**
     * Tells initAdapter whether to keep the rows already loaded (load-more) or to replace them
     * (first page).
     */
    private boolean isAppend = false; //判断是否为加载更多
    /**
     * Used for both add and edit, so onActivityResult handles them the same way.
     */
    public static int REQUEST_CODE_PHRASE_MODIFIED = 0X01; //编辑常用语Activity的请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ease_activity_phrasebook);
        mContext = this;
        bussType = getIntent().getIntExtra("bussType", 0);
        initActionBar();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initActionBar() {
        mHintView.getActionBar().setTitle("常用语");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.add_phrase){
            Intent intent = new Intent(mContext,EditPhraseActivity.class);
            intent.putExtra("bussType", bussType);
            startActivityForResult(intent, REQUEST_CODE_PHRASE_MODIFIED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Adding and editing share one request code, so either one reloads the list from the
        // first page.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQUEST_CODE_PHRASE_MODIFIED){
                refreshThisActivity();
            }
        }
    }

    /**
     * Starts again from the first page: index 0, replace mode, and load-more turned back on, since
     * an earlier short page may have turned it off.
     */
    private void refreshThisActivity(){
        mRefreshHandler.setLoadMoreEnabled(true);
        isAppend = false;
        index = 0;
        requestList();
    }

    private void init() {

        add_phrase = (RelativeLayout) findViewById(R.id.add_phrase);
        add_phrase.setOnClickListener(this);

        mPTRView = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mRefreshHandler = new RefreshHandler(mPTRView, RefreshHandler.ContentType.RecylerView);
        mRefreshHandler.getHintViewFrame().setBackgroundColor(getResources().getColor(R.color.contentBackLight));
        // Auto refresh is off because init loads the first page itself through
        // refreshThisActivity.
        mRefreshHandler.setAutoRefresh(false);
        mRefreshHandler.setLoadMoreEnabled(true);
        mRefreshHandler.setRefreshEnabled(true);
        mRefreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshHandler.setLoadMoreEnabled(true);
                refreshThisActivity();
            }
        });
        mRefreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                isAppend = true;
                // Steps the offset before the request is built, e.g. from 10 to 20; onFail steps
                // it back if the request fails.
                index = index + 10;
                requestList();
            }
        });
        mRecyclerView = mRefreshHandler.getRecyclerView();
        mListData = new ArrayList<>();
        refreshThisActivity();
    }

    private void requestList() {
        GetPhraseListRequest request = new GetPhraseListRequest();
        try {
            // If AppSession.doctorId is not numeric, the exception is swallowed and the request is
            // sent without doctorId or bussType set.
            request.doctorId = Integer.valueOf(AppSession.doctorId);
            request.bussType = bussType;
        } catch (Exception e) {

        }
        // The server receives the item offset held in index, not a page number.
        request.pageIndex = index;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                if (response == null)
                    return;

                try {
                    // The response object is itself the list of PhraseDetail that initAdapter
                    // takes.
                    GetPhraseListResponse successResponse = (GetPhraseListResponse) response;
                    PhrasebookActivity.this.initAdapter(isAppend, successResponse);
                    onLoadingComplete();
                } catch (ClassCastException cce) {
                    onLoadingComplete();
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorNo, String errorMsg) {
                // Undoes the step taken in onLoadMore, so the next load-more asks for the same
                // offset again, e.g. 20 falls back to 10.
                if (isAppend) {
                    index = index - 10;
                }
                onLoadingComplete();
            }
        });
    }

    //列表数据申请完成后，停止刷新控件
    private void onLoadingComplete() {
        // Checked after the list update, so a first page with no rows shows the empty hint, and a
        // page with rows hides it.
        if (mListData.size() == 0) {
            mRefreshHandler.getHintViewFrame().showEmpty(R.drawable.phrase_default_empty, getResources().getString(R.string.add_phrase_empty_hint), null);
        } else {
            mRefreshHandler.getHintViewFrame().hide();
        }
        // Stops the refresh and load-more indicators, whichever one started the request.
        mRefreshHandler.refresh();
        mRefreshHandler.resetHeader();
    }

    //设置列表内容
    private void initAdapter(boolean isAppend, List<PhraseDetail> phraseList) {
        // Returns at once on a null list, leaving the rows and the load-more state as they were.
        if (phraseList == null) {
            return;
        }

        if (phraseList != null) {
            // A page with fewer than 10 rows is taken to be the last one, e.g. 4 rows at offset 10
            // turns load-more off.
            if (phraseList.size() < 10) {
                mRefreshHandler.setLoadMoreEnabled(false);
            }
            if (mListData == null) {
                if (index == 0) {
                    mListData = new ArrayList<PhraseDetail>();
                }
            }
            if (!isAppend) {  //非追加,清空已有的重新加载
                mListData.clear();
            }
            mListData.addAll(phraseList);   //添加内容
            // The adapter already reads mListData, so after the first call a change notice is
            // enough, and the listeners below are set only once.
            if (mAdapter != null) { //避免adapter创建多次
                mAdapter.notifyDataSetChanged();
                return;
            }

            ArrayList<Integer> childViewId = new ArrayList<>();
            //添加列表子view
            childViewId.add(R.layout.ease_item_phrase);
            //初期化adapter
            if (mAdapter == null) {
                // Every row uses the same layout, ease_item_phrase, and shows only the phrase
                // text.
                mAdapter = new BaseRecyclerViewAdapter<PhraseDetail>(mListData, childViewId) {
                    @Override
                    public ArrayList<Integer> bindDataToView(VH holder, int position, PhraseDetail data) {
                        // 常用语内容
                        TextView mItemPhraseTv = (TextView) holder.getView(R.id.tv_phrase);
                        if (!StringUtils.isEmpty(data.words)) {
                            mItemPhraseTv.setText(data.words);
                        }
                        return null;
                    }

                    @Override
                    public int getMultiDataViewType(int position, PhraseDetail data) {
                        return 0;  //对应多种列表时，区分用
                    }
                };
            }

            mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<PhraseDetail>() {
                @Override
                public void onItemClick(View view, int position, PhraseDetail Data) {
                    selectPhrase(Data.words);
                }
            });

            mAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
                @Override
                public void onLongClick(View view, int position, Object data) {
                    editPhrase((PhraseDetail) data);
                }
            });

            // The adapter is attached only once; later calls just notify it.
            if (mRecyclerView.getAdapter() == null) {
                mRecyclerView.setAdapter(mAdapter);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void editPhrase(final PhraseDetail item) {
        // Rows of R.array.edit_phrase match the switch below by position: row 0 edits and row 1
        // deletes.
        String[] menuItems = getResources().getStringArray(R.array.edit_phrase);
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(mContext);
        builder.setTitle(R.string.edit_phrase);
        builder.setItems(menuItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0://编辑
                                Bundle b = new Bundle();
                                // The phrase goes in under the key "PhraseDetail" with no bussType
                                // extra; the add path sends bussType and no phrase.
                                b.putSerializable("PhraseDetail", item);
                                Intent intent = new Intent(mContext,EditPhraseActivity.class);
                                intent.putExtras(b);
                                startActivityForResult(intent, REQUEST_CODE_PHRASE_MODIFIED);
                                break;
                            case 1://删除
                                deletePhrase(item);
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void deletePhrase(PhraseDetail item){
        // Sends the phrase's own ids and fields with the action "deleteCommonLan"; the result
        // arrives in mSuccessListener or mFailListener.
        ComLanRequest request = new ComLanRequest(this,item.commonId,item.doctorId,item.bussType,item.words,"deleteCommonLan");
        request.setFailureListener(mFailListener);
        request.setSuccessListener(mSuccessListener);
        request.send();
        // Both listeners dismiss this dialog.
        LoadingDialog.show(this);
    }

    private ResponseHandler.FailureListener mFailListener = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int reason, String msg) {
            LoadingDialog.dismiss();
            ToastHelper.show(getString(R.string.delete_fail), Toast.LENGTH_SHORT);
        }

    };

    private ResponseHandler.SuccessListener mSuccessListener = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LoadingDialog.dismiss();
            // Success needs "code":200 somewhere in the raw response; if there is no "body" key,
            // no toast is shown at all.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                //  成功执行到这里
                if (responseInfo.result.indexOf("\"body\":") != -1) {
                    ObjectMapper mapper = Config.jsonMapper;
                    try {
                        // The body must be the string "true" to count as deleted, and only then is
                        // the list reloaded from the first page.
                        String success = mapper.readValue(responseInfo.result, CommonResponse.class).body;
                        if ("true".equals(success)) {
                            ToastHelper.show(getString(R.string.delete_sucess), Toast.LENGTH_SHORT);
                            refreshThisActivity();
                        } else {
                            ToastHelper.show(getString(R.string.delete_fail), Toast.LENGTH_SHORT);
                        }
                    } catch (JsonParseException e) {
                        // A parse failure only prints the stack trace; the user sees no toast.
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastHelper.show(getString(R.string.delete_fail), Toast.LENGTH_SHORT);
                //  执行失败，请重试！
            }
        }
    };

    private void selectPhrase(String phrase){
        // Reuses the launch intent, so the caller gets its own extras back and "phrase" only when
        // the phrase is not empty.
        Intent intent = getIntent();
        if (!StringUtils.isEmpty(phrase)) {
            intent.putExtra("phrase", phrase);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
        // Set after finish so that the closing screen uses these slide animations.
        this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

}
