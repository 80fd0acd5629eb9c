/*
 * Shows a list of ProTitle entries fetched from the server for one login name, and when the user
 * taps an entry it posts that entry's key and text on EventBus, tagged with a caller-supplied
 * class name, then closes. start packs className and loginName into the intent, and resloveIntent
 * copies them back into fields. onCreate creates the protitles list and hands that same instance
 * to the adapter, so responseCallback only has to append to it and notify. loadProtitles reads
 * loginName, so resloveIntent must have filled it before onCreate reaches that call.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.GetProTitleTask;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.GetProTitleResponse;
import com.syteza.ngaridoctor.me.data.ProtitleListAdapter;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.easeui.R;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.ProTitle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditProtitleActivity extends SysFragmentActivity {

    /**
     * Goes back out as the class name of the InfoTextEvent, so a listener can compare it with its
     * own known class names and ignore events meant for other screens.
     */
    private String className;
    private String loginName;
    private LinearLayoutManager layoutManager;
    private List<ProTitle> protitles;
    private ProtitleListAdapter adapter;

    /**
     * Callers use this to open the screen, because resloveIntent reads exactly these two extra
     * keys; a missing extra leaves the field null.
     */
    public static void start(Context context, String className, String loginName) {
        Intent intent = new Intent(context, EditProtitleActivity.class);
        intent.putExtra("className", className);
        intent.putExtra("loginName", loginName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, com.syteza.ngaridoctor.zlys.R.layout.activity_editinfo_protitle, R.id.topbar_fragment, -1);
        // The adapter and responseCallback share this one list instance, so it has to exist before
        // setupRecyclerView runs.
        protitles = new ArrayList<>();
        setupRecyclerView(protitles);
        loadProtitles(0);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void handle(View view, Object data) {
        // A null view has no id to switch on, so the call does nothing.
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            // The back button closes the screen without posting any event, so listeners see no
            // change.
            case R.id.left:
                finish();
                break;
        }
    }

    private void setupRecyclerView(List<ProTitle> data) {
        RecyclerView recyclerView = (RecyclerView) this.findViewById(android.R.id.list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getColor(R.color.horizontalDivider)));
        adapter = new ProtitleListAdapter<ProTitle>(data, com.syteza.ngaridoctor.zlys.R.layout.item_protitle_me);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<ProTitle>() {
            @Override
            public void onItemClick(View view, int position, ProTitle protitle) {
                selectProtitle(view, position, protitle);
            }

            public void selectProtitle(View view, int position, ProTitle protitle) {
                // Reads the entry from protitles by position; the adapter was built over the same
                // list, so this is the tapped row.
                ProTitle proTitle = protitles.get(position);
                EventBus.getDefault().post(new InfoTextEvent(className, proTitle.key, proTitle.text));
                // The event is posted before finish, so listeners that are still registered get
                // the selection as this screen closes.
                finish();
            }
        });
    }

    protected void loadProtitles(int start) {
        GetProTitleTask task = new GetProTitleTask(this, loginName);
        task.setSuccessListener(responseCallback);
        task.execute();
    }

    /**
     * Created when the activity object is constructed, so it already exists when loadProtitles
     * attaches it.
     */
    private ResponseHandler.SuccessListener responseCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            final ObjectMapper mapper = Config.jsonMapper;
            try {
                // Success is found by searching the raw response text, so the text must contain
                // "code":200 with no space after the colon; any other response shows a toast and
                // adds nothing.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    GetProTitleResponse response = mapper.readValue(responseInfo.result, GetProTitleResponse.class);
                    List<ProTitle> rs = response.getBody();
                    // Rows are appended, not replaced, so every successful callback grows the list
                    // by the size of its body.
                    protitles.addAll(rs);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastHelper.showResourceInContext(EditProtitleActivity.this, R.string.save_failed, Config.shortTimeout);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    };

    @Override
    public void resloveIntent(Intent intent) {
        className = intent.getStringExtra("className");
        loginName = intent.getStringExtra("loginName");
    }

    @Override
    public Object getInstanceParam(Object child) {
        // Uses an exact class comparison, so only a TopbarFragment gets a bar configuration;
        // subclasses and any other child get null.
        if (child.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(this.getText(R.string.dc_detail_zhichen).toString());
            return param;
        }
        return null;
    }


}
