/*
 * Lets the user search for doctors by name, specialty text, department, professional title and
 * appointment-source filter within a chosen area, then hands the search to the doctor list screen.
 * Picker screens are opened through ARouter, and the choices come back to this activity as
 * EventBus events whose handlers fill the fields and relabel the rows. Whenever the name,
 * specialty text or department changes, the search button's enabled or disabled look is
 * recomputed. Tapping search builds a SearchDoctorRequest, posts it as a sticky event and only
 * then launches the list screen.
 */
package com.syteza.ngaridoctor.inquire.selectDoctor;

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
import com.syteza.ngaridoctor.inquire.R;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.ProTitle;

import java.util.ArrayList;

public class SearchDoctorForInquire extends SysFragmentActivity {

    private TextView searchButton;
    private LinearLayout signalSourceLayout;
    private TextView signalSourceText;
    private DicItem areaItem;
    private LinearLayout proTitleLayout;
    private TextView proTitleText;
    private LinearLayout departmentLayout;
    private TextView departmentText;

    int bussType;
    private String groupId;
    Drawable enabledBackground, disabledBackground;
    private EditText domainEdit;
    private EditText nameEdit;
    private String domain;
    private String doctorName;
    private String professionCode;
    private ArrayList<Doctor> groupMembers;
    private ProTitle proTitle;
    /**
     * Only the value 1 is sent to the server as a filter; 2 and every other value send an empty
     * string. The current value is also passed to the signal-source picker.
     */
    private int signalSource = 2;//是否标记挂号源.默认不限。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing; the value 2 hides the signal-source row, and
        // the value is forwarded to the profession picker and the search request.
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 0);
        groupId = getIntent().getStringExtra("groupId");
        groupMembers= (ArrayList<Doctor>) getIntent().getSerializableExtra("groupMembersList");
        // Starts as the session's area, is replaced by SelectAreaAddressEvent, and its key becomes
        // the search request's area.
        areaItem = AppSession.getInstance().getAddrAreaItem();
        this.setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_search_doctor);
        initViews();
        initActionBar();
        // Registration comes after the views are bound because every handler writes into those
        // TextViews. Plain registration receives only events posted while this screen is alive.
        EventBus.getDefault().register(this);
    }

    public static void start(Context context, int bussType){
        Intent intent = new Intent(context, SearchDoctorForInquire.class);
        intent.putExtra("KEY_DATA_INTEGER", bussType);
        context.startActivity(intent);
    }

    public void onEventMainThread(ProTitle pt) {
        // The title is kept for the request and to pass back to the title picker; the button state
        // is not recomputed, so a title alone never enables searching.
        this.proTitle = pt;
        proTitleText.setText(pt.getText());
    }

    public void onEventMainThread(DicItem dicItem) {
        // EventBus picks handlers by the posted object's class, so any DicItem posted on the
        // default bus is taken as the department choice. Its key alone is enough to enable
        // searching.
        professionCode = dicItem.key;
        departmentText.setText(dicItem.getText());
        updateSearchState();
    }

    /**
     * 挂号源信息
     */
    public void onEventMainThread(HasSignalSourceEvent event) {
        this.signalSource = event.hasSource;
        // The value 2 shows the "no limit" label; any other value shows the "has source" label.
        if(event.hasSource == 2){
            signalSourceText.setText(R.string.ngr_inquire_appoint_nolimit);
        }else{
            signalSourceText.setText(R.string.ngr_inquire_appoint_hassource);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        searchButton = (TextView) findViewById(R.id.tv_searchdoctor);
        // Both backgrounds are built once here; updateSearchState only swaps between them, and the
        // button starts with the disabled one.
        enabledBackground = ShapeUtils.createSelectorDrawable(getResources().getColor(R.color.textColorBlue), 0x0A10CC9D,
                getResources().getDimensionPixelOffset(R.dimen.space_6));
        disabledBackground = ShapeUtils.createRoundedDrawable(getResources().getColor(R.color.strokeColor),
                getResources().getDimensionPixelOffset(R.dimen.space_6));
        ViewUtils2.setBackgroundCompat(searchButton, disabledBackground);
        signalSourceLayout = (LinearLayout) findViewById(R.id.layout_signal_source);
        signalSourceText = (TextView) findViewById(R.id.tv_signal_source);
        proTitleLayout = (LinearLayout) findViewById(R.id.layout_protitle);
        proTitleText = (TextView) findViewById(R.id.tv_protitle);
        departmentLayout = (LinearLayout) findViewById(R.id.layout_department);
        departmentText = (TextView) findViewById(R.id.tv_department);
        domainEdit = (EditText) findViewById(R.id.et_goodat_domin);
        nameEdit = (EditText) findViewById(R.id.et_name);
        setClickableItems(departmentLayout, proTitleLayout, signalSourceLayout, searchButton);
        // With the row hidden, signalSource stays 2, so such searches always send an empty
        // hasSignalSource.
        if (bussType == 2) {
            signalSourceLayout.setVisibility(View.GONE);
        }

        domainEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so input made only of spaces counts as empty and leaves the
                // button disabled.
                domain = s.toString().trim();
                updateSearchState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                doctorName = s.toString().trim();
                updateSearchState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initActionBar() {
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_inquire_search_doctor));
        mHintView.getActionBar()
                .addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_inquire_icon_actionbar_location, AppSession.getInstance().getAddrAreaItem().getText()) {
                    @Override
                    public void onItemClick(View v) {
                        ARouter.getInstance().build("/select/cityarea").navigation(getActivity());
                    }
                });
    }

    /**
     * Returns true when at least one of name, domain or professionCode is non-empty; title and
     * signal source are ignored. Example: only a title chosen gives false, the grey background,
     * and the toast on tap.
     */
    private boolean updateSearchState() {
        if (TextUtils.isEmpty(doctorName) && TextUtils.isEmpty(domain) && TextUtils.isEmpty(professionCode)) {
            ViewUtils2.setBackgroundCompat(searchButton, disabledBackground);
            return false;
        } else {
            ViewUtils2.setBackgroundCompat(searchButton, enabledBackground);
            return true;
        }
    }

    public void onEventMainThread(SelectAreaAddressEvent addressEvent) {
        // The new area takes effect on the next search because doSearch reads areaItem's key at
        // click time.
        areaItem = addressEvent.dicItem;
        mHintView.getActionBar().replaceAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_inquire_icon_actionbar_location, addressEvent

                .dicItem.getText()) {
            @Override
            public void onItemClick(View v) {
                ARouter.getInstance().build("/select/cityarea").navigation(getActivity());
            }
        }, 0);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each row opens its picker route, carrying the current department business type, title or
        // signal-source value where one is kept.
        if (id == R.id.layout_department) {
            ARouter.getInstance().build("/select/profession")
                    .withInt("KEY_DATA_INTEGER", bussType).navigation(getActivity());

        } else if (id == R.id.layout_protitle) {
            ARouter.getInstance().build("/select/protitle")
                    .withSerializable("proTitle", proTitle).navigation(getActivity());
        } else if (id == R.id.layout_signal_source) {
            ARouter.getInstance().build("/select/signalsource")
                    .withInt("KEY_DATA_INTEGER", signalSource).navigation(getActivity());
        } else if (id == R.id.tv_searchdoctor) {
            // The rule is checked again here rather than trusting the button's look, so a tap on
            // the disabled button shows the hint instead of searching.
            if (updateSearchState()) {
                doSearch(areaItem.getKey());
            } else {
                ToastHelper.showInContext(this, "姓名、擅长疾病、专科请至少输入一项", Toast.LENGTH_SHORT);
            }
        }
    }

    private void doSearch(String area) {
        SearchDoctorRequest request = new SearchDoctorRequest();
        request.domain = domain;
        // Example: signalSource 1 sends "1"; 2 sends "".
        if(this.signalSource == 1){
            request.hasSignalSource = this.signalSource + "";
        }else{
            request.hasSignalSource = "";
        }
        request.bussType = bussType;
        request.name = doctorName;
        request.area = area;
        request.professionCode = professionCode;
        //如果专业技术职务选择不限，则去除搜索参数为空
        if (proTitle != null && !proTitle.text.equals("不限")) {
            request.proTitle = proTitle.key;
        } else {
            request.proTitle = null;
        }
        // The request goes out as a sticky event before the list screen starts, so a subscriber
        // that registers with sticky registration after launch still receives it.
        EventBus.getDefault().postSticky(new SearchDoctorEvent(request));
        DoctorListActivityForInquire.launchSearchDoctors(this, bussType);
    }

}
