/*
 * Lets the user pick a professional title, and marks the current one with a check icon. Titles are
 * fetched from the server and a "不限" entry with key "0" is put first. When the
 * fromConsulationCenter extra is set, the list is replaced by four fixed entries. Tapping a row
 * posts that ProTitle on the EventBus and closes the screen.
 */
package com.syteza.ngaridoctor.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.http.request.GetProTitle;
import com.syteza.ngaridoctor.http.response.GetProTitleResponse;
import com.ypy.eventbus.EventBus;

import eh.entity.base.ProTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/select/protitle")
public class SelectProTitleActivity extends SysFragmentActivity {
    private RecyclerView recyclerView;
    private ArrayList<ProTitle> titles;
    BaseRecyclerViewAdapter<ProTitle> titleAdapter;
    private ProTitle selectedTitle;
    private boolean fromConsultationCenter;

    /**
     * Only the current title is passed, so the consultation-center flag stays false for screens
     * opened this way.
     */
    public static void start(Context context, ProTitle title) {
        Intent starter = new Intent(context, SelectProTitleActivity.class);
        starter.putExtra("proTitle", title);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This may be null, in which case the "不限" row is the one marked.
        selectedTitle = (ProTitle) getIntent().getSerializableExtra("proTitle");
        fromConsultationCenter = getIntent().getBooleanExtra("fromConsulationCenter", false);
        // The list is created in code and used as the whole content view, so no layout file is
        // inflated.
        recyclerView = new RecyclerView(this);
        setContentViewWithHintActionBar(recyclerView);
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_select_selectprotitleactivity));
        loadProTitles();
    }

    private void showTitles(List<ProTitle> titles) {
        // the consultation center uses a fixed set of titles
        if (CollectionUtils.isNotEmpty(titles) && fromConsultationCenter) {
            // The received list is cleared in place and refilled with keys "0" to "3". An empty
            // list skips this and stays empty.
            titles.clear();
            ProTitle noLimit = new ProTitle();
            noLimit.setKey("0");
            noLimit.setText("不限");
            titles.add(noLimit);
            ProTitle zr = new ProTitle();
            zr.setKey("1");
            zr.setText("主任医师");
            titles.add(zr);
            ProTitle fuzr = new ProTitle();
            fuzr.setKey("2");
            fuzr.setText("副主任医师");
            titles.add(fuzr);
            ProTitle zz = new ProTitle();
            zz.setKey("3");
            zz.setText("主治医师");
            titles.add(zz);
        }

        // A second call appends with addDataList rather than replacing. In the shown flow only one
        // load happens, so the else branch runs.
        if (titleAdapter != null) {
            titleAdapter.addDataList(titles);
            titleAdapter.notifyDataSetChanged();
        } else {
            // The titles are copied into a field list, so the adapter does not hold the response
            // object.
            this.titles = new ArrayList<ProTitle>();
            this.titles.addAll(titles);
            titleAdapter = new BaseRecyclerViewAdapter<ProTitle>(this.titles, R.layout.ngr_select_item_protitle) {
                @Override
                public ArrayList bindDataToView(VH vh, int index, ProTitle data) {
                    return bindTitleView(vh, index, data);
                }

                public ArrayList<Integer> bindTitleView(VH vh, int index, ProTitle data) {
                    TextView tv_protitle = (TextView) vh.getView(R.id.tv_protitle);
                    ImageView iv_selected = (ImageView) vh.getView(R.id.iv_selected);
                    tv_protitle.setText(data.text);

                    // The selection is matched by text, not key, so "主任医师" is marked when the
                    // passed title has that text.
                    if (selectedTitle == null) {
                        if ("不限".equals(data.text)) {
                            iv_selected.setVisibility(View.VISIBLE);
                        } else {
                            iv_selected.setVisibility(View.GONE);
                        }
                    } else {
                        if (data.text.equals(selectedTitle.text)) {
                            iv_selected.setVisibility(View.VISIBLE);
                        } else {
                            iv_selected.setVisibility(View.GONE);
                        }
                    }

                    return null;
                }
            };

            titleAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<ProTitle>() {
                @Override
                public void onItemClick(View v, int position, ProTitle data) {
                    handleItemClick(v, position, data);
                }

                public void handleItemClick(View v, int position, ProTitle data) {
                    // The whole ProTitle is posted, including its key, such as "1" for "主任医师".
                    EventBus.getDefault().post(data);
                    SelectProTitleActivity.this.finish();
                }
            });

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(titleAdapter);
        }


    }

    private void loadProTitles() {
        GetProTitle request = new GetProTitle();
        // Success and failure both end in showContent. A failure leaves no adapter and so an empty
        // list.
        mHintView.showLoading();
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable data) {
                GetProTitleResponse response = (GetProTitleResponse) data;
                ProTitle noLimit = new ProTitle();
                noLimit.setKey("0");
                noLimit.setText("不限");
                // Inserting at index 0 puts "不限" first. The consultation-center list also starts
                // with an equal entry.
                response.add(0, noLimit);

                showTitles(response);
                mHintView.showContent();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errcode, String errmsg) {
                mHintView.showContent();
            }
        });
    }


}
