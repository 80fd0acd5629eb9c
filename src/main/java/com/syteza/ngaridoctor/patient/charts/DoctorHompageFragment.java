/*
 * Shows a doctor's homepage as a paged list of bless cards under a header with the doctor's photo,
 * name, rank, medals, group members, liked users and like count. onActivityCreated builds the
 * adapter and header, wires the scroll and click listeners, and injects rankingInfo through
 * ARouter. It then fires several independent Rx requests, each bound to the fragment's DESTROY
 * event, and each one updates its own part of the header or action bar when it returns.
 * rankingInfo and isLiked are shared state: the like count, the two like icons and the count
 * colour are all drawn from them, and the header and action bar like icons are kept at the same
 * scale. Scrolling past the header photo fades a compact name-and-photo bar into the action bar,
 * and scrolling back fades it out.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.SysRxListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.CircleBorderTransformation;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.BlessCard;
import com.syteza.ngaridoctor.http.model.WishCard;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.charts.adapter.DoctorHompageAdapter;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.http.request.QueryDoctortheme;
import com.syteza.ngaridoctor.patient.http.request.RankFeedbackRequest;
import com.syteza.ngaridoctor.patient.http.request.RankingQueryVO;
import com.syteza.ngaridoctor.patient.http.response.BlessCardList;
import com.syteza.ngaridoctor.patient.http.response.DoctorTheme;
import com.syteza.ngaridoctor.patient.http.response.Feedback;
import com.syteza.ngaridoctor.patient.http.response.RankingInfo;
import com.syteza.ngaridoctor.patient.http.response.RankingMedal;
import com.syteza.ngaridoctor.patient.http.response.ResultWrapper;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.lidroid.xutils.view.FlowLayout;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ytjojo.http.ApiClient;
import com.ytjojo.http.exception.APIException;

import eh.entity.base.Doctor;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;

public class DoctorHompageFragment extends SysRxListFragment<BlessCard> {

    /**
     * Header row inflated in onActivityCreated and attached to homepageAdapter. bindHeaderViews
     * and the show methods look up their views inside it, so it must exist before any of them run.
     */
    View headerView;

    /**
     * Requests one page of 10 bless cards for the ranked doctor, starting at offset start. Results
     * go through RxSchedulers.applySchedulers, and the stream is cut off once the fragment reaches
     * DESTROY.
     */
    @Override
    protected Observable<ArrayList<BlessCard>> fetchPage(int start) {
        // rankingInfo is set by ARouter.inject in onActivityCreated, so this call depends on that
        // injection having happened.
        return ApiClient.getInstance().create(PatientExtraHttpApi.class).findBlessCardList(rankingInfo.doctor.doctorId, start, 10)
                .map(new Function<BlessCardList, ArrayList<BlessCard>>() {
            @Override
            public ArrayList<BlessCard> apply(@NonNull   BlessCardList blessCardList) throws Exception {
                // A null card list in the response becomes an empty page, so the pager never
                // receives null.
                if (blessCardList.blessCard == null) {
                    return new ArrayList<>();
                }


                return blessCardList.blessCard;
            }
        }).compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)));
    }

    @Override
    public BaseRecyclerViewAdapter<BlessCard> createAdapter(List<BlessCard> pDataList) {
        // Reuses homepageAdapter instead of building a new adapter, so the header added in
        // onActivityCreated stays first. homepageAdapter must already exist when this runs.
        homepageAdapter.setDataList(pDataList);
        return homepageAdapter;
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * When there are no bless cards, an empty-list layout is appended to homepageAdapter as a
     * footer below the header, so the doctor's header stays on screen. The header's bless card
     * hint text is hidden at the same time.
     */
    @Override
    public void bindEmptyView(HintViewFramelayout pHintView) {
        View mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.ngr_patient_footer_empty_list, recyclerView,false);
        homepageAdapter.addFooter(mEmptyView);
        blessCardHintView.setVisibility(View.GONE);
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    /**
     * Target state of the action bar fade. It becomes true when showActionBarTitle starts a
     * fade-in and false when hideActionBarTitle starts a fade-out. Together with
     * actionBarAnimator, it stops repeated scroll events from restarting the same fade.
     */
    boolean actionBarShown;
    /**
     * Fade animation currently running, or null when there is none. The listeners set it back to
     * null on end and on cancel.
     */
    ViewPropertyAnimator actionBarAnimator;

    /**
     * Receives one item per group member from showGroupDoctors.
     */
    FlowLayout groupLayout;

    /**
     * Created in onActivityCreated with the header attached. createAdapter hands this same
     * instance to the base class.
     */
    DoctorHompageAdapter homepageAdapter;
    ImageView photoView;
    ImageView actionBarPhoto;
    TextView actionBarNameView;
    TextView likeCountView;
    TextView blessCardHintView;
    TextView nameView;
    TextView hospitalView;
    TextView rankView;
    TextView groupTitleView;
    /**
     * Medals stored by loadMedals and passed to AllMedalesActivity when the medal row is clicked.
     * It is null until that request succeeds.
     */
    ArrayList<RankingMedal> medalList;
    FlowLayout medalsLayout;
    FlowLayout likeUserLayout;
    /**
     * likeIconView and actionBarLikeIconView are child index 1 of their like frames. Their scale,
     * 1 for shown and 0 for hidden, is how the liked state is drawn.
     */
    View likeIconView;
    View actionBarLikeIconView;
    FrameLayout actionBarLikeFrame;
    FrameLayout likeFrame;

    /**
     * Scale animation started by the last like click. It is kept so that a failed like request can
     * cancel it.
     */
    ViewPropertyAnimator likeAnimator;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The action bar height is the status bar height plus the top bar dimension, and the
        // status bar height is also its top padding. For example, a 24px status bar and a 48px top
        // bar give a 72px bar with 24px of top padding, so its content sits below the status bar.
        mRootHintView.getActionBar().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getStatusBarHeight(getActivity()) + (int) getResources().getDimension(R.dimen.top_bar_height)));
        mRootHintView.getActionBar().setPadding(0, DisplayUtils.getStatusBarHeight(getActivity()), 0, 0);
            // The adapter has to exist before the header is added to it and before the base class
            // calls createAdapter, which reuses it.
            homepageAdapter = new DoctorHompageAdapter(new ArrayList<BlessCard>());




        // Inflated with recyclerView as the parent only for layout params and not attached to it.
        // The adapter shows it as its first row.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.ngr_patient_header_doctorhomepage, recyclerView, false);
        homepageAdapter.addHeader(headerView);
        recyclerView.setAdapter(homepageAdapter);
        // Clicking a card copies its gift, sender and date into a WishCard and opens the
        // /settings/patientbless route with it under "wishcard". The card needs non-null mind and
        // patient objects.
        homepageAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, Object item) {
                sendWishCard(v, position, (BlessCard) item);
            }

            public void sendWishCard(View v, int position, BlessCard item) {
                BlessCard card = item;
                WishCard wishCard = new WishCard();
                wishCard.giftDesc = card.mind.filtText;
                wishCard.giftIcon = card.mind.giftIcon;
                wishCard.giftName = card.giftName;
                wishCard.patientName = card.patient.getPatientName();
                wishCard.patientPhoto = card.patient.getPhoto();
                wishCard.sendDate = card.mind.showDate;
                wishCard.mindGiftId = card.mind.mindGiftId;
                ARouter.getInstance().build("/settings/patientbless").withSerializable("wishcard", wishCard).navigation(getActivity());
            }
        });
        // On each scroll, the photo's on-screen top y is read into location. Scrolling up while
        // the top is above minus the photo height, and not exactly 0, fades the title out.
        // Scrolling down once the top is below that mark, or exactly 0, fades it in. With a 300px
        // photo, scrolling down with the top at y=-320 shows the bar, and scrolling up with the
        // top at y=-120 hides it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                photoView.getLocationOnScreen(location);
                if(dy<0 && location[1]>-photoView.getMeasuredHeight() && location[1]!=0){
                    hideActionBarTitle();
                }else if(dy>0 && (location[1]<-photoView.getMeasuredHeight() || location[1]==0)){
                   showActionBarTitle();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
        // Must run before bindBasicInfo and the loaders, because they write into the views this
        // looks up.
        bindHeaderViews();
        mRootHintView.showActionBarOverlay();

        // Compact name-and-photo bar placed inside the action bar to fill it. It starts hidden and
        // transparent, and showActionBarTitle fades it in.
        actionBarView = LayoutInflater.from(getContext()).inflate(R.layout.ngr_patient_actionbar_doctorhomepage, mRootHintView.getActionBar(), false);
        actionBarView.setClickable(true);
        actionBarNameView = (TextView) actionBarView.findViewById(R.id.tv_name);

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRootHintView.getActionBar().addView(actionBarView, params);
        actionBarPhoto = (ImageView) actionBarView.findViewById(R.id.iv_smallPhoto);//查找资源

        // Looked up from mRootHintView rather than headerView. It shares likeClickListener with
        // the header frame, and its icon is also child index 1.
        actionBarLikeFrame = (FrameLayout) mRootHintView.findViewById(R.id.fram_like);
        actionBarLikeFrame.setOnClickListener(likeClickListener);
        actionBarLikeIconView = actionBarLikeFrame.getChildAt(1);

        // mutate() gives this drawable its own state, so setting its alpha to 0 does not change
        // other users of the same background. The fade interpolators later move this alpha between
        // 0 and 255.
        Drawable mDrawable = mRootHintView.getActionBar().getBackground().mutate();//设置透明度
        mDrawable.setAlpha(0);
        mRootHintView.getActionBar().setBackground(mDrawable);
        mRootHintView.getActionBar().bringChildToFront(mRootHintView.getActionBar().getNavigationView());//把返回按钮放到前面


        // Starting at alpha 0 and GONE matches the guards in the show and hide methods. The first
        // scroll down fades the bar in, and a scroll up before that does nothing.
        actionBarView.setAlpha(0f);
        actionBarView.setVisibility(View.GONE);
        // Every loader below reads rankingInfo, so this injection must come before them. The steps
        // above only needed the layouts.
        ARouter.getInstance().inject(this);//绑定rankingInfo
        loadMedals();//头部徽章
        loadData();
        // bindBasicInfo first draws the like state and count from rankingInfo. loadThumbsUpCount
        // and loadLikeStatus later overwrite them with server values, in whatever order their
        // responses arrive.
        bindBasicInfo();
        loadLikedUsers();
        loadBrandThemes();//右侧品牌宣传栏
        loadGroupDoctors();// 头部 集体成员
        loadThumbsUpCount();//头部 喜欢
        loadLikeStatus();//头部 喜欢
    }

    /**
     * Set from the "mRankingInfo" argument JSON by the generated syringe during ARouter.inject.
     * Every method here that reads it expects it to be set.
     */
    @Autowired
    RankingInfo rankingInfo;

    /**
     * Draws the names, rank, hospital, photo and like state from rankingInfo. A ranking below 1
     * shows a fixed unranked label, and any other value shows "NO." plus the number, so ranking 3
     * gives "NO.3". The rank view is hidden entirely when hasRanking is false.
     */
    private void bindBasicInfo(){
        actionBarNameView.setText(rankingInfo.doctor.getName());
        nameView.setText(rankingInfo.doctor.getName() + " " + rankingInfo.doctor.proTitleText);
        if(rankingInfo.ranking<1){
            rankView.setText("未上榜");
        }else{
            rankView.setText("NO."+rankingInfo.ranking);
        }
        if(!hasRanking()){
            rankView.setVisibility(View.GONE);
        }


        // For the placeholder avatar, gender "1" picks the male image, any other value picks the
        // female one, and a team doctor overrides both with the group image.
        int defaultPhotoId = "1".equals(rankingInfo.doctor.getGender()) ? R.drawable.doctor_male_round : R.drawable.doctor_female_round;
        if (rankingInfo.doctor.teams) {
            defaultPhotoId = R.drawable.group_default_round;
        }
        final CircleBorderTransformation circleBorderTransformation = new CircleBorderTransformation(getContext(), 1f, Color.WHITE);
        hospitalView.setText(rankingInfo.doctor.professionText + " " + rankingInfo.doctor.getOrganText());
        // The URL is the API base, then the doctor's photo path, then the avatar size suffix. The
        // image is center-cropped and then circled with a white border.
        GlideUrl url = new GlideUrl(Config.apiUrl + rankingInfo.doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar);
        Glide.with(this).load(url).transform(new CenterCrop(getContext()), circleBorderTransformation).into(new ImageTransformTarget(photoView, defaultPhotoId, circleBorderTransformation));
        // A doctor viewing their own page gets no like buttons. intValue() compares the id values,
        // not the Integer objects.
        if (rankingInfo.doctor.doctorId.intValue() == AppSession.doctor.doctorId.intValue()) {
            likeFrame.setVisibility(View.GONE);
            actionBarLikeFrame.setVisibility(View.GONE);
        }


        // Without a ranking the page starts as not liked, whatever rankingInfo.isThumbsUp says.
        if (!hasRanking()) {
            isLiked = false;
        } else {
            isLiked = rankingInfo.isThumbsUp;
        }
        likeCountView.setText(rankingInfo.thumbsUpNum + "");
        if (rankingInfo.doctor.teams) {
            groupTitleView.setText("团队成员");
        }
        // Needs likeIconView, from bindHeaderViews, and actionBarLikeIconView, from
        // onActivityCreated, to be set before this point.
        updateLikeState();
    }




    View actionBarView;

    /**
     * Liked state drawn by updateLikeState. It is first taken from rankingInfo, then overwritten
     * by loadLikeStatus, and set to true by a successful like or by an APIException cause in
     * likeDoctor.
     */
    boolean isLiked;

    /**
     * Reused buffer for getLocationOnScreen. Index 1 holds the photo's top y on screen.
     */
    int[] location = new int[2];
    /**
     * Fades actionBarView to alpha 1 over 300 ms. It returns early if a fade-in is already running
     * or the view is already opaque; otherwise it cancels any running fade-out first. The
     * interpolator doubles as a per-frame hook: it sets the action bar background alpha to 255
     * times the progress, so 0.5 gives 127. It returns the input unchanged, so the timing stays
     * linear.
     */
    private void showActionBarTitle() {
        if((actionBarShown && actionBarAnimator!=null)
                ||actionBarView.getAlpha()==1f){
            return;
        }
        if (actionBarAnimator != null) {
            actionBarAnimator.cancel();
        }
        if (actionBarView.getVisibility() == View.GONE) {
            actionBarView.setVisibility(View.VISIBLE);
        }
        actionBarShown = true;
        actionBarAnimator = actionBarView.animate().alpha(1f).setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                mRootHintView.getActionBar().getBackground().setAlpha((int) (255f * input));
                return input;
            }
        }).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                actionBarAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                actionBarAnimator = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // start() runs later from the view's message queue rather than inside the scroll callback.
        // It reads actionBarAnimator at that later time.
        actionBarView.post(new Runnable() {
            @Override
            public void run() {
                actionBarAnimator.start();
            }
        });
    }

    /**
     * Mirror of showActionBarTitle. It fades to alpha 0 over 300 ms while the background alpha
     * goes to 255 times (1 minus progress), so progress 0.25 gives 191. It returns early if a
     * fade-out is running or the view is already transparent or GONE. Only a completed fade sets
     * GONE; a cancelled fade leaves the view visible at its current alpha.
     */
    private void hideActionBarTitle() {
        if((!actionBarShown&&actionBarAnimator != null)
                || actionBarView.getAlpha() ==0f
                ||actionBarView.getVisibility() == View.GONE){
            return;
        }
        if (actionBarAnimator != null) {
            actionBarAnimator.cancel();
        }
        actionBarShown = false;


        actionBarAnimator = actionBarView.animate().alpha(0f).setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                mRootHintView.getActionBar().getBackground().setAlpha((int) (255f * (1f -input)));
                return input;
            }
        }).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                actionBarView.setVisibility(View.GONE);
                actionBarAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                actionBarAnimator = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        actionBarAnimator.start();
    }

    /**
     * True only when rankCode is non-empty and rankingType is non-zero. A set rankCode with
     * rankingType 0 still counts as unranked, which hides the rank and resets the initial liked
     * state.
     */
    public boolean hasRanking() {
        return !StringUtils.isEmpty(rankingInfo.rankCode) && rankingInfo.rankingType != 0;
    }

    /**
     * Looks up every header view the other methods write to and wires the header's click targets.
     * When this runs from onActivityCreated, medalList has not been loaded yet, so the medal row
     * starts GONE until showMedals shows it.
     */
    private void bindHeaderViews() {
        photoView = (ImageView) headerView.findViewById(R.id.iv_photo);
        blessCardHintView= (TextView) headerView.findViewById(R.id.tv_blessCardhint);
        groupTitleView = (TextView) headerView.findViewById(R.id.tv_groupTitle);
        rankView = (TextView) headerView.findViewById(R.id.tv_rank);
        likeCountView = (TextView) headerView.findViewById(R.id.tv_like_count);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        hospitalView = (TextView) headerView.findViewById(R.id.tv_hospital);
        headerView.findViewById(R.id.tv_goDoctorInfo).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                DoctorUtils.startDoctorInfo(getActivity(), rankingInfo.doctor.doctorId);
            }
        });//医生详情
        groupLayout = (FlowLayout) headerView.findViewById(R.id.flowlayout_group);
        medalsLayout = (FlowLayout) headerView.findViewById(R.id.flowlayout_medals);//头部 收到的勋章
        likeUserLayout = (FlowLayout) headerView.findViewById(R.id.likeUserFlowLayoug);
        // Opens the liked-users list for this doctor, passing showRankAction as false.
        headerView.findViewById(R.id.ll_likeUserContainer).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                Intent intent = new Intent(getActivity(), LikedUserListActivity.class);
                intent.putExtra("mDoctorId", rankingInfo.doctor.doctorId);//给mDoctorId设置一个 rankInfo.Docodr.DoctorId值

                intent.putExtra("showRankAction", false);
                startActivity(intent);
            }
        });
        likeFrame = (FrameLayout) headerView.findViewById(R.id.fram_like);
        likeFrame.setOnClickListener(likeClickListener);
        likeIconView = likeFrame.getChildAt(1);

        final LinearLayout llMedal = (LinearLayout) headerView.findViewById(R.id.ll_own_medals);
        if (CollectionUtils.isNotEmpty(medalList)) {
            llMedal.setVisibility(View.VISIBLE);
        } else {
            llMedal.setVisibility(View.GONE);
        }


        // The click does nothing until loadMedals has stored a non-empty list.
        llMedal.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                if (CollectionUtils.isNotEmpty(medalList)) {
                    Intent intent = new Intent(getActivity(), AllMedalesActivity.class);
                    intent.putExtra("mMedalList", medalList);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Shared by the header and action bar like frames. It always sends the like request, and when
     * the page is already liked it stops there with no animation. Otherwise it cancels any
     * animator stored in the frame's tag and scales the frame's second child over 250 ms: toward 0
     * if it is at full scale, toward 1 otherwise. When the animation ends, the other frame's icon
     * is given the same scale, so both buttons match.
     */
    final ClickListener likeClickListener = new ClickListener() {
        @Override
        public void onClickInternal(final View v) {
            likeDoctor(rankingInfo.doctor.doctorId);
            if (isLiked) {
                return;
            }
            if (v.getTag() != null) {
                ((ViewPropertyAnimator) v.getTag()).cancel();
            }
            final View childView = ((ViewGroup) v).getChildAt(1);

            float scale = 1f;
            if (childView.getScaleX() == 1) {
                scale = 0f;
            }
            final ViewPropertyAnimator viewPropertyAnimator = childView.animate().scaleX(scale).scaleY(scale).setDuration(250).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    v.setTag(null);
                    likeAnimator = null;
                    if (likeIconView == childView) {
                        actionBarLikeIconView.setScaleX(likeIconView.getScaleX());
                        actionBarLikeIconView.setScaleY(likeIconView.getScaleY());
                    } else {
                        likeIconView.setScaleX(actionBarLikeIconView.getScaleX());
                        likeIconView.setScaleY(actionBarLikeIconView.getScaleY());
                    }


                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    likeAnimator = null;
                    v.setTag(null);

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            viewPropertyAnimator.start();
            // Stored in the tag so a second tap on the same frame cancels it. Stored in
            // likeAnimator so a failed request in likeDoctor can cancel it.
            v.setTag(viewPropertyAnimator);
            likeAnimator = viewPropertyAnimator;
        }
    };




    /**
     * Appends one avatar-and-name item per doctor to groupLayout without clearing it first, and
     * each item opens that doctor's info page on click. A null or empty list hides the whole group
     * section.
     */
    private void showGroupDoctors(ArrayList<Doctor> doctors) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        if (CollectionUtils.isNotEmpty(doctors)) {
            for (final Doctor doctor : doctors) {
                View item = inflater.inflate(R.layout.ngr_patient_item_page_group, groupLayout, false);
                TextView textView = (TextView) item.findViewById(R.id.tv_name);
                ImageView iv_photo = (ImageView) item.findViewById(R.id.iv_group_photo);
                DoctorUtils.displayAvatar(doctor, iv_photo, true);
                textView.setText(doctor.getName());
                item.setOnClickListener(new ClickListener() {
                    Doctor groupDoctor = doctor;
                    @Override
                    public void onClickInternal(View v) {
                        DoctorUtils.startDoctorInfo(getActivity(), groupDoctor.doctorId);
                    }
                });
                groupLayout.addView(item);
            }
        } else {
            headerView.findViewById(R.id.ll_group).setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the like count using the fixed argument "7". A wrapper with a null result becomes an
     * APIException carrying the server message. onError ignores it, so the count from rankingInfo
     * stays on screen.
     */
    private void loadThumbsUpCount() {
        ApiClient.getInstance().create(PatientExtraHttpApi.class).getDocThumbsUpNum(rankingInfo.doctor.doctorId, "7").flatMap(new Function<ResultWrapper<Integer>, Observable<Integer>>() {
            @Override
            public Observable<Integer> apply(ResultWrapper<Integer> rankThumbsUpResultWrapper) throws Exception {
                if (rankThumbsUpResultWrapper.result == null) {
                    return Observable.error(new APIException(200, rankThumbsUpResultWrapper.message));
                }
                return Observable.just(rankThumbsUpResultWrapper.result);
            }
        }).compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new Observer<Integer>() {
            // Also updates rankingInfo, so a later increment in likeDoctor starts from the
            // server's count.
            private void setThumbsUp(Integer count) {
                rankingInfo.thumbsUpNum = count;
                likeCountView.setText(rankingInfo.thumbsUpNum + "");
            }

            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(Integer value) {
                setThumbsUp(value);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * The group flag is 1 for a team doctor and 2 otherwise. On error, showGroupDoctors gets null,
     * which hides the group section.
     */
    private void loadGroupDoctors() {
        ApiClient.getInstance().create(PatientExtraHttpApi.class).findDoctorsByGroupFlag(rankingInfo.doctor.doctorId, rankingInfo.doctor.teams ? 1 : 2)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new Observer<ArrayList<Doctor>>() {
            private void handleGroupDoctors(ArrayList<Doctor> doctors) {
                showGroupDoctors(doctors);
            }

            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(ArrayList<Doctor> value) {
                handleGroupDoctors(value);
            }

            @Override
            public void onError(Throwable e) {
                showGroupDoctors(null);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Asks for the doctors who liked this page, starting at offset 0, and keeps only each
     * feedback's doctor. A null or empty result maps to an empty list. On error, showLikedUsers
     * gets null; in both cases the container is hidden.
     */
    private void loadLikedUsers() {
        RankingQueryVO query = new RankingQueryVO();
        query.userId = rankingInfo.doctor.doctorId;
        query.start = 0;
        ApiClient.getInstance().create(PatientExtraHttpApi.class).queryDocThumbsUp(query)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .map(new Function<ResultWrapper<ArrayList<Feedback>>, ArrayList<Doctor>>() {
                    @Override
                    public ArrayList<Doctor> apply(ResultWrapper<ArrayList<Feedback>> result) throws Exception {
                        if (CollectionUtils.isNotEmpty(result.result)) {
                            ArrayList<Doctor> doctors = new ArrayList<>(10);
                            for (Feedback feedback : result.result) {
                                doctors.add(feedback.doctor);
                            }
                            return doctors;
                        }
                        return new ArrayList<>(0);
                    }
                }).subscribe(new Observer<ArrayList<Doctor>>() {
            private void handleLikedUsers(ArrayList<Doctor> doctors) {
                showLikedUsers(doctors);
            }

            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(ArrayList<Doctor> value) {
                handleLikedUsers(value);
            }

            @Override
            public void onError(Throwable e) {
                showLikedUsers(null);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Clears likeUserLayout and refills it with one avatar-and-name item per doctor, then shows
     * the container. A null or empty list hides the container instead.
     */
    private void showLikedUsers(ArrayList<Doctor> doctors) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        if (CollectionUtils.isNotEmpty(doctors)) {
            headerView.findViewById(R.id.ll_likeUserContainer).setVisibility(View.VISIBLE);
            likeUserLayout.removeAllViews();
            for (Doctor doctor : doctors) {
                final View item = inflater.inflate(R.layout.ngr_patient_item_page_liked_user, likeUserLayout, false);
                TextView textView = (TextView) item.findViewById(R.id.tv_name);
                ImageView iv_photo = (ImageView) item.findViewById(R.id.iv_photo);
                DoctorUtils.displayAvatar(doctor, iv_photo, true);
                textView.setText(doctor.getName());
                likeUserLayout.addView(item);

            }
        } else {
            headerView.findViewById(R.id.ll_likeUserContainer).setVisibility(View.GONE);
        }
    }

    /**
     * After a successful like, inserts the signed-in doctor's avatar and name at index 0 of
     * likeUserLayout, so it appears first. It makes the container visible even if an empty list
     * had hidden it.
     */
    private void addSelfLikedUser() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        headerView.findViewById(R.id.ll_likeUserContainer).setVisibility(View.VISIBLE);

        View item = inflater.inflate(R.layout.ngr_patient_item_page_liked_user, likeUserLayout, false);
        TextView textView = (TextView) item.findViewById(R.id.tv_name);
        ImageView iv_photo = (ImageView) item.findViewById(R.id.iv_photo);
        DoctorUtils.displayAvatar(AppSession.doctor, iv_photo, true);
        textView.setText(AppSession.doctor.getName());
        likeUserLayout.addView(item, 0);

    }

    /**
     * Appends one 36dp square ImageView per medal to medalsLayout. Codes "0001", "0002" and "0003"
     * pick small medal images 0, 1 and 2, and any other code leaves the view without an image. A
     * null or empty list hides the medal row.
     */
    private void showMedals(ArrayList<RankingMedal> medals) {
        if (CollectionUtils.isNotEmpty(medals)) {
            headerView.findViewById(R.id.ll_own_medals).setVisibility(View.VISIBLE);
            for (RankingMedal medal : medals) {
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                final FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(DisplayUtils.dpToPx(36), DisplayUtils.dpToPx(36));
                medalsLayout.addView(iv, layoutParams);


                if (medal.rankingmedal.medalCode.equals("0001")) {
                    iv.setImageResource(R.drawable.ngr_patient_metdals_small_0);
                } else if (medal.rankingmedal.medalCode.equals("0002")) {
                    iv.setImageResource(R.drawable.ngr_patient_metdals_small_1);
                } else if (medal.rankingmedal.medalCode.equals("0003")) {
                    iv.setImageResource(R.drawable.ngr_patient_metdals_small_2);
                }
            }

        } else {
            headerView.findViewById(R.id.ll_own_medals).setVisibility(View.GONE);
        }
    }

    /**
     * Queries brand themes for this doctor and organ, starting at offset 0. An empty or null
     * result is thrown as an APIException and swallowed by onError, so no action is added.
     * Otherwise a white text action goes into the action bar. Its click opens the web page
     * directly when there is exactly one theme, or the brand list activity with the doctor id when
     * there are more.
     */
    private void loadBrandThemes() {
        QueryDoctortheme request = new QueryDoctortheme();
        request.doctorId = rankingInfo.doctor.doctorId;
        request.start = 0;
        request.organId = rankingInfo.doctor.getOrgan();
        ApiClient.getInstance().create(PatientExtraHttpApi.class).queryDoctorTheme(request)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .map(new Function<ResultWrapper<ArrayList<DoctorTheme>>, ArrayList<DoctorTheme>>() {
                    @Override
                    public ArrayList<DoctorTheme> apply(ResultWrapper<ArrayList<DoctorTheme>> result) throws Exception {
                        if (!CollectionUtils.isNotEmpty(result.result)) {
                            throw new APIException(200, "数据为空");

                        }
                        return result.result;
                    }
                }).subscribe(new Observer<ArrayList<DoctorTheme>>() {
            private void handleThemes(final ArrayList<DoctorTheme> themes) {
                final ActionbarFrameLayout.ActionItem2 actionItem2 = new ActionbarFrameLayout.ActionItem2("品牌宣传") {
                    @Override
                    public void onItemClick(View view) {
                        if (CollectionUtils.isNotEmpty(themes)) {
                            if (themes.size() == 1) {
                                DoctorBrandWebActivity.start(getActivity(), themes.get(0));
                            } else {
                                Intent intent = new Intent(getActivity(), DoctorBrandListActivity.class);
                                intent.putExtra("mDoctorId", rankingInfo.doctor.doctorId);
                                startActivity(intent);
                            }

                        }
                    }
                };
                // Opaque white in ARGB.
                actionItem2.textColor = 0xffffffff;
                mRootHintView.getActionBar().addAction(actionItem2);
            }

            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(ArrayList<DoctorTheme> value) {
                handleThemes(value);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Fetches up to 100 medals, and a null result becomes an empty list. handleMedals stores the
     * list in medalList before drawing it, so the medal row's click handler can pass it on. Errors
     * are ignored, leaving medalList null and the row as bindHeaderViews left it.
     */
    private void loadMedals(){
        RankingQueryVO request = new RankingQueryVO();
        request.userId = rankingInfo.doctor.doctorId;
        request.limit = 100;
        ApiClient.getInstance().create(PatientExtraHttpApi.class).getMedalItemByQuery(request)
                .map(new Function<ResultWrapper<ArrayList<RankingMedal>>, ArrayList<RankingMedal>>() {
                    @Override
                    public ArrayList<RankingMedal> apply(ResultWrapper<ArrayList<RankingMedal>> result) throws Exception {
                        if(result.result==null){
                            return new ArrayList<>();
                        }
                        return result.result;
                    }
                }).compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new Observer<ArrayList<RankingMedal>>() {
            private void handleMedals(final ArrayList<RankingMedal> medals) {
                DoctorHompageFragment.this.medalList = medals;
                showMedals(medals);
            }
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull io.reactivex.disposables.Disposable d) {

            }
            @Override
            public void onNext(ArrayList<RankingMedal> value) {
                handleMedals(value);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }

        });
    }

    /**
     * Asks whether the signed-in doctor has liked this doctor. isLiked takes the negated result,
     * while rankingInfo.isThumbsUp stores the result as-is, and then updateLikeState redraws. For
     * example, a result of false draws the liked state.
     */
    private void loadLikeStatus(){
        RankFeedbackRequest request = new RankFeedbackRequest();
        request.userId = AppSession.doctor.doctorId;
        request.doctorId = rankingInfo.doctor.doctorId;
        ApiClient.getInstance().create(PatientExtraHttpApi.class).checkThumbsUp(request).compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new RxObserver<ResultWrapper<Boolean>>() {

            private void handleFeedback(ResultWrapper<Boolean> feedbackResult) {
                //需要将isThumbsUp返回值取反
                isLiked = !feedbackResult.result;
                rankingInfo.isThumbsUp = feedbackResult.result;
                updateLikeState();
            }
            @Override
            public void onNext(ResultWrapper<Boolean> value) {
                handleFeedback(value);
            }
            @Override
            public void onError(Throwable e) {

            }
        });

    }

    /**
     * Draws isLiked onto both like icons and the count. Liked sets both icons to scale 1 and the
     * count to the red colour; not liked sets scale 0 and the secondary text colour.
     */
    private void updateLikeState() {
        if (isLiked) {
            actionBarLikeIconView.setScaleX(1);
            actionBarLikeIconView.setScaleY(1);
            likeIconView.setScaleX(1);
            likeIconView.setScaleY(1);
            likeCountView.setTextColor(getActivity().getResources().getColor(R.color.ngr_patient_textRed));
        } else {
            actionBarLikeIconView.setScaleX(0);
            actionBarLikeIconView.setScaleY(0);
            likeIconView.setScaleX(0);
            likeIconView.setScaleY(0);
            likeCountView.setTextColor(getActivity().getResources().getColor(R.color.ngr_textColorSecondary));
        }
    }
    /**
     * Sends a like from the signed-in doctor. On success, isLiked becomes true, the count goes up
     * by one (5 becomes 6), the current doctor is added first in the liked-users row and the count
     * turns red. The icon scales are left to the click animation.
     */
    public void likeDoctor(int doctorId) {
        RankFeedbackRequest request = new RankFeedbackRequest();
        request.userId = AppSession.doctor.doctorId;
        request.doctorId = doctorId;
        ApiClient.getInstance().create(PatientExtraHttpApi.class).rankThumbsUp(request)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull io.reactivex.disposables.Disposable d) {

                    }

                    private void handleLikeSuccess(String data){

                        isLiked = true;
                        rankingInfo.thumbsUpNum++;
                        likeCountView.setText(rankingInfo.thumbsUpNum + "");
                        addSelfLikedUser();
                        likeCountView.setTextColor(getActivity().getResources().getColor(R.color.ngr_patient_textRed));
                    }
                    @Override
                    public void onNext(String value) {
                        handleLikeSuccess(value);

                    }

                    @Override
                    public void onError(Throwable e) {

                        // Cancelling runs the click animation's cancel listener, which clears the
                        // frame tag. updateLikeState below then snaps both icons to match isLiked.
                        if (likeAnimator != null) {
                            likeAnimator.cancel();
                            likeAnimator = null;
                        }
                        // Checks the cause, not e itself, so only an APIException wrapped as the
                        // cause marks the page as liked. Either way, the error message is shown as
                        // a toast.
                        if (e.getCause() instanceof APIException) {
                            isLiked = true;
                        }
                        updateLikeState();
                        ToastHelper.showShort(e.getMessage());

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
