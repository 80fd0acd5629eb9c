/*
 * Shows a pickable list of drugs in one of three modes chosen by the fragment arguments: a
 * doctor's common drugs, a live keyword search placed in the action bar, or a paged listing of one
 * drug class. onCreate reads the mode and the intent extras, getLayout builds a RefreshHandler
 * with all refresh features off, and onActivityCreated calls loadByType, which turns on only what
 * that mode needs and starts its first request. Every response goes through updateDrugList, which
 * picks the empty-state view and either creates the adapter or replaces or appends its rows. Row
 * taps are reported through the EventBus event classes declared at the bottom, and for
 * medicationType 3 they also update the shared RecipeDrugHolder.selectedDrugs list.
 */
package com.syteza.ngaridoctor.recipe;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.request.AdviceService_SaveDrugAdvice;
import com.syteza.ngaridoctor.http.request.FindAllInDrugClassByOrgan;
import com.syteza.ngaridoctor.http.request.FindCommonDrugLists;
import com.syteza.ngaridoctor.http.request.SearchMedicationByName;
import com.syteza.ngaridoctor.http.response.MedicationListResponse;
import com.syteza.ngaridoctor.recipe.common.RecipeDrugHolder;
import com.syteza.ngaridoctor.recipe.data.MedicationListAdapter;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.base.DrugList;
import eh.entity.bus.Advice;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class MedicationListFragment extends SysFragment {
    /**
     * Read from the intent extra "medicationType", default 1; the value 3 switches to the
     * Chinese-medicine item layout, keeps the no-input hint hidden and changes what a row tap
     * does.
     */
    private int medicationType;
    private int organId;
    /**
     * Created by the first updateDrugList call and reused afterwards, so it is null until the
     * first response arrives.
     */
    MedicationListAdapter drugAdapter;
    private EditText searchEditText;
    /**
     * Inflated only in setupSearchBar, so it stays null in modes 0 and 2.
     */
    View noInputHintView;
    private RecyclerView recyclerView;
    private DicItem dicItem;
    private int listType = 0;  //0为常用药  1为搜索框 2为完整列表
    /**
     * Intent extra "type", default -1; when it is 3, a tap on a row of a type other than 3 posts
     * DruglistEvent instead of MedicationEvent.
     */
    private int entryType;
    /**
     * Start index sent with the next drug-class page request; it advances by 10 per request and is
     * rolled back by 10 when that request fails.
     */
    private int pageOffset;
    private RefreshHandler refreshHandler;

    @Override
    public int getLayoutResource() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when setMedicationListType was called before the fragment was
        // attached; otherwise the mode stays 0.
        if (getArguments() != null) {
            listType = getArguments().getInt("medicationListType", 0);
        }
        // These four values come from the host activity's intent, not from the arguments, so every
        // instance of this fragment in one activity shares them.
        medicationType = getActivity().getIntent().getIntExtra("medicationType", 1);
        LogUtils.e(medicationType + "mMedicationType");
        organId = getActivity().getIntent().getIntExtra("organId", 0);
        entryType = getActivity().getIntent().getIntExtra("type", -1);
        // May be null; getTitle and loadDrugClassPage dereference it in mode 2, so that mode needs
        // the extra set.
        dicItem = (DicItem) getActivity().getIntent().getSerializableExtra("dicItem");

    }

    /**
     * Replaces any existing arguments with a new bundle, so it has to be called before the
     * fragment is added; onCreate reads the value back under the same key.
     */
    public void setMedicationListType(int medicationListType) {
        Bundle bundle = new Bundle();
        bundle.putInt("medicationListType", medicationListType);
        setArguments(bundle);
    }

    @Override
    public String getTitle() {
        // Mode 0 returns null and mode 1 an empty title, because the search bar later takes over
        // the action bar; mode 2 names the screen after the drug class.
        switch (listType) {
            case 0:
                return null;
            case 1:
                return "";
            case 2:
                // An empty key gets the generic all-medication title; any other key uses the
                // item's own display text.
                if (TextUtils.isEmpty(dicItem.getKey())) {
                    return mActivity.getString(R.string.ngr_recipe_activity_title_allmedication);
                } else {
                    return dicItem.getText();
                }
        }
        return null;
    }

    @Override
    public View getLayout() {
        // All three refresh features start disabled here; loadByType enables pull-to-refresh and
        // load-more only for the modes that use them.
        refreshHandler = new RefreshHandler(getActivity(), RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setBackgroundColor(getContext().getResources().getColor(R.color.ngr_windowBackground));
        PtrFrameLayout layout = refreshHandler.getPtrFrame();
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // The pull-to-refresh frame, not the RecyclerView, is the fragment's root view.
        return layout;

    }

    /**
     * Mode 2 calls this before the first page and on every pull-to-refresh, so the next request
     * starts from index 0.
     */
    private void resetOffset() {
        pageOffset = 0;
    }

    /**
     * 将搜索栏添加到标题中
     */
    private void setupSearchBar() {
        // Clears the existing actions and title so the inflated input layout fills the action bar;
        // the cancel button inside it is handled by onClick.
        mRootHintView.getActionBar().clearActions();
        mRootHintView.getActionBar().setTitle("");
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View searchbar = layoutInflater.inflate(R.layout.ngr_recipe_layout_actionbar_input, mRootHintView.getActionBar(), false);
        noInputHintView = layoutInflater.inflate(R.layout.ngr_recipe_layout_esprescribing_search_noinput_hintview, refreshHandler.getHintViewFrame(), false);
        mRootHintView.getActionBar().addView(searchbar);
        //中药类型不显示无输入提示
        if (medicationType != 3) {
            // For type 3 the hint is inflated but never attached, and setNoInputHintVisibility
            // skips that type as well.
            refreshHandler.getHintViewFrame().addView(noInputHintView);
        }
        searchEditText = (EditText) findViewById(R.id.edtsearchcontent);
        searchEditText.requestFocus();
        setClickableItems(new int[]{R.id.btncancel});
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change that leaves non-empty text fires a new search; stale replies are
                // dropped in searchByKeyword's callback by comparing them against the current
                // text.
                if (!TextUtils.isEmpty(s)) {
                    String searchText = s.toString();
                    searchByKeyword(searchText);
                    setNoInputHintVisibility(View.GONE);
                } else {
                    // Clearing the box hides any empty view and empties the list; updateDrugList
                    // shows no empty view here because the search text is empty.
                    refreshHandler.getHintViewFrame().hide();
                    updateDrugList(Collections.<DrugList>emptyList(), false);
                    setNoInputHintVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable edit) {

            }
        });
    }

    /**
     * Single sink for all three modes: data replaces the adapter rows, or is appended when more is
     * true, and an empty result chooses between the search-specific empty view and a plain empty
     * message. It returns early once the fragment's context is gone, so late network callbacks do
     * nothing.
     */
    private void updateDrugList(List<DrugList> data, boolean more) {
        if (!isContextEnable()) {
            return;
        }

        // A null response is treated as an empty list, so it reaches the empty-state branch below.
        if (null == data) {
            data = Collections.emptyList();
        }
        if (null != drugAdapter) {
            // In search mode the old rows are cleared first, so an empty reply for a new keyword
            // counts as an empty list below instead of leaving the previous results on screen.
            if(listType == 1){
                drugAdapter.getData().clear();
            }
        }

        if (CollectionUtils.isNotEmpty(data)) {
            refreshHandler.getHintViewFrame().hide();
        } else if (null == drugAdapter || (null != drugAdapter && !CollectionUtils.isNotEmpty(drugAdapter.getData()))) {
            if (listType == 1) {
                // An empty search reply shows the suggestion form only while text is present;
                // clearing the box also sends an empty list but must leave the no-input hint in
                // place.
                if (null != searchEditText && !TextUtils.isEmpty(searchEditText.getText())) {
                    showEmptyView();
                }
            } else {
                refreshHandler.getHintViewFrame().showEmpty(-1, mActivity.getString(R.string.ngr_recipe_eprescribing_hint_empty_medication), null);
            }

        }


        if (null != drugAdapter) {
            // Mode 2 passes more as true for every page after the first; see loadDrugClassPage.
            if (more) {
                drugAdapter.addDataList(data);
            } else {
                drugAdapter.setDataList(data);
            }
            drugAdapter.notifyDataSetChanged();
        } else {
            // The item layout and click behaviour are fixed when the adapter is built, using
            // medicationType and entryType as read in onCreate.
            drugAdapter = new MedicationListAdapter(data, getItemLayoutRes(), getActivity(), medicationType, entryType);
            drugAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<DrugList>() {

                @Override
                public void onItemClick(View view, int position, DrugList drugList) {
                    // Types other than 3 only post an event carrying the tapped drug and the host
                    // activity, and leave this screen open.
                    if (medicationType != 3) {
                        if (entryType == 3) {
                            EventBus.getDefault().post(new DruglistEvent(drugList, getActivity(), 3));
                        } else {
                            EventBus.getDefault().post(new MedicationEvent(drugList, getActivity(), 4));
                        }
                    } else {
                        LogUtils.e(drugList.getDrugId() + "getDrugId");
                        //中药
                        for (int i = 0; i < RecipeDrugHolder.selectedDrugs.size(); i++) {
                            //该药已存在，询问是否替换
                            if (RecipeDrugHolder.selectedDrugs.get(i).getDrugId() == drugList.getDrugId()) {
                                final int dosIndex = i;
                                final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
                                builder.setMessage(getString(R.string.ngr_recipe_yijingtianjia));

                                builder.setPositiveButton(getString(R.string.ngr_recipe_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the index of the matching entry travels in the
                                        // event, not the newly tapped drug, and the screen closes
                                        // afterwards.
                                        EventBus.getDefault().post(new AddDrugEvent(dosIndex, true));
                                        dialog.dismiss();
                                        finish();
                                    }
                                });

                                builder.setNegativeButton(getString(R.string.ngr_recipe_nop), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining keeps the screen open so another drug can be
                                        // picked.
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                                return;
                            }
                        }
                        // A drug not yet selected is appended to the shared list before
                        // DrugAddedEvent is posted, so listeners already find it in
                        // RecipeDrugHolder.selectedDrugs.
                        RecipeDrugHolder.selectedDrugs.add(drugList);
                        EventBus.getDefault().post(new DrugAddedEvent(drugList));
                        finish();
                    }
                }
            });

            recyclerView.setAdapter(drugAdapter);
        }
    }


    /**
     * Type 3 rows use the Chinese-medicine item layout; all other types share the standard
     * medication row.
     */
    public int getItemLayoutRes() {
        if (medicationType == 3) {
            return R.layout.ngr_recipe_item_chinese_medicine;
        }
        return R.layout.ngr_recipe_item_medication_info;
    }


    /**
     * Builds the custom empty view for a search with no hits: a tip line plus a text box for
     * sending a suggestion, whose submit button works only while the box holds text. The view is
     * installed through setCustomEmptyView.
     */
    private void showEmptyView() {
        View view = View.inflate(getContext(), R.layout.ngr_recipe_layout_empty_no_medicine, null);
        final SysEditText commentContent = (SysEditText) view.findViewById(R.id.comment_content);
        final Button submitButton = (Button) view.findViewById(R.id.button_addrecipe_submit);
        TextView textViewTip = (TextView) view.findViewById(R.id.textview_tip);
        StringBuilder tipContent = new StringBuilder();
        // The three leading spaces leave room for the icon: the image span below replaces the
        // first character (range 0 to 1) with the tip drawable.
        tipContent.append("   ").append(mActivity.getString(R.string.ngr_recipe_addrecipe_no_medicine_tip));
        ImageSpan imageSpan = new ImageSpan(mActivity, R.drawable.ngr_recipe_tishi, ImageSpan.ALIGN_BASELINE);
        SpannableString icon = new SpannableString(tipContent);
        icon.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewTip.setText(icon);
        commentContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The click listener is attached or removed on every edit, so an empty box leaves
                // the button inert; s is the live Editable, so the text sent is whatever the box
                // holds at click time.
                if (s.length() > 0) {
                    submitButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ngr_recipe_corner_gradient_light_gray2));
                    submitButton.setOnClickListener(new ClickListener() {
                        @Override
                        public void onClickInternal(View v) {
                            LoadingDialog.show(mActivity);
                            AdviceService_SaveDrugAdvice request = new AdviceService_SaveDrugAdvice();

                            Advice adviceType = new Advice();
                            // The suggestion is filed under the logged-in doctor's mobile number,
                            // with advice type "doctor" and the typed text as its content.
                            adviceType.setUserId(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getMobile());
                            adviceType.setAdviceContent(s.toString());
                            adviceType.setAdviceType("doctor");
                            request.adviceType = adviceType;
                            JsonHttpUtil.postRequest(request,
                                    new JsonHttpUtil.SuccessCallback() {
                                        @Override
                                        public void onSuccess(Serializable response) {
                                            LoadingDialog.dismiss();
                                            final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(mActivity);


                                            View view = View.inflate(getContext(), R.layout.ngr_recipe_layout_dialog_nomedicine_success_tip, null);
                                            TextView textView = (TextView) view.findViewById(R.id.textview_success);
                                            SpannableString spannableString = new SpannableString(getString(R.string.ngr_recipe_addrecipe_no_medicine_tip_success));
                                            // Characters from index 11 to the end of the success
                                            // message get the secondary text colour, leaving the
                                            // first 11 in the default colour.
                                            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.ngr_textColorSecondary)), 11, getString(R.string.ngr_recipe_addrecipe_no_medicine_tip_success).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            textView.setText(spannableString);
                                            builder.setView(view);

                                            builder.setPositiveButton(getActivity().getString(R.string.ngr_recipe_addrecipe_know), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Resetting to the no-input state and clearing the
                                                    // search box also fires the search watcher's empty
                                                    // branch, which empties the list.
                                                    dialog.dismiss();
                                                    refreshHandler.getHintViewFrame().hide();
                                                    setNoInputHintVisibility(View.VISIBLE);
                                                    searchEditText.setText("");
                                                }
                                            });
                                            // Not cancelable, so the only way out is the
                                            // acknowledge button and its reset.
                                            builder.setCancelable(false);
                                            builder.show();
                                        }
                                    }, new JsonHttpUtil.FailCallback() {
                                        @Override
                                        public void onFail(int failCount, String toastInfo) {
                                            // On failure only the loading dialog closes; the form
                                            // keeps its text, so it can be sent again.
                                            LoadingDialog.dismiss();
                                        }
                                    });

                        }
                    });
                } else {
                    submitButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ngr_recipe_corner_bg_gray));
                    submitButton.setOnClickListener(null);
                }
            }
        });
        refreshHandler.getHintViewFrame().setCustomEmptyView(view);
    }

    /**
     * Mode 0 load, used both at start and on pull-to-refresh; the organ id is sent as a string.
     * refresh() runs in both callbacks, but only success touches the list, so a failed reload
     * keeps the previous rows.
     */
    private void loadCommonDrugs() {
        FindCommonDrugLists request = new FindCommonDrugLists();
        request.doctorId = AppSession.doctorId;
        request.medicationType = medicationType;
        request.organId = organId + "";
        JsonHttpUtil.postRequest(request,
                new JsonHttpUtil.SuccessCallback<MedicationListResponse>() {
                    @Override
                    public void onSuccess(MedicationListResponse response) {
                        refreshHandler.refresh();
                        updateDrugList(response, false);
                    }
                },
                new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int failCount, String toastInfo) {
                        refreshHandler.refresh();
                    }
                });
    }


    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the session is not enabled nothing is loaded, and in mode 1 the search bar is not
        // set up either.
        if (!AppSession.getInstance().isEnabled()) {
            return;
        }
        loadByType();
    }

    private void setNoInputHintVisibility(int visibility) {
        //do not displat noInputHint in zhong yao
        if (medicationType != 3) {
            noInputHintView.setVisibility(visibility);
        }
    }

    private void loadByType() {
        switch (listType) {
            case 0:
                // Mode 0 has pull-to-refresh but no paging; each refresh reloads the whole
                // common-drug list.
                refreshHandler.setRefreshEnabled(true);
                refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadCommonDrugs();
                    }
                });
                loadCommonDrugs();
                break;
            case 1:
                setupSearchBar();
                break;
            case 2:
                refreshHandler.setRefreshEnabled(true);
                // Load-more stays off until a page comes back non-empty; loadDrugClassPage turns
                // it on or off after each response.
                refreshHandler.setLoadMoreEnabled(false);
                refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        loadDrugClassPage();
                    }
                });
                refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {

                    @Override
                    public void onRefresh() {
                        // A pull-to-refresh restarts paging from 0, which makes the next response
                        // replace the rows rather than append to them.
                        resetOffset();
                        loadDrugClassPage();
                    }
                });
                resetOffset();
                loadDrugClassPage();
                break;
            default:
                break;

        }
    }

    /**
     * Requests the drug-class page starting at pageOffset and advances pageOffset by 10 right
     * after posting. Trace: the first call sends start 0 and leaves pageOffset at 10, so the
     * success check 10 > 10 is false and the rows are replaced; the next call sends 10 and leaves
     * 20, and 20 > 10 appends. A failure subtracts the 10 again, so the same start is retried. The
     * callbacks see the advanced value when they run after postRequest returns.
     */
    private void loadDrugClassPage() {
        FindAllInDrugClassByOrgan request = new FindAllInDrugClassByOrgan();
        request.organId = organId;
        request.dicItemKey = dicItem.key;
        request.medicationType = medicationType;
        request.start = pageOffset;

        JsonHttpUtil.postRequest(request,
                new JsonHttpUtil.SuccessCallback<MedicationListResponse>() {
                    @Override
                    public void onSuccess(MedicationListResponse response) {
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        // An empty page turns load-more off, ending paging until the next refresh.
                        if (CollectionUtils.isNotEmpty(response)) {
                            refreshHandler.setLoadMoreEnabled(true);
                        } else {
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        updateDrugList(response, pageOffset > 10);
                    }
                },
                new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int failCount, String toastInfo) {
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        pageOffset = pageOffset - 10;
                    }
                });
        pageOffset += 10;
    }


    /**
     * Sends the organ, keyword and medicationType; the callback ignores any reply whose keyword no
     * longer matches the box, so out-of-order replies cannot overwrite newer results. Failures are
     * ignored and the list stays as it was.
     */
    private void searchByKeyword(final String keywords) {
        SearchMedicationByName request = new SearchMedicationByName();
        request.organId = organId + "";
        request.key = keywords;
        request.medicationType = medicationType;
        JsonHttpUtil.postRequest(request,
                new JsonHttpUtil.SuccessCallback<MedicationListResponse>() {

                    @Override
                    public void onSuccess(MedicationListResponse response) {
                        if (null == searchEditText || !keywords.equals(searchEditText.getText().toString())) {
                            return;
                        }
                        updateDrugList(response, false);
                    }
                },
                new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int failCount, String toastInfo) {
                    }
                });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btncancel) {
            finish();
        }
    }

    /**
     * Posted when entryType is 3 and the tapped drug's type is not 3; carries the drug, the host
     * activity and type 3.
     */
    public static class DruglistEvent implements Serializable {
        public        Activity activity;
        public final  int      type;
        public DrugList mDrugList;

        public DruglistEvent(DrugList mDrugList, Activity activity, int type) {
            this.activity = activity;
            this.mDrugList = mDrugList;
            this.type = type;
        }
    }

    /**
     * Posted for a tapped drug of a type other than 3 when entryType is not 3, with type 4.
     */
    public static class MedicationEvent {
        public Activity activity;
        public final      int  type;
        public DrugList drugList;

        public MedicationEvent(DrugList mDrugList, Activity activity, int type) {
            this.drugList = mDrugList;
            this.activity = activity;
            this.type = type;
        }
    }

    /**
     * Posted after a type 3 drug has been appended to RecipeDrugHolder.selectedDrugs.
     */
    public static class DrugAddedEvent {
        public DrugList drugList;

        public DrugAddedEvent(DrugList mDrugList) {
            this.drugList = mDrugList;
        }
    }

    /**
     * index points into RecipeDrugHolder.selectedDrugs; this file posts it only with
     * replaceExisting true, after the doctor confirms the dialog shown for a duplicate.
     */
    public static class AddDrugEvent {
        public int     index;
        public boolean replaceExisting;

        public AddDrugEvent(int index, boolean replaceExisting) {
            this.index = index;
            this.replaceExisting = replaceExisting;
        }
    }

}
