/*
 * Shows a doctor's follow-up dashboard, with statistics, a vertical list of forms and a horizontal
 * strip of modules, all filled from one server request. onCreate checks access, builds the views
 * and two adapters over shared lists, and then calls loadData. On success, loadData refills those
 * lists in place, sets which empty and container views are visible, and writes the statistics
 * texts. The data reloads on resume once forms are present, and again when an event-bus string
 * asks for it. Scrolling fades the action bar background between transparent and opaque through
 * one reused animator.
 */
package com.syteza.ngaridoctor.patient;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListView;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StatusBarUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.FindFormListAndModuleListRequest;
import com.syteza.ngaridoctor.http.response.FindFormListAndModuleListResponse;
import com.syteza.ngaridoctor.http.response.FindMyFormListResponse;
import com.syteza.ngaridoctor.patient.data.MyPatientFollowUpAdapter;
import com.syteza.ngaridoctor.patient.data.MyPatientModleAdapter;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Screen reachable by router path or by start; taps on the form and module containers open their
 * full-list screens.
 */
@Route(path = "/patient/myfollowup")
public class MyPatientFollowupActivity extends SysFragmentActivity {

    private SysListView formListView;
    private RecyclerView moduleListView;
    private LinearLayout formEmptyLayout, moduleEmptyLayout;
    private RelativeLayout formContainer, moduleContainer;

    /**
     * Both lists are the same objects handed to the adapters, so loadData must clear and refill
     * them rather than replace them, or the adapters would keep showing stale data.
     */
    private ArrayList<FindMyFormListResponse> formList;
    private ArrayList moduleList;
    private MyPatientFollowUpAdapter formAdapter;
    private MyPatientModleAdapter moduleAdapter;

    /**
     * Incremented after every finished load, whether it succeeded or failed.
     */
    int refreshCount;
    NestedScrollView scrollView;
    ValueAnimator alphaAnimator;
    private TextView rankText, rankNumText, chatSumText, patientSumText, monthSumText, formTotalText, moduleTotalText;
    ImageView statisticsImage;

    Drawable actionBarBackground;

    /**
     * Alpha last applied to the action bar background, from 0 to 255; each fade animation starts
     * from this value.
     */
    private int currentAlpha;

    public static void start(Context context) {
        Intent starter = new Intent(context, MyPatientFollowupActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_patient_activity_mypatient_followup);
        // On denial, onCreate returns before initViews and EventBus registration, so the lists,
        // views and adapters stay null.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        initViews();
        loadData();
        mHintView.getActionBar().setTitle(getString(R.string.ngr_patient_my_management_title));

        mHintView.refreshActionBar();
        // Registration lets onEventMainThread receive posted strings; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The transparent status bar and taller action bar apply only on API 21 and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        StatusBarUtils.setTransparentStatusBar(this);
        ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).setFitsSystemWindows(false);
        // The action bar grows by the status bar height and is padded by the same amount, so its
        // background extends behind the status bar while its content sits below it; for example, a
        // 24 px status bar and a 48 px top bar give a 72 px bar with 24 px top padding.
        mHintView.getActionBar().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getStatusBarHeight(getActivity())
                + (int) getResources().getDimension(R.dimen.top_bar_height)));
        mHintView.getActionBar().setPadding(0, DisplayUtils.getStatusBarHeight(getActivity()), 0, 0);
    }

    private void loadData() {
        FindFormListAndModuleListRequest request = new FindFormListAndModuleListRequest();
        request.doctId = Integer.valueOf(AppSession.doctorId);
        request.modleNum = 5;
        request.formNum = 2;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                FindFormListAndModuleListResponse response = (FindFormListAndModuleListResponse) result;
                // Clear-then-addAll keeps the list identity the adapters depend on.
                formList.clear();
                moduleList.clear();
                formList.addAll(response.myFormList.list);
                moduleList.addAll(response.myModuleList);
                //显示空页面
                if (formList.size() > 0) {
                    formEmptyLayout.setVisibility(View.INVISIBLE);
                    // The form container shows when there is more than one group, or when the only
                    // group holds more than one form; one group with 1 form hides it, while one
                    // group with 3 forms shows it.
                    if (formList.size() > 1) {
                        formContainer.setVisibility(View.VISIBLE);
                    } else if (formList.get(0).formList.size() > 1) {
                        formContainer.setVisibility(View.VISIBLE);
                    } else {
                        formContainer.setVisibility(View.GONE);
                    }
                } else {
                    formEmptyLayout.setVisibility(View.VISIBLE);
                    formContainer.setVisibility(View.GONE);
                }

                // Levels other than 1 to 3 leave whatever image was set before.
                switch (response.level) {
                    case 1:
                        statisticsImage.setImageResource(R.drawable.ngr_patient_back_followup_statistics_1);
                        break;
                    case 2:
                        statisticsImage.setImageResource(R.drawable.ngr_patient_back_followup_statistics_2);
                        break;
                    case 3:
                        statisticsImage.setImageResource(R.drawable.ngr_patient_back_followup_statistics_3);
                        break;
                }

                // INVISIBLE keeps the empty layout's space, unlike GONE.
                if (moduleList.size() > 0) {
                    moduleEmptyLayout.setVisibility(View.INVISIBLE);
                } else {
                    moduleEmptyLayout.setVisibility(View.VISIBLE);
                }

                // The module container shows only with two or more modules.
                if (moduleList.size() > 1) {
                    moduleContainer.setVisibility(View.VISIBLE);
                } else {
                    moduleContainer.setVisibility(View.GONE);
                }

                int width = getWindowManager().getDefaultDisplay().getWidth();
                // A lone module is centred by a left margin of (screen width − space_560) / 2; for
                // example, 1080 px and a 560 px dimension give 260 px. With other counts, the
                // margin is reset to 0 so that centring from an earlier reload does not persist.
                if (moduleList.size() == 1) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    params.leftMargin = (width - getResources().getDimensionPixelOffset(R.dimen.space_560)) / 2;
                    moduleListView.setLayoutParams(params);
                } else if (moduleListView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) moduleListView.getLayoutParams()).leftMargin = 0;
                    moduleListView.requestLayout();
                }
                refreshCount++;
                formAdapter.notifyDataSetChanged();
                moduleAdapter.notifyDataSetChanged();

                patientSumText.setText("" + response.followChatPatientSum);
                rankText.setText(response.followChatRankText);
                // If the marker appears exactly once with text after it, the part after it goes to
                // the underlined rankNumText and the prefix plus marker stays in rankText. A
                // trailing marker yields one part, because split drops empty trailing strings, and
                // a doubled marker yields three, so in both cases the full text stays as set
                // above.
                if (response.followChatRankText != null && response.followChatRankText.contains("排名第")) {
                    String[] temp = response.followChatRankText.split("排名第");
                    if (temp.length == 2) {
                        rankNumText.setVisibility(View.VISIBLE);
                        rankNumText.setText(temp[1]);
                        rankText.setText(temp[0] + "排名第");
                    }
                }
                chatSumText.setText("" + response.followChatSum);
                monthSumText.setText("" + response.followChatThisMonSum);
                // The "all" labels are only rewritten when totals are positive; otherwise they
                // keep their previous text.
                if (response.myFormList.totalNum > 0)
                    formTotalText.setText("全部(" + response.myFormList.totalNum + ")");
                if (response.moduleTotalNum > 0) {
                    moduleTotalText.setText("全部");
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorcode, String errormessage) {
                // On failure, the lists, adapters and texts keep the contents of the last
                // successful load.
                refreshCount++;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads happen only after forms have been shown once; the null test covers the early
        // return in onCreate.
        if (null != formList && 0 != formList.size()) {
            loadData();

        }
    }

    private void initViews() {
        formList = new ArrayList<>();
        moduleList = new ArrayList();
        statisticsImage = (ImageView) findView(R.id.iv_followup_statistics);
        moduleTotalText = (TextView) findView(R.id.tv_moduleTotalNum);
        formTotalText = (TextView) findView(R.id.tv_formListNum);
        scrollView = (NestedScrollView) findView(R.id.nestedScrollView);
        patientSumText = (TextView) findView(R.id.tv_followChatPatientSum);
        rankText = (TextView) findView(R.id.tv_followChatRankText);
        rankNumText = (TextView) findView(R.id.tv_followChatRankNum);
        rankNumText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        chatSumText = (TextView) findView(R.id.tv_followChatSum);
        monthSumText = (TextView) findView(R.id.tv_followChatThisMonSum);
        formListView = (SysListView) findViewById(R.id.lv_myform);
        moduleListView = (RecyclerView) findViewById(R.id.lv_myfollowup_modle);
        formEmptyLayout = (LinearLayout) findViewById(R.id.ll_form_empty);
        formContainer = (RelativeLayout) findViewById(R.id.rl_myform);
        moduleContainer = (RelativeLayout) findViewById(R.id.rl_my_followupmodle);
        moduleEmptyLayout = (LinearLayout) findViewById(R.id.ll_modle_empty);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        moduleListView.setLayoutManager(linearLayoutManager);
        // Taps on these two containers are routed to onClick.
        setClickableItems(new int[]{R.id.rl_myform, R.id.rl_my_followupmodle});
        formAdapter = new MyPatientFollowUpAdapter(this, formList);
        moduleAdapter = new MyPatientModleAdapter(this, moduleList, R.layout.ngr_patient_item_mypatient_followup_modle);
        formListView.setAdapter(formAdapter);
        moduleListView.setAdapter(moduleAdapter);
        formListView.setScrollbarFadingEnabled(true);

        // Fade the action bar background in or out depending on scroll direction and position
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolling up while above the action bar's full height fades the bar out.
                // Scrolling down past half its height fades it in. For a 150 px bar, moving up at
                // 100 gives 0, and moving down at 80 gives 255; between 75 and 150, the direction
                // decides.
                if (oldScrollY > scrollY && scrollY < mHintView.getActionBar().getHeight()) {
                    animateAlpha(0);
                }
                if (oldScrollY < scrollY && scrollY > mHintView.getActionBar().getHeight() / 2) {
                    animateAlpha(255);
                }
            }
        });

        // mutate gives this drawable its own state, so changing its alpha does not change other
        // drawables sharing the resource; the bar starts fully transparent.
        actionBarBackground = mHintView.getActionBar().getBackground().mutate();
        actionBarBackground.setAlpha(0);
        currentAlpha = 0;
    }


    /**
     * The animator is created lazily, and its interpolator is chosen from the direction of the
     * first call only and kept afterward. Later calls cancel any running fade and restart it.
     */
    private void animateAlpha(int desAlpha) {
        if (alphaAnimator == null) {
            alphaAnimator = new ValueAnimator();
            alphaAnimator.setDuration(250);
            alphaAnimator.setInterpolator(desAlpha > currentAlpha ? new FastOutLinearInInterpolator() : new LinearOutSlowInInterpolator());
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setActionBarAlpha((Integer) animation.getAnimatedValue());
                }
            });
        } else if (alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
        // Starting from currentAlpha lets a reversed scroll continue from the value on screen, not
        // jump.
        alphaAnimator.setIntValues(currentAlpha, desAlpha);
        alphaAnimator.start();
    }

    /**
     * EventBus calls this on the main thread by method name; only the two update strings trigger a
     * reload, and any other string is ignored.
     */
    public void onEventMainThread(String des) {
        if (des.equals("updateform") || des.equals("updateforminadapter")) {
            loadData();
        }
    }

    private void setActionBarAlpha(int alpha) {
        // Equal values are skipped to avoid redundant redraws.
        if (alpha != currentAlpha) {
            currentAlpha = alpha;
            actionBarBackground.setAlpha(currentAlpha);
            // Redraws the bar on the next animation frame so the new alpha shows.
            ViewCompat.postInvalidateOnAnimation(mHintView.getActionBar());
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_myform) {
            FindFormListActivity.start(MyPatientFollowupActivity.this);

        } else if (i == R.id.rl_my_followupmodle) {
            // Opens the module picker with an event whose values are null, zero or false.
            RandomModelActivity.startWithEvent(getActivity(), new SelectPatientsEvent(null, null, 0, null, false, 0));

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
