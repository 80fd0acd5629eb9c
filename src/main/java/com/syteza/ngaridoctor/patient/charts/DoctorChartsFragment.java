/*
 * Shows one ranking board of doctors as a list inside the charts pager, with a header card for the
 * signed-in doctor's own standing. The hosting DoctorsChartsActivity supplies the board's code and
 * type through getRankbasics, chosen by the fragment's "position" argument. fetchPage and
 * loadCurrentRanking both query the same ranking endpoint with that code and type.
 * loadCurrentRanking runs once when the activity is created and builds the header whether it
 * succeeds or fails, while the list reloads each time the page becomes visible or resumes. Rows
 * offer a thumbs-up that updates the row at once and reverts if the request fails, and a tap that
 * opens the doctor's homepage.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.animation.Animator;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.DevelopmentEnvironment;
import com.android.sys.component.SysRxListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.charts.adapter.DoctorCharsAdapter;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.http.request.RankFeedbackRequest;
import com.syteza.ngaridoctor.patient.http.request.RankingQueryVO;
import com.syteza.ngaridoctor.patient.http.response.Rankbasics;
import com.syteza.ngaridoctor.patient.http.response.RankingInfo;
import com.syteza.ngaridoctor.patient.http.response.ResultWrapper;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ytjojo.http.ApiClient;
import com.ytjojo.http.exception.APIException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class DoctorChartsFragment extends SysRxListFragment<RankingInfo> {
    /**
     * The single adapter instance, created in onActivityCreated; createAdapter fills and returns
     * it and addHeaderView adds the header to it, so both work on the same list.
     */
    DoctorCharsAdapter chartsAdapter;
    TextView nameView;
    TextView organView;
    TextView valueView;
    TextView rankView;
    TextView promotionView;
    ImageView photoView;
    /**
     * The signed-in doctor's own entry from loadCurrentRanking, or null when that request failed
     * or returned nothing; the header reads it for score, rank and navigation.
     */
    RankingInfo currentRanking;
    View headerView;

    /**
     * Builds the list query for the board at this page's position and maps the response to its
     * entries.
     */
    @Override
    protected Observable<ArrayList<RankingInfo>> fetchPage(int pageIndex) {
        RankingQueryVO vo = new RankingQueryVO();
        // Integer.parseInt throws NumberFormatException here if the session id is not numeric,
        // before any request is made.
        vo.userId = Integer.parseInt(AppSession.doctorId);
        // The cast requires this fragment to be hosted by DoctorsChartsActivity; the "position"
        // argument indexes that activity's list of boards.
        Rankbasics rankbasics = ((DoctorsChartsActivity) getActivity()).getRankbasics(getArguments().getInt("position"));
        vo.rankingCode = rankbasics.rankCode;
        vo.rankingType = rankbasics.rankType;
        // The page index is passed through unchanged as the query's start value.
        vo.start = pageIndex;
        vo.organId = AppSession.doctor.getOrgan();
        // thumbsUpFlag is true for the list query and false for the own-ranking query in
        // loadCurrentRanking, which also fills the department field that this query leaves unset.
        vo.thumbsUpFlag = true;
        return ApiClient.getInstance()
                .create(PatientExtraHttpApi.class)
                .queryRankingInfo(vo)
                .compose(RxSchedulers.<ResultWrapper<ArrayList<RankingInfo>>>applyApiSchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .map(new Function<ResultWrapper<ArrayList<RankingInfo>>, ArrayList<RankingInfo>>() {
                    @Override
                    public ArrayList<RankingInfo> apply(@NonNull ResultWrapper<ArrayList<RankingInfo>> resultWrapper) throws Exception {
                        // A null result becomes an empty list, so a board with no entries shows an
                        // empty list rather than an error.
                        return resultWrapper.result != null ? resultWrapper.result : new ArrayList<RankingInfo>();
                    }
                });
    }

    /**
     * Asks for the signed-in doctor's own entry on this board and builds the header from it; the
     * header is added whether the request succeeds or fails.
     */
    private void loadCurrentRanking() {
        RankingQueryVO vo = new RankingQueryVO();
        vo.thumbsUpFlag = false;
        vo.userId = AppSession.doctor.doctorId;
        vo.department = AppSession.doctor.getDepartment();

        Rankbasics rankbasics = ((DoctorsChartsActivity) getActivity()).getRankbasics(getArguments().getInt("position"));
        vo.rankingCode = rankbasics.rankCode;
        vo.rankingType = rankbasics.rankType;
        vo.organId = AppSession.doctor.getOrgan();
        ApiClient.getInstance()
                .create(PatientExtraHttpApi.class)
                .queryRankingInfo(vo)
                .compose(RxSchedulers.<ResultWrapper<ArrayList<RankingInfo>>>applyApiSchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .flatMap(new Function<ResultWrapper<ArrayList<RankingInfo>>, Observable<RankingInfo>>() {
                    @Override
                    public Observable<RankingInfo> apply(ResultWrapper<ArrayList<RankingInfo>> resultWrapper) throws Exception {
                        // Only the first element of the result is used; an empty or null result
                        // becomes an APIException carrying the response code and message, which
                        // reaches onError.
                        if (CollectionUtils.isNotEmpty(resultWrapper.result)) {
                            return Observable.just(resultWrapper.result.get(0));
                        } else {
                            return Observable.error((Throwable) new APIException(resultWrapper.code, resultWrapper.message));
                        }
                    }
                }).subscribe(new Observer<RankingInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(RankingInfo rankingInfo) {
                applyRanking(rankingInfo);
            }

            public void applyRanking(RankingInfo rankingInfo) {
                currentRanking = rankingInfo;
                addHeaderView();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the header is still built, with currentRanking null, so it shows a
                // score of 0 and the not-ranked label.
                applyRanking(null);
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * Reuses the adapter created in onActivityCreated: each call appends the given data to it,
     * installs the row click handler again and returns that same instance.
     */
    @Override
    public BaseRecyclerViewAdapter createAdapter(List<RankingInfo> data) {
        chartsAdapter.addDataList(data);
        chartsAdapter.notifyDataSetChanged();
        chartsAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<RankingInfo>() {
            @Override
            public void onItemClick(View v, int position, RankingInfo info) {
                int id = v.getId();
                // A tap on the like area raises the count in place, sends the request, then
                // toggles the heart animation.
                if (id == R.id.fram_like) {
                    if (!canThumbsUp(info)) {
                        return;
                    }
                    // The count rises before the request completes, and sendThumbsUp's onError
                    // lowers it again; for example 5 shows 6 at once and falls back to 5 if the
                    // call fails.
                    info.thumbsUpNum++;
                    // Edits the visible row directly instead of notifying the adapter, so only
                    // this row's count and colour change.
                    BaseRecyclerViewAdapter.VH mVH = BaseRecyclerViewAdapter.position2VH(recyclerView, position);
                    mVH.setText(R.id.tv_likeValue, info.thumbsUpNum + "");
                    mVH.setTextColor(mVH.rootView.getContext().getResources().getColor(R.color.ngr_patient_textRed), R.id.tv_likeValue);
                    sendThumbsUp(info);
                    ViewGroup mViewGroup = (ViewGroup) v;
                    // The second child of the tapped view is the one that gets scaled.
                    View mView = mViewGroup.getChildAt(1);
                    // The running animator is kept in the view's tag; cancelling it first makes a
                    // quick second tap start from the current scale instead of stacking
                    // animations.
                    if (mView.getTag() != null) {
                        ((ViewPropertyAnimator) mView.getTag()).cancel();
                    }
                    // Toggles the scale: a view at full scale (1) shrinks to 0, and any other
                    // scale grows back to 1. A first tap at scale 1 animates to 0, and the next
                    // tap animates back to 1.
                    float startScale = mView.getScaleX() == 1f ? 0 : 1f;
                    ViewPropertyAnimator animator = mView.animate().scaleX(startScale).scaleY(startScale).setDuration(250).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Clearing the tag on end or cancel means a later tap finds no
                            // animator to cancel.
                            mView.setTag(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            mView.setTag(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animator.start();
                    // Stored after start so the next tap can cancel it.
                    mView.setTag(animator);

                } else if (id == R.id.list_item) {
                    // Opens the doctor homepage route with the tapped entry as the "mRankingInfo"
                    // extra; DoctorHompageActivty passes its intent extras to its fragment as
                    // arguments.
                    ARouter.getInstance().build("/patient/doctorhomepage").withObject("mRankingInfo", info).navigation(getContext());
                    //跳转到医生主页
                }
            }

        });
        return chartsAdapter;
    }

    /**
     * Returns false and shows a short toast when the entry is already marked as liked; otherwise
     * allows the tap.
     */
    public boolean canThumbsUp(RankingInfo info) {
        if (info.isThumbsUp) {
            ToastHelper.showShort("今天已经点过赞啦");
            return false;
        }
        return true;
    }

    /**
     * Sends the like for the entry's doctor on behalf of the signed-in doctor; the outcome only
     * adjusts the entry's flag and count.
     */
    public void sendThumbsUp(RankingInfo info) {
        RankFeedbackRequest request = new RankFeedbackRequest();
        request.userId = AppSession.doctor.doctorId;
        request.doctorId = info.doctor.doctorId;
        ApiClient.getInstance().create(PatientExtraHttpApi.class).rankThumbsUp(request)
                .compose(RxSchedulers.<String>applyApiSchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new Observer<String>() {


                    @Override
                    public void onError(Throwable e) {
                        // Undoes the increment made in the click handler.
                        info.thumbsUpNum--;
                        // A server-side APIException shows its message and marks the entry liked,
                        // so canThumbsUp refuses further taps; any other failure clears the flag
                        // so the user can try again.
                        if (e instanceof APIException) {
                            ToastHelper.showShort(e.getMessage());
                            info.isThumbsUp = true;
                        } else {
                            info.isThumbsUp = false;
                        }
                        // A full refresh redraws the reverted count, because the click handler
                        // edited the row directly.
                        chartsAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        handleResult(s);
                    }

                    public void handleResult(String s) {
                        // Success only sets the flag, since the shown count already includes this
                        // like.
                        info.isThumbsUp = true;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the own-ranking request, then creates the adapter that createAdapter and
        // addHeaderView both write into.
        loadCurrentRanking();
        chartsAdapter = new DoctorCharsAdapter(new ArrayList<RankingInfo>());
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    /**
     * Reloads from the first page whenever this page becomes visible in the pager. onResume does
     * the same, so counts refresh after returning from another screen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            resetPage();
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resetPage();
        loadData();
    }

    /**
     * Inflates the header card against the recycler view without attaching it, fills it from the
     * session doctor and currentRanking, and adds it to the adapter.
     */
    public void addHeaderView() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.ngr_patient_header_doccharts_cur, recyclerView, false);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        organView = (TextView) headerView.findViewById(R.id.tv_organ);
        valueView = (TextView) headerView.findViewById(R.id.tv_value);
        rankView = (TextView) headerView.findViewById(R.id.tv_rank);
        promotionView = (TextView) headerView.findViewById(R.id.tv_PromotionRanking);
        photoView = (ImageView) headerView.findViewById(R.id.iv_photo);

        headerView.setOnClickListener(new ClickListener() {

            @Override
            public void onClickInternal(View v) {
                // Without an own entry, a tap on the header does nothing.
                if (currentRanking == null) {
                    return;
                }
                ARouter.getInstance().build("/patient/doctorhomepage").withObject("mRankingInfo", currentRanking).navigation(getContext());
                //跳转到医生主页
            }
        });
        promotionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the promotion page URL from the chat base URL with the login's mobile,
                // the URI-encoded password (empty when null), the access token and the doctor id.
                // It then appends code parameters chosen by the current environment; any other
                // environment appends none.
                StringBuilder mUrl = new StringBuilder(Config.chatUrl);
                mUrl.append("rankinfo.html?un=");
                mUrl.append(LoginManager.getInstance().getMobile());
                mUrl.append("&psd=");
                mUrl.append(Uri.encode(LoginManager.getInstance().getPassword() == null ? "" : LoginManager.getInstance().getPassword()));
                mUrl.append("&accessToken=");
                mUrl.append(LoginManager.getInstance().getAccessToken());
                mUrl.append("&doctorId=");
                mUrl.append(AppSession.doctorId);
                if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Release)) {//线上
                    mUrl.append("&prmtCode=0003&reportCode=0001&clinicalCode=0002&manualCode=0004&mobileCode=0005&messageCode=0005");
                } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Test)) {//测试
                    mUrl.append("&prmtCode=00017&reportCode=00015&clinicalCode=00016&manualCode=00018&mobileCode=00019&messageCode=00020");
                } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.PreRelease)) {//预发布
                    mUrl.append("&prmtCode=0003&reportCode=0001&clinicalCode=0002&manualCode=0004&mobileCode=0005&messageCode=0005");
                } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                    mUrl.append("&prmtCode=0003&reportCode=0001&clinicalCode=0002&manualCode=0004&mobileCode=0005&messageCode=0005");
                }
                WebViewActivity.start(getContext(), mUrl.toString(), null);
            }
        });
        nameView.setText(AppSession.doctor.getName() + " " + AppSession.doctor.professionText);
        organView.setText(AppSession.doctor.organText);
        // The score falls back to 0 when there is no own entry.
        valueView.setText("管理值 " + (currentRanking != null ? currentRanking.currentScore : 0));

        // A missing entry or a rank below 1 reads as not ranked; otherwise the rank shows as, for
        // example, "NO.3", and at rank 1 the promotion link is hidden.
        if (currentRanking == null || currentRanking.ranking < 1) {
            rankView.setText("未上榜");
        } else {
            rankView.setText("NO." + currentRanking.ranking);
            if (currentRanking.ranking == 1) promotionView.setVisibility(View.GONE);
        }
        DoctorUtils.displayAvatar(AppSession.doctor, photoView, true);
        // Adding the header and refreshing makes it appear above the list entries.
        chartsAdapter.addHeader(headerView);
        chartsAdapter.notifyDataSetChanged();


    }

    /**
     * Left empty, so nothing is bound into the empty-state view.
     */
    @Override
    public void bindEmptyView(HintViewFramelayout emptyView) {

    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }
}
