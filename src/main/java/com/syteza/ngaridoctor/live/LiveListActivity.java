/*
 * Lists the signed-in doctor's live broadcasts in a pull-to-refresh list, and lets each row be
 * opened, edited, deleted or shared. The list is fetched on every onResume and on every pull
 * refresh. Each successful fetch replaces liveList and builds a fresh adapter, whose click handler
 * dispatches on the id of the child view that was tapped. Share, edit, delete and open all index
 * liveList by adapter position, so they depend on the adapter having been built from the current
 * liveList. Sharing runs through SharePopupWindow, then an optional cover image load, then either
 * an SMS or a web-page share whose link is first resolved through LiveService.
 */
package com.syteza.ngaridoctor.live;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.ShareHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request.DeleteLiveRequest;
import com.syteza.ngaridoctor.http.request.MyLiveListRequest;
import com.syteza.ngaridoctor.http.response.MyLiveListResponse;
import com.syteza.ngaridoctor.live.adapter.LiveListAdapter;
import com.syteza.ngaridoctor.live.api.LiveService;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;

/**
 * ARouter route path under which this screen can be opened without a direct class reference.
 */
@Route(path = "/live/main")
public class LiveListActivity extends SysFragmentActivity implements RefreshHandler.RefreshListener {

    /**
     * Set up in onCreate with the SMS target and both link-share targets that share() and
     * shareLink() use.
     */
    private ShareHelper shareHelper;
    private RecyclerView recyclerView;
    /**
     * Recreated on every share tap; both popup listeners dismiss through this field, so it must
     * point at the popup currently on screen.
     */
    private SharePopupWindow sharePopup;
    private PtrClassicFrameLayout refreshFrame;
    /**
     * Wraps refreshFrame; created in setupRecycler and used by every fetch callback.
     */
    private RefreshHandler refreshHandler;
    private TextView createLiveView;// 创建直播

    /**
     * Result of the last successful fetch, indexed by adapter position in every row action; null
     * before the first success and after onDestroy.
     */
    private MyLiveListResponse liveList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any view setup when the session does not allow this activity.
        if (!AppSession.getInstance().isActivityAllowed(this))
            return;
        setContentViewWithHintActionBar(R.layout.ngr_live_activity_live_list);

        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Pull-to-refresh tuning: close durations of 200 and 1000 ms, refresh on release after
        // pulling 1.2 times the header height, resistance 1.7, and the header kept visible while
        // refreshing.
        refreshFrame.setDurationToClose(200);
        refreshFrame.setDurationToCloseHeader(1000);
        refreshFrame.setKeepHeaderWhenRefresh(true);
        refreshFrame.setPullToRefresh(false);
        refreshFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshFrame.setResistance(1.7f);


        createLiveView = (TextView) this.findViewById(R.id.tv_create_new_live);

        // The three targets are switched on before init() so the helper is set up with them.
        shareHelper = new ShareHelper(this);
        shareHelper.smsEnabled = true;
        shareHelper.weixinEnabled = true;
        shareHelper.circleEnabled = true;
        shareHelper.init();
        ViewUtils.inject(this);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_live_live_title_list));
        // Creates refreshHandler and recyclerView, which the fetch callbacks started from onResume
        // need.
        setupRecycler();
        // Routes taps on the create button to onClick below.
        setClickableItems(new int[]{R.id.tv_create_new_live});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so a live created or edited in LiveEditActivity
        // shows up on coming back.
        loadLiveList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sharePopup = null;
        liveList = null;
    }

    /**
     * Posts the doctor id behind a loading dialog; on success and on failure alike it dismisses
     * the dialog and calls refreshHandler.refresh() before handling the result.
     */
    private void loadLiveList() {
        MyLiveListRequest request = new MyLiveListRequest();
        // AppSession.doctorId is a string; parseInt throws if it is not a whole number, before any
        // dialog is shown.
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                LoadingDialog.dismiss();
                refreshHandler.refresh();
                // The response object is itself the list, and it replaces liveList before the
                // empty check.
                liveList = (MyLiveListResponse) serializable;
                // With no items the empty hint is shown and no new adapter is set.
                if (!CollectionUtils.isNotEmpty(liveList)) {
                    //没有数据,设置提示空白页
                    refreshHandler.hintViewFrame.showHint(R.drawable.ngr_live_icon_live_hint, "暂无直播", null);
                } else {
                    refreshHandler.hintViewFrame.hideHint();
                    // A new adapter is built on every non-empty load instead of updating the old
                    // one, so row positions match the liveList just stored.
                    adapter = new LiveListAdapter(liveList, R.layout.ngr_live_item_live_list);
                    recyclerView.setAdapter(adapter);
                    adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<MyLiveListResponse.Param>() {
                        @Override
                        public void onItemClick(View v, final int position, MyLiveListResponse.Param data) {
                            int id = v.getId();
                            if (id == R.id.tv_share) {
                                // The share-button listener passes this row's position to share();
                                // the cancel listener only closes the popup.
                                sharePopup = new SharePopupWindow(LiveListActivity.this, new ClickListener() {
                                    @Override
                                    public void onClickInternal(View v) {
                                        share(v, position);
                                    }
                                }, new ClickListener() {
                                    @Override
                                    public void onClickInternal(View v) {
                                        sharePopup.dismiss();
                                    }
                                });
                                // Anchored to the first child of the content frame, bottom-centred
                                // with no offset.
                                sharePopup.showAtLocation(((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            } else if (id == R.id.tv_edit) {
                                startEdit(position);
                            } else if (id == R.id.tv_delete) {
                                // Rows whose status text equals either of these two active states
                                // are refused with a message; any other row asks for confirmation
                                // first.
                                if (data.liveStatusText.equals("直播中") || data.liveStatusText.equals("暂停")) {
                                    showMessageDialog(LiveListActivity.this,"进行中的直播不可删除");
                                } else {
                                    new ConfirmDialog.AlertDialogBuilder(LiveListActivity.this).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Deletion runs only after the positive button.
                                            deleteLive(position);
                                        }
                                    }).setMessage("直播删除后将无法访问，确定删除？").create().show();
                                }

                            } else if (id == R.id.ll_item) {
                                //进入直播间
                                LiveShowActivity.start(LiveListActivity.this, liveList.get(position).viewUrl);
                            }
                        }
                    });
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // On failure the server message is shown as a toast and the previous list stays.
                LoadingDialog.dismiss();
                refreshHandler.refresh();
                ToastHelper.showShort(msg);
            }
        });
    }

    /**
     * Public and static: shows msg with a single button that closes the dialog, for any Context.
     */
    public static void showMessageDialog(Context context, String msg) {
        new ConfirmDialog.AlertDialogBuilder(context).setMessage(msg).setNegativeButton("确定", null).create().show();
    }

    private void startEdit(int position) {
        // Hands the row object itself to the edit screen in EDIT_LIVE mode.
        LiveEditActivity.start(this, LiveEditActivity.EditType.EDIT_LIVE, liveList.get(position));
    }

    /**
     * Sends the live id as a GET request. The reply body is a string, and only the text true, in
     * any letter case, triggers a reload; any other reply leaves the list as it was, with no
     * message.
     */
    private void deleteLive(int position) {
        DeleteLiveRequest request = new DeleteLiveRequest();
        request.liveID = liveList.get(position).id;
        LoadingDialog.show(this);
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String s) {
                LoadingDialog.dismiss();
                if (Boolean.parseBoolean(s)) {
                    loadLiveList();
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
                // Failures show a dialog here, while loadLiveList uses a toast.
                showMessageDialog(LiveListActivity.this,msg);
            }
        });
    }

    /**
     * Closes the popup first, then reads the row at position; the id of v, the tapped share
     * button, picks SMS, friend link or circle link. A cover is loaded when livePhoto is set,
     * otherwise the bundled icon is used at once.
     */
    private void share(final View v, int position) {
        sharePopup.dismiss();
        final MyLiveListResponse.Param param = liveList.get(position);
        if (param.livePhoto != null && !param.livePhoto.equals(0)) {
            LoadingDialog.show(this);
            // The loading dialog stays up until Glide delivers a bitmap or fails. On failure the
            // bundled icon is used instead. The share goes ahead only for a non-null bitmap.
            Glide.with(this).load(Config.apiUrl + param.livePhoto + SysImageSizeConfig.DoctorAvatar).asBitmap().into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    applyBitmap((Bitmap) resource, glideAnimation);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    LoadingDialog.dismiss();
                    applyBitmap(BitmapFactory.decodeResource(LiveListActivity.this.getResources(), R.drawable.ngr_live_icon_item_live_hint), null);
                }

                // Stores the bitmap in shareBitmap, which shareLink reads only when the resolved
                // URL arrives, then dispatches on the tapped button.
                public void applyBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (resource != null) {
                        shareBitmap = resource;
                        LoadingDialog.dismiss();
                        int id = v.getId();
                        if (id == R.id.sms) {// 发短信
                            // The SMS text carries the doctor's name and the raw viewUrl, while
                            // both link shares first resolve the URL through LiveService.
                            shareHelper.sendSms(null, String.format("你好，我是%s，我正在云杉直播，点击下方链接即可进入直播间：%s", AppSession.doctor.name, param.viewUrl));
                        } else if (id == R.id.weixin) {// 分享微信好友
                            // false sends to a friend; true below sends to the circle.
                            shareLink(param, false);
                        } else if (id == R.id.pengyouquan) {// 转给朋友圈
                           shareLink(param,true);
                        }
                    }
                }
            });
        } else {
            // With no cover the bundled icon becomes the thumbnail, and the share runs right away
            // with no loading dialog.
            shareBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ngr_live_icon_item_live_hint);
            int id = v.getId();
            if (id == R.id.sms) {// 发短信
                shareHelper.sendSms(null, String.format("你好，我是%s，我正在云杉直播，点击下方链接即可进入直播间：%s", AppSession.doctor.name, param.viewUrl));
            } else if (id == R.id.weixin) {// 分享微信好友
                shareLink(param, false);
            } else if (id == R.id.pengyouquan) {// 转给朋友圈
                shareLink(param,true);
            }
        }

    }

    /**
     * Asks LiveService for the URL to share in place of viewUrl, then shares it as a web page with
     * title, shareBitmap as thumbnail, detail (empty when null) as description, and isCircle
     * picking the target.
     */
    private void shareLink(final MyLiveListResponse.Param param, final boolean isCircle){
        LoadingDialog.show(LiveListActivity.this);
        ApiClient.getInstance().create(LiveService.class).getLiveUrl(param.viewUrl)
                .compose(RxSchedulers.applySchedulers(this.<String>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void onNext(String value) {
                        onUrlReady(value);
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // Falls back to a fixed failure text when the error has no message.
                        ToastHelper.showShort(e.getMessage() != null ? e.getMessage() : "分享失败...");
                    }

                    public void onUrlReady(String value) {
                        LogUtils.e("origin url: " + param.viewUrl + "\n current url: " + value);
                        // Relies on share() having set shareBitmap before shareLink was called.
                        shareHelper.shareWebPage(value, param.title, shareBitmap, param.detail == null ? "" : param.detail, isCircle);
                    }
                });
    }

    private void setupRecycler() {
        // Auto-refresh and load-more are off, so reloads come only from pulls reported to
        // onRefresh and from onResume.
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setRefreshEnable(true);
        refreshHandler.setLoadMoreEnable(false);
        refreshHandler.setOnRefreshListener(this);
        // The RecyclerView comes from the handler rather than from the layout.
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        // setAdapter在数据加载接口的回调里调用
    }

    /**
     * Replaced on every non-empty load and given a new click listener each time.
     */
    private LiveListAdapter adapter;

    @Override
    public void onRefresh() {
        loadLiveList();
    }

    /**
     * Thumbnail for the next link share; written in share() and read in shareLink's callback.
     */
    Bitmap shareBitmap;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_create_new_live) {
            LiveEditActivity.start(this, LiveEditActivity.EditType.CREATE_LIVE, null);
        }
    }
}
