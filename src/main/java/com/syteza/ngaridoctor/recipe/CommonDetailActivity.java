/*
 * Lets a doctor build or edit a saved prescription template (a name, a recipe type and a list of
 * drugs) and post it to the server. Drugs are kept in one of two lists, chosen by
 * AuthorityChecker.isActiveStatus for the current type. One is listDrugs, shown in a ListView
 * where each drug can be edited. The other is gridDrugs, shown in a two-column RecyclerView with a
 * count header and a price footer. Other screens send picks back through EventBus events handled
 * by the onEventMainThread methods, so the activity stays registered from onCreate to onDestroy.
 * medicationType is shared state that decides the list used, the screens opened and the type sent
 * on save.
 */
package com.syteza.ngaridoctor.recipe;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListView;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.NumberFormatUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.CommonRecipeService_GetCommonRecipeDetails;
import com.syteza.ngaridoctor.http.request.CommonRecipeService_addCommonRecipeRequest;
import com.syteza.ngaridoctor.http.response.CommonRecipe;
import com.syteza.ngaridoctor.http.response.CommonRecipeDrug;
import com.syteza.ngaridoctor.http.response.GetCommonRecipeDetailsResponse;
import com.syteza.ngaridoctor.recipe.common.AuthorityChecker;
import com.syteza.ngaridoctor.recipe.data.MedicineAddAdapter;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.base.DrugList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommonDetailActivity  extends SysFragmentActivity {
    private EditText recipeNameEdit;
    private TextView recipeTypeView;
    private SysListView medicationListView;
    private LinearLayout addMedicineLayout;
    /**
     * commonRecipeId, organId and medicationType hold -1 when the matching extra is missing.
     * commonRecipeId is read only by loadRecipe.
     */
    private int commonRecipeId;
    private int organId;
    private int medicationType;
    /**
     * Null until loadRecipe succeeds. When it is non-null, saving reuses and changes this object
     * instead of building a new CommonRecipe, so the request carries whatever other fields the
     * server returned.
     */
    private CommonRecipe commonRecipe;
    private boolean isFromNew;
    private boolean chineseMedicineAble;
    /**
     * Drugs for types where isActiveStatus is true. The ListView adapter is rebuilt over this same
     * list after each change, so list positions match row positions.
     */
    private ArrayList<DrugList> listDrugs=new ArrayList<DrugList>();
    /**
     * Scratch list refilled by fillRecipeDrugs on each save. It is cleared first so that repeated
     * taps on the save button do not send duplicate drugs.
     */
    private List<CommonRecipeDrug>recipeDrugs=new ArrayList<>();

    /**
     * Opens the editor for an existing template. The id and type are stored under the same keys
     * that readExtras reads back.
     */
    public static void startWithRecipe(Context context,int commonRecipeId,int organId,int medicationType,boolean isFromNew,boolean chineseMedicineAble){
        Intent intent=new Intent();
        intent.putExtra("commonRecipeId",commonRecipeId);
        intent.putExtra("organId",organId);
        intent.putExtra("medicationType",medicationType);
        intent.putExtra("isFromNew",isFromNew);
        intent.putExtra("chineseMedicineAble",chineseMedicineAble);
        intent.setClass(context,CommonDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the editor without a template id or type, so readExtras falls back to -1 for
     * commonRecipeId and medicationType.
     */
    public static void startNew(Context context,int organId,boolean isFromNew,boolean chineseMedicineAble){
        Intent intent=new Intent();
        intent.putExtra("organId",organId);
        intent.putExtra("isFromNew",isFromNew);
        intent.putExtra("chineseMedicineAble",chineseMedicineAble);
        intent.setClass(context,CommonDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(com.syteza.ngaridoctor.recipe.R.layout.ngr_recipe_activity_commondetail);
        if(recipeDrugs != null){
            recipeDrugs.clear();
        }
        mHintView.getActionBar().setTitle("编辑");
        // Registered before any view setup so events can be delivered as soon as the activity
        // exists. onDestroy undoes this.
        EventBus.getDefault().register(this);
        // Order matters. Views must be found before setupViews attaches listeners to them, and
        // extras must be read before loadRecipe uses commonRecipeId.
        findViews();
        readExtras();
        setupViews();
        // The server lookup runs only when the isFromNew extra is true. Otherwise the screen
        // starts with empty lists.
        if (isFromNew) {
            loadRecipe();
        }
    }

    private void findViews() {
        recipeNameEdit = (EditText) findView(R.id.rp_name);
        recipeTypeView = (TextView) findView(R.id.rp_type);
        medicationListView = (SysListView) findView(R.id.lvmedication);
        addMedicineLayout = (LinearLayout) findView(R.id.lladdmedicine);
        bottomRecyclerView = (RecyclerView) findView(R.id.recylerview_bottom);
    }

    private void setupViews() {
        // The eprescribing row reaches showTypePicker through onClick until updateViewsForList
        // removes its listener.
        setClickableItems(new int[]{R.id.lladdmedicine, R.id.button_confirm, R.id.linearLayout_eprescribing});
        // This runs after readExtras, so the starting type is 1 whatever medicationType extra was
        // passed. loadRecipe or the type picker may change it later.
        medicationType = 1;
        recipeTypeView.setText("西药");

        // A long press asks for confirmation, then deletes the row by position, rebuilds the
        // adapter and refreshes the add row and type row. Returning true consumes the long press.
        medicationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (listDrugs != null && listDrugs.size() > 0) {
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(CommonDetailActivity.this);
                    builder.setMessage("确定删除该药品吗?");
                    builder.setPositiveButton(AppBootstrap.getInstance().getContext().getResources().getString(R.string.ngr_recipe_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any exception from the removal or the refresh is printed and
                            // otherwise ignored.
                            try {
                                listDrugs.remove(position);
                                medicationListView.setAdapter(new MedicineAddAdapter(CommonDetailActivity.this, listDrugs));
                                updateViewsForList(listDrugs);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton(AppBootstrap.getInstance().getContext().getResources().getString(R.string.ngr_recipe_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
                return true;
            }
        });
        medicationListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {

                // Tapping a row reopens AddMedicineActivity for that drug, with the current type
                // and organ. The trailing 4 is passed through unchanged.
                AddMedicineActivity.start(CommonDetailActivity.this, listDrugs.get(position), medicationType, organId, 4);
            }
        });
        setupRecyclerView();
    }

    /**
     * Fetches the template by commonRecipeId, fills in the name and type, converts each
     * CommonRecipeDrug into a DrugList and shows the result in either the list or the grid. The
     * fail callback does nothing, so a failed request leaves the screen in its empty state.
     */
    private void loadRecipe() {
        CommonRecipeService_GetCommonRecipeDetails commonRecipeService_getCommonRecipeDetails = new CommonRecipeService_GetCommonRecipeDetails();
        commonRecipeService_getCommonRecipeDetails.commonRecipeId = commonRecipeId;
        JsonHttpUtil.postRequest(commonRecipeService_getCommonRecipeDetails, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                GetCommonRecipeDetailsResponse getCommonRecipeDetailsResponse = (GetCommonRecipeDetailsResponse) response;
                commonRecipe = getCommonRecipeDetailsResponse.commonRecipe;
                recipeNameEdit.setText(getCommonRecipeDetailsResponse.commonRecipe.commonRecipeName);

                // recipeType 1, 2 and 3 each set the matching label and medicationType. Any other
                // value leaves both as setupViews left them.
                if (1 == getCommonRecipeDetailsResponse.commonRecipe.recipeType) {
                    recipeTypeView.setText(R.string.ngr_recipe_westmedicine);
                    medicationType = 1;
                } else if (2 == getCommonRecipeDetailsResponse.commonRecipe.recipeType) {
                    recipeTypeView.setText(R.string.ngr_recipe_chinesemedicine);
                    medicationType = 2;
                } else if (3 == getCommonRecipeDetailsResponse.commonRecipe.recipeType) {
                    recipeTypeView.setText(R.string.ngr_recipe_traditional_chinese_medicine);
                    medicationType = 3;
                }

                // Each server drug is copied field by field. useDays becomes a string here, and
                // fillRecipeDrugs parses it back to an int on save.
                for (int i = 0; i < getCommonRecipeDetailsResponse.drugList.size(); i++) {
                    CommonRecipeDrug commonRecipeDrug = getCommonRecipeDetailsResponse.drugList.get(i);
                    DrugList drugList = new DrugList();
                    drugList.defaultUseDose = commonRecipeDrug.defaultUseDose;
                    drugList.setDrugId(commonRecipeDrug.drugId);
                    drugList.setUseTotalDose(commonRecipeDrug.useTotalDose);
                    drugList.setUseDose(commonRecipeDrug.useDose);
                    drugList.setUseDoseUnit(commonRecipeDrug.useDoseUnit);
                    drugList.setUnit(commonRecipeDrug.drugUnit);
                    drugList.setUsingRate(commonRecipeDrug.usingRate);
                    drugList.setUsePathwaysText(commonRecipeDrug.usePathwaysText);
                    drugList.setOpeningDays(String.valueOf(commonRecipeDrug.useDays));
                    drugList.setMemo(commonRecipeDrug.memo);
                    drugList.setDrugSpec(commonRecipeDrug.drugSpec);
                    drugList.setUsePathways(commonRecipeDrug.usePathways);
                    drugList.setUsingRateText(commonRecipeDrug.usingRateText);
                    drugList.setDrugName(commonRecipeDrug.drugName);
                    drugList.setPrice1(commonRecipeDrug.salePrice);

                    // The split uses the raw type. Types 1 and 2 go to listDrugs and anything else
                    // goes to gridDrugs, where price1 replaces salePrice and drugName is also used
                    // as the sale name that the grid cells display.
                    if ((1 == getCommonRecipeDetailsResponse.commonRecipe.recipeType) || (2 == getCommonRecipeDetailsResponse.commonRecipe.recipeType)) {
                        listDrugs.add(drugList);
                    } else {
                        drugList.setPrice1(commonRecipeDrug.price1);
                        drugList.setSaleName(commonRecipeDrug.drugName);
                        gridDrugs.add(drugList);
                    }
                }
                // Which view is filled depends on isActiveStatus for the loaded type. True fills
                // the ListView; otherwise the grid gets its data, header and footer, and the add
                // row is hidden.
                if(AuthorityChecker.getInstance().isActiveStatus(getCommonRecipeDetailsResponse.commonRecipe.recipeType)){
                    medicationListView.setAdapter(new MedicineAddAdapter(CommonDetailActivity.this, listDrugs,true));
                    updateViewsForList(listDrugs);
                }else{
                    bottomAdapter.setDataList(gridDrugs);
                    bottomAdapter.notifyDataSetChanged();
                    updateSummary(headerView, footerView);
                    hideAddMedicineButton();
                    updateViewsForList(gridDrugs);
                }

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {

            }
        });
    }

    /**
     * 显示方式选择弹窗
     * 西／中
     */
    private void showTypePicker() {

        // Shows a dialog without a title that has three rows. Row 0 sets type 1, row 1 sets type
        // 2, and row 2 (cancel) only closes the dialog. The type label here gets literal text,
        // while loadRecipe uses string resources.
        View view = LayoutInflater.from(CommonDetailActivity.this).inflate(R.layout.ngr_recipe_view_medicinepop, null);
        final ConfirmDialog dialog = new ConfirmDialog.AlertDialogBuilder(CommonDetailActivity.this, R.style.Herily_Theme_Dialog_Alert).create();
        dialog.setView(view);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        ListView listView = (ListView) view.findViewById(R.id.listView_pop);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 2, the cancel row, matches no case and goes straight to dismiss.
                switch (position) {
                    case 0:
                        medicationType = 1;
                        recipeTypeView.setText("西药");
                        break;
                    case 1:
                        medicationType = 2;
                        recipeTypeView.setText("中成药");
                        break;
                }
                dialog.dismiss();
            }
        });
        ArrayAdapter adapter = new ArrayAdapter<String>(CommonDetailActivity.this, com.syteza.ngaridoctor.recipe.R.layout.ngr_recipe_item_medicine);
        adapter.add(getString(R.string.ngr_recipe_westmedicine));
        adapter.add(getString(R.string.ngr_recipe_chinesemedicine));
        adapter.add(getString(R.string.ngr_recipe_cancel));
        listView.setAdapter(adapter);
    }


    /**
     * Missing int extras default to -1 and missing flags default to false. setupViews later
     * overwrites medicationType.
     */
    private void readExtras() {
        commonRecipeId = getIntent().getIntExtra("commonRecipeId", -1);
        organId = getIntent().getIntExtra("organId", -1);
        medicationType = getIntent().getIntExtra("medicationType", -1);
        isFromNew=getIntent().getBooleanExtra("isFromNew",false);
        chineseMedicineAble=getIntent().getBooleanExtra("chineseMedicineAble",false);
    }

    /**
     * Handles a drug saved in AddMedicineActivity. A drug whose id matches an existing row
     * replaces the first such row; otherwise the drug is appended. Either way the three
     * add-medicine screens are finished. A replacement keeps the count, so only the append path
     * calls updateViewsForList.
     */
    public void onEventMainThread(AddMedicineActivity.MedicineUpdateEvent event) {
        if (event == null) {
            return;
        }
        for (int i = 0; i < listDrugs.size(); i++) {
            if (listDrugs.get(i).getDrugId() == event.drug.getDrugId()) {
                listDrugs.set(i, event.drug);
                medicationListView.setAdapter(new MedicineAddAdapter(this, listDrugs,true));
                ActivityStack.finishInstances(AddMedicineActivity.class);
                ActivityStack.finishInstances(MedicationNameActivity.class);
                ActivityStack.finishInstances(MedicationListActivity.class);
                return;
            }
        }
        listDrugs.add(event.drug);
        medicationListView.setAdapter(new MedicineAddAdapter(this, listDrugs,true));
        updateViewsForList(listDrugs);
        ActivityStack.finishInstances(AddMedicineActivity.class);
        ActivityStack.finishInstances(MedicationNameActivity.class);
        ActivityStack.finishInstances(MedicationListActivity.class);
    }

    /**
     * Applies the size rules. For types other than 3, the add row hides at 5 or more drugs: 4
     * drugs show it, 5 hide it. While the list has any drug, the type row has no listener and its
     * image is hidden, so the type cannot be switched. An empty list restores both.
     */
    private void updateViewsForList(ArrayList<DrugList> list) {
        if (medicationType != 3) {
            if (list.size() >= 5) {
                addMedicineLayout.setVisibility(View.GONE);
            } else {
                addMedicineLayout.setVisibility(View.VISIBLE);
            }
        }


        if (list.size() > 0) {
            findViewById(R.id.linearLayout_eprescribing).setOnClickListener(null);
            findViewById(R.id.imageView).setVisibility(View.INVISIBLE);
        } else {
            // The new listener routes the click back into onClick, which sends this view id to
            // showTypePicker.
            findViewById(R.id.linearLayout_eprescribing).setOnClickListener(new ClickListener() {
                @Override
                public void onClickInternal(View view) {
                    CommonDetailActivity.this.onClick(view);
                }
            });
            findViewById(R.id.imageView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a drug picked in MedicationListFragment. The event's activity reference is taken and
     * cleared on the event before use. If listDrugs already holds that drug id, a dialog on that
     * activity asks whether to edit the stored entry: yes opens AddMedicineActivity with the
     * stored drug, no only closes the dialog. gridDrugs is not checked.
     */
    public void onEventMainThread(final MedicationListFragment.MedicationEvent event) {
        final Activity activity = event.activity;
        event.activity = null;
        for (int i = 0; i < listDrugs.size(); i++) {
            if (listDrugs.get(i).getDrugId() == event.drugList.getDrugId()) {  //同一药品
                final DrugList drug = listDrugs.get(i);
                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(activity);
                builder.setMessage(getString(R.string.ngr_recipe_yijingtianjia));
                builder.setPositiveButton(getString(R.string.ngr_recipe_yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddMedicineActivity.start(CommonDetailActivity.this, drug, medicationType, organId, event.type);
                        dialog.dismiss();
                    }
                });
                // 取消
                builder.setNegativeButton(getString(R.string.ngr_recipe_nop), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).create().show();
                return;
            }
        }
        // No match was found, so the picked drug opens AddMedicineActivity as a new entry with the
        // event's type.
        AddMedicineActivity.start(CommonDetailActivity.this, event.drugList, medicationType, organId, event.type);
    }


    /*********
     * 中药适配
     *******/
    private BaseRecyclerViewAdapter<DrugList> bottomAdapter;
    /**
     * Grid state for types that fail isActiveStatus. gridDrugs may be replaced wholesale by a
     * DrugSubmitEvent, so the adapter is always given the current reference again after such a
     * change.
     */
    private RecyclerView bottomRecyclerView;
    private View headerView;
    private View footerView;
    private ArrayList<DrugList> gridDrugs = new ArrayList<>();

    /**
     * Runs after updateViewsForList where both are called, so the add row stays hidden whatever
     * the drug count.
     */
    private void hideAddMedicineButton() {
        addMedicineLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the two-column grid over gridDrugs. The header and footer are inflated here but
     * attached only by updateSummary, so they appear once the grid is first filled.
     */
    private void setupRecyclerView() {

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        bottomRecyclerView.setLayoutManager(layoutManager);
        bottomAdapter = new BaseRecyclerViewAdapter<DrugList>(gridDrugs, R.layout.ngr_recipe_item_chinese_medicine_recipe) {
            @Override
            public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH holder, int position, DrugList drugList) {
                return bindDrugView(holder, position, drugList);
            }

            public ArrayList<Integer> bindDrugView(VH holder, int position, DrugList drugList) {
                TextView tvMedicineName = (TextView) holder.getView(R.id.textview_medicinename);
                TextView tvUse = (TextView) holder.getView(R.id.textview_use);
                TextView tvUseType = (TextView) holder.getView(R.id.textview_usetype);
                LogUtils.e(drugList.toString());
                // Sale names of four or more characters are shortened to the first two characters,
                // an ellipsis and the last character, so "ABCDE" becomes "AB...E". Shorter or
                // empty names are shown whole.
                if (!StringUtils.isEmpty(drugList.getSaleName()) && drugList.getSaleName().length() >= 4) {
                    tvMedicineName.setText(drugList.getSaleName().substring(0, 2) + "..." + drugList.getSaleName().substring(drugList.getSaleName().length() - 1, drugList.getSaleName().length()));
                } else {
                    tvMedicineName.setText(drugList.getSaleName());
                }
                // The dose is cast to int, which drops any fraction (2.7 shows as 2), and is then
                // joined with the unit.
                tvUse.setText((int) drugList.getUseDose() + drugList.getUnit());
                if (!StringUtils.isEmpty(drugList.getMemo())) {
                    tvUseType.setText("(" + drugList.getMemo() + ")");
                } else {
                    tvUseType.setText("");
                }
                return null;
            }
        };
        bottomAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object obj) {
                handleItemClick(view, pos, (DrugList) obj);
            }

            // Any cell opens the search screen with the whole gridDrugs list. The clicked position
            // and drug are not used.
            public void handleItemClick(View view, int pos, DrugList drugList) {
                SearchChineseMedicineActivity.start(
                        CommonDetailActivity.this, organId,
                        gridDrugs, medicationType, 3);

            }
        });
        headerView = LayoutInflater.from(this).inflate(R.layout.ngr_recipe_view_header, null);
        footerView = LayoutInflater.from(this).inflate(R.layout.ngr_recipe_textview_footer, null);
        bottomRecyclerView.setAdapter(bottomAdapter);
    }


    /**
     * Takes the list returned by the search screen unless logo is 4. gridDrugs is replaced by the
     * event's list, so the summary, the adapter and the size rules all read the new list. The add
     * row is hidden after the size rules run, so it stays hidden.
     */
    public void onEventMainThread(SearchChineseMedicineActivity.DrugSubmitEvent event) {
        if (event.logo == 4) {
            return;
        }
        gridDrugs = event.drugs;
        updateSummary(headerView, footerView);
        bottomAdapter.setDataList(gridDrugs);
        bottomAdapter.notifyDataSetChanged();
        updateViewsForList(gridDrugs);
        hideAddMedicineButton();
    }

    /**
     * Writes the drug count into the header and the total price into the footer. Each view is
     * added to the adapter only when the adapter has none yet, so repeated calls do not stack
     * copies.
     */
    private void updateSummary(View headerView, View footerView) {
        ((TextView) (headerView.findViewById(R.id.textview_medicinenum))).setText(
                "共 " + gridDrugs.size() +" 味");
        if (bottomAdapter.getHeaderCount() < 1)
            bottomAdapter.addHeader(headerView);

        TextView totalPriceView = (TextView) footerView.findViewById(R.id.textview_price);
        double price = 0;
        // The total is the sum of price1 times useDose. For example, 0.5 × 10 plus 1.2 × 5 gives
        // 11.0, which is then formatted by formatTwoDecimals.
        for (DrugList d : gridDrugs) {
            price += d.getPrice1() * d.getUseDose();
        }
        SpannableString sp = new SpannableString("金额：" + NumberFormatUtils.formatTwoDecimals(price) + "元");
        // Colours the first three characters, the label before the amount, with the secondary text
        // colour.
        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.ngr_textColorSecondary)),
                0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalPriceView.setText(sp);
        if (bottomAdapter.getFooterCount() < 1)
            bottomAdapter.addFooter(footerView);
    }

    @Override
    public void onClick(View v) {
        // Handles the three views registered in setupViews, including the type row whose listener
        // updateViewsForList may re-add.
        int id = v.getId();
        if (id == R.id.lladdmedicine) {
            // -1 is the default readExtras uses when no type extra was passed.
            if (medicationType == -1) {
                ToastHelper.showShort("请选择处方类型");
                return;
            }

            // Types that pass isActiveStatus add drugs one at a time through
            // MedicationNameActivity. Other types open the search screen with no existing list.
            if(AuthorityChecker.getInstance().isActiveStatus(medicationType)){
                MedicationNameActivity.start(this, medicationType, organId,4);
            }else{
                SearchChineseMedicineActivity.start(
                        CommonDetailActivity.this, organId,
                        null, medicationType, 3);

            }
        } else if (id == R.id.button_confirm) {                         //保存常用处方
            if (medicationType == -1) {
                ToastHelper.showShort("请选择处方类型");
                return;
            }
            // Checks run in order: a type, a non-empty name, then at least one drug in whichever
            // list isActiveStatus picks for the type. The first check that fails shows a toast and
            // stops the save.
            if (StringUtils.isEmpty(recipeNameEdit.getText().toString())) {
                ToastHelper.showShort("请填写处方名称");
                return;
            }
            if(AuthorityChecker.getInstance().isActiveStatus(medicationType)){
                if (listDrugs.size() == 0) {
                    ToastHelper.showShort( "请添加药品");
                    return;
                }
            }else{
                if (gridDrugs.size() == 0) {
                    ToastHelper.showShort( "请添加药品");
                    return;
                }
            }

            recipeDrugs.clear();
            CommonRecipeService_addCommonRecipeRequest commonRecipeServiceAddCommonRecipeRequest = new CommonRecipeService_addCommonRecipeRequest();
            // Editing a loaded template updates that object's name and type. A new template gets
            // the name, type, organ and a doctorId parsed from AppSession.doctorId, which throws
            // NumberFormatException if that string is not an integer.
            if(commonRecipe!=null){
                commonRecipeServiceAddCommonRecipeRequest.commonRecipe = commonRecipe;
                commonRecipeServiceAddCommonRecipeRequest.commonRecipe.commonRecipeName= recipeNameEdit.getText().toString();
                commonRecipeServiceAddCommonRecipeRequest.commonRecipe.recipeType=medicationType;
            }else{
                CommonRecipe commonRecipe= new CommonRecipe();
                commonRecipe.commonRecipeName= recipeNameEdit.getText().toString();
                commonRecipe.doctorId= Integer.parseInt(AppSession.doctorId);
                commonRecipe.recipeType=medicationType;
                commonRecipe.organId=organId;
                commonRecipeServiceAddCommonRecipeRequest.commonRecipe = commonRecipe;
            }

            // The same isActiveStatus test picks the list that is sent, so it matches the list the
            // validation checked.
            if(AuthorityChecker.getInstance().isActiveStatus(medicationType)){
                fillRecipeDrugs(listDrugs);
            }else{
                fillRecipeDrugs(gridDrugs);
            }

            commonRecipeServiceAddCommonRecipeRequest.mCommonRecipeDrugList=recipeDrugs;

            JsonHttpUtil.postRequest(commonRecipeServiceAddCommonRecipeRequest, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable response) {
                    // On success, subscribers receive the saved type as a string and the editor
                    // closes.
                    EventBus.getDefault().post(new TypeChangedEvent(String.valueOf(medicationType)));
                    CommonDetailActivity.this.finish();
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int errorCode, String msg) {
                    // Only error code 609 shows the server's message. Other failures give no
                    // feedback and leave the screen open.
                    if(errorCode==609){
                        ToastHelper.showShort(msg);
                    }
                }
            });
        } else if (id == R.id.linearLayout_eprescribing) {
            showTypePicker();
        }
    }

    /**
     * Converts each DrugList back into a CommonRecipeDrug, the reverse of the copy in loadRecipe,
     * and appends it to recipeDrugs. price1 goes to salePrice. useDays is parsed from openingDays,
     * so a null or non-numeric value throws NumberFormatException and stops the save.
     */
    private void fillRecipeDrugs(ArrayList<DrugList> drugLists) {
        for (int i=0;i<drugLists.size();i++){
            DrugList drugList = drugLists.get(i);
            CommonRecipeDrug commonRecipeDrug= new CommonRecipeDrug();
            commonRecipeDrug.defaultUseDose = drugList.defaultUseDose;
            commonRecipeDrug.drugId=drugList.getDrugId();
            commonRecipeDrug.drugSpec=drugList.getDrugSpec();
            commonRecipeDrug.drugUnit=drugList.getUnit();
            commonRecipeDrug.useDoseUnit=drugList.getUseDoseUnit();//  用药单位
            commonRecipeDrug.useTotalDose=drugList.getUseTotalDose();            // 处方总数
            commonRecipeDrug.useDose=drugList.getUseDose();
            commonRecipeDrug.usingRate=drugList.getUsingRate();
            commonRecipeDrug.usePathways=drugList.getUsePathways();
            commonRecipeDrug.usePathwaysText=drugList.getUsePathwaysText();
            commonRecipeDrug.useDays=Integer.parseInt(drugList.getOpeningDays());
            commonRecipeDrug.memo=drugList.getMemo();
            commonRecipeDrug.salePrice=drugList.getPrice1();
            commonRecipeDrug.drugName=drugList.getDrugName();
            commonRecipeDrug.memo=drugList.getMemo();
            recipeDrugs.add(commonRecipeDrug);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no further events reach this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Posted after a successful save. recipeType carries medicationType as a decimal string, so
     * type 2 is sent as "2".
     */
    public static class TypeChangedEvent {
        public String recipeType;

        public TypeChangedEvent(String recipeType) {
            this.recipeType = recipeType;
        }
    }

}
