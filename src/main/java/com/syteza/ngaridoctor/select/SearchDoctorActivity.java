/*
 * Collects doctor search criteria and opens a results list. The criteria are name, expertise text,
 * specialty, professional title, whether slots exist, and area. The specialty, title, slot filter
 * and area come back as EventBus events from the picker screens this activity starts. It registers
 * with the bus in onCreate and unregisters in onDestroy. The search button's background and
 * whether a search may run both depend on whether name, expertise or specialty is non-empty. On
 * search, the request goes out as a sticky SearchDoctorEvent, and the intent flags choose which of
 * three list screens opens.
 */
package com.syteza.ngaridoctor.select;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.ShapeUtils;
import com.android.sys.utils.ViewUtils2;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.HasSignalSourceEvent;
import com.syteza.ngaridoctor.event.SearchDoctorEvent;
import com.syteza.ngaridoctor.event.SelectAreaAddressEvent;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.request.SearchDoctorRequest;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.ProTitle;

import java.util.ArrayList;

/**
 * 搜索医生界面
 */
@Route(path = "/select/searchdoctor")
public class SearchDoctorActivity extends SysFragmentActivity {
    private LinearLayout signalSourceLayout;
    private TextView signalSourceText;
    private LinearLayout proTitleLayout;
    private TextView proTitleText;
    private LinearLayout departmentLayout;
    private TextView departmentText;
    private EditText domainEdit;
    private EditText nameEdit;
    private TextView searchButton;

    /**
     * The stroke drawable marks the search button as idle; the blue selector marks it as ready
     * once a criterion is present.
     */
    Drawable strokeDrawable;
    Drawable blueBorderDrawable;

    /**
     * 业务类型
     */
    int bussType;
    /**
     * Comes from "KEY_DATA_BOOLEN"; when true, doSearch routes to the group message list, and this
     * wins over isTalkMode.
     */
    boolean fromGroupMessage;
    boolean isTalkMode;
    /**
     * The group ID and member list are never read here and are only forwarded to the group or talk
     * list route.
     */
    private String groupId;
    private ArrayList<Doctor> groupMembers;

    /**
     * 是否有号源
     */
    private int hasSignalSource = 2;

    /**
     * This entry point sets only bussType, so both flags stay false and doSearch always ends at
     * DoctorListActivity.
     */
    public static void start(Context context, int bussType) {
        Intent it = new Intent(context, SearchDoctorActivity.class);
        it.putExtra("KEY_DATA_INTEGER", bussType);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default here is 0, while NormalAppointSource falls back to 1 for the same key.
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 0);
        fromGroupMessage = getIntent().getBooleanExtra("KEY_DATA_BOOLEN", false);
        isTalkMode=getIntent().getBooleanExtra("isTalk",false);
        groupId=getIntent().getStringExtra("groupId");
        groupMembers= (ArrayList<Doctor>) getIntent().getSerializableExtra("groupMembersList");
        // The area starts from the session's address area, so doSearch has a key before any area
        // event arrives.
        areaItem = AppSession.getInstance().getAddrAreaItem();
        // The layout must be set before initViews looks up views, and registration comes last
        // because the event handlers write to those views.
        setContentViewWithHintActionBar(R.layout.ngr_select_activity_search_doctor);
        initViews();
        initActionBar();
        EventBus.getDefault().register(this);
    }

    private ProTitle proTitle;

    /**
     * A title change updates only the label and not the button state, because the title alone does
     * not enable a search.
     */
    public void onEventMainThread(ProTitle proTitle) {
        this.proTitle = proTitle;
        proTitleText.setText(proTitle.getText());
    }

    private String professionCode;//专业代码

    /**
     * The DicItem key becomes the specialty code, which is one of the three criteria that can
     * enable the search button.
     */
    public void onEventMainThread(DicItem dicItem) {
        professionCode = dicItem.key;
        departmentText.setText(dicItem.getText());
        refreshSearchButtonState();

    }

    /**
     * A value of 2 shows the "no limit" text and any other value shows the "has source" text;
     * doSearch sends a filter only for 1.
     */
    public void onEventMainThread(HasSignalSourceEvent event) {
        hasSignalSource = event.hasSource;
        if (event.hasSource == 2) {
            signalSourceText.setText(R.string.ngr_select_appoint_nolimit);
        } else {
            signalSourceText.setText(R.string.ngr_select_appoint_hassource);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        searchButton = (TextView) findViewById(R.id.tv_searchdoctor);
        // Both backgrounds share the same corner radius; the button starts with the idle stroke
        // drawable.
        strokeDrawable = ShapeUtils.createRoundedDrawable(getResources().getColor(R.color.strokeColor), getResources().getDimensionPixelOffset(R.dimen.space_6));
        blueBorderDrawable = ShapeUtils.createSelectorDrawable(getResources().getColor(R.color.textColorBlue)
                , 168873117,
                getResources().getDimensionPixelOffset(R.dimen.space_6));
        ViewUtils2.setBackgroundCompat(searchButton, strokeDrawable);

        signalSourceLayout = (LinearLayout) findViewById(R.id.layout_signal_source);
        signalSourceText = (TextView) findViewById(R.id.tv_signal_source);

        proTitleLayout = (LinearLayout) findViewById(R.id.layout_protitle);
        proTitleText = (TextView) findViewById(R.id.tv_protitle);

        departmentLayout = (LinearLayout) findViewById(R.id.layout_department);
        departmentText = (TextView) findViewById(R.id.tv_department);

        domainEdit = (EditText) findViewById(R.id.et_goodat_domin);
        nameEdit = (EditText) findViewById(R.id.et_name);
        // Clicks on these four views reach onClick, which dispatches on the view ID.
        setClickableItems(new View[]{departmentLayout, proTitleLayout, signalSourceLayout, searchButton});

        // For business type 2 the slot filter is hidden, so hasSignalSource stays at 2 and the
        // request sends an empty filter.
        if (bussType == 2) {
            signalSourceLayout.setVisibility(View.GONE);
        }

        domainEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means whitespace-only input counts as empty and does not enable the
                // search.
                domain = s.toString().trim();
                refreshSearchButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                name = s.toString().trim();
                refreshSearchButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private DicItem areaItem;

    private void initActionBar() {
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_select_search_doctor));
        // The action item is labelled with the session area at start; a SelectAreaAddressEvent
        // later replaces it.
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_select_icon_actionbar_location
                , AppSession.getInstance().getAddrAreaItem().getText()) {
            @Override
            public void onItemClick(View view) {
                //选择城市区域
                Intent it = new Intent(SearchDoctorActivity.this, SelectCityAreaActivity.class);
                startActivity(it);
            }

        });
    }

    private String domain, name;

    /**
     * The return value gates the search and the background shows the result. Non-empty name,
     * expertise or specialty code gives true and the blue background. All three empty gives false
     * and the stroke background.
     */
    private boolean refreshSearchButtonState() {
        if (TextUtils.isEmpty(name)
                && TextUtils.isEmpty(domain)
                && TextUtils.isEmpty(professionCode)) {
            ViewUtils2.setBackgroundCompat(searchButton, strokeDrawable);
            return false;
        } else {
            ViewUtils2.setBackgroundCompat(searchButton, blueBorderDrawable);
            return true;
        }

    }

    /**
     * This replaces the action at index 0 with one showing the new area's text, and stores the
     * item so the next search uses its key.
     */
    public void onEventMainThread(SelectAreaAddressEvent areaItemevent) {
        areaItem = areaItemevent.dicItem;
        mHintView.getActionBar().replaceAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_select_icon_actionbar_location
                , areaItemevent.dicItem.getText()) {
            @Override
            public void onItemClick(View view) {
                //选择城市区域
                Intent it = new Intent(SearchDoctorActivity.this, SelectCityAreaActivity.class);
                startActivity(it);
            }

        }, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_department) {
            //进入专科列表
            SelectHospitalSpecialistActivity.start(this, bussType);
        } else if (id == R.id.layout_protitle) {
            //进入选择职称
            SelectProTitleActivity.start(this, proTitle);
        } else if (id == R.id.layout_signal_source) {
            Intent it = new Intent(this, SelectSignalSourceActivity.class);
            // The current value is passed so the picker opens on the choice already made.
            it.putExtra("KEY_DATA_INTEGER", hasSignalSource);
            startActivity(it);
        } else if (id == R.id.tv_searchdoctor) {
            //搜索
            if (refreshSearchButtonState()) {
                //执行操作,跳转医生列表界面
                doSearch(areaItem.getKey());
            } else {
                // None of name, expertise or specialty is filled, so the search is refused with a
                // toast.
                ToastHelper.showInContext(this, "姓名、擅长疾病、专科请至少输入一项", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 执行搜索医生
     */
    private void doSearch(String areaId) {
        SearchDoctorRequest param = new SearchDoctorRequest();
        param.domain = domain;
        // Only a value of 1 is sent, as "1"; the default of 2 or any other value becomes "",
        // meaning no filter.
        if (hasSignalSource == 1) {
            param.hasSignalSource = hasSignalSource + "";
        } else {
            param.hasSignalSource = "";
        }
        param.bussType = bussType;
        param.name = name;
        param.area = areaId;
        param.professionCode = professionCode;
        // A title whose text is "不限" sends null, the same as no title chosen; any other title
        // sends its key.
        if (proTitle != null && !proTitle.text.equals("不限")) {
            param.proTitle = proTitle.key;
        } else {
            param.proTitle = null;
        }
        // The search criteria reach the next screen only through this sticky event. The intents
        // built below carry only bussType and the group data.
        EventBus.getDefault().postSticky(new SearchDoctorEvent(param));
        // The group message route is checked before the talk route, so it wins when both flags are
        // true; with neither flag set, the plain doctor list opens.
        if (fromGroupMessage){
            ARouter.getInstance().build("/message/doctorlist").withString("ListType", "SearchDoctors")
                .withInt("KEY_DATA_INTEGER", bussType).withString("groupId", groupId).withSerializable("groupMembersList", groupMembers).withBoolean("KEY_DATA_BOOLEN", true).navigation(getActivity());
        }else if(isTalkMode){
            ARouter.getInstance().build("/consult/talkdoctorlist").withString("ListType", "SearchDoctors")
                    .withInt("KEY_DATA_INTEGER", bussType).withString("groupId", groupId).withSerializable("groupMembersList", groupMembers).withBoolean("KEY_DATA_BOOLEN", true).navigation(getActivity());
        }else {
            DoctorListActivity.startSearchList(this, bussType);
        }
    }

}
