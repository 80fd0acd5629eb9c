/*
 * Shows the record documents passed in the "content" extra as a swipeable pager, opening at the
 * page derived from "initIndex". Each page change stores the current index as the pager's tag. It
 * also turns the scroll hint on or off from the document's urlType, and shows the delete button
 * only when docFlag is nonzero. Deleting asks for confirmation and sends a request with the
 * current document's id. On success it posts "REFRESH_EMR" on the default EventBus and closes.
 * Back is first offered to the web view on the current page, if one is found.
 */
package com.syteza.ngaridoctor.emr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.viewpager.HackyViewPager;
import com.android.sys.component.webview.SysWebView;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DeleteDocIndexRequest;
import com.syteza.ngaridoctor.emr.data.EMRDetailAdapter;
import com.syteza.ngaridoctor.patient.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.cdr.DocIndex;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EMRDetailActivity extends SysFragmentActivity {

    private EMRDetailAdapter adapter;
    /**
     * EMRFragment passes its whole list here, so every document can be swiped to, not just the
     * tapped one; pager positions index straight into it.
     */
    private ArrayList<EMRFragment.Content> contents;
    private HackyViewPager viewPager;

    /**
     * Adapter position of the tapped row in EMRFragment, which counts one header row, so the page
     * index is initIndex - 1; at the default 0 the pager stays on page 0 and the delete button is
     * not set from a document.
     */
    private int initIndex = 0;
    private View backView;
    private View deleteView;
    /**
     * Whether the current document allows deletion; setBarVisibility reads it so that showing the
     * bars never reveals delete for a document with docFlag 0.
     */
    private boolean deleteVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_emr_detail);


        viewPager = (HackyViewPager) findViewById(R.id.gy);

        Intent intent = getIntent();
        contents = (ArrayList<EMRFragment.Content>) intent.getSerializableExtra("content");
        initIndex = intent.getIntExtra("initIndex", 0);


        //显示关闭按钮
        backView = findViewById(R.id.left);
        backView.setOnClickListener(new ClickListener() {

            @Override
            public void onClickInternal(View v) {
                finish();
            }
        });
        //显示删除
        deleteView = findViewById(R.id.right_delete);

        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(EMRDetailActivity.this);
                builder.setTitle(R.string.ngr_patient_emr_delete_title);
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.ngr_patient_cancel, null);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteEmr();
                    }
                });
                builder.show();
            }
        });

        adapter = new EMRDetailAdapter(this, contents, initIndex);

        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side alive, so nearby pages are not rebuilt while
        // swiping.
        viewPager.setOffscreenPageLimit(3);
        // Example: tapping the third row sends initIndex 3 (data index 2 plus the header), so the
        // pager opens on page 2 and the delete button follows that document's docFlag.
        if (initIndex > 0) {
            viewPager.setCurrentItem(initIndex - 1);
            viewPager.setTag(viewPager.getCurrentItem());
            updateDeleteButton(contents.get(viewPager.getCurrentItem()).docIndex.getDocFlag() == 0 ? false : true);


        }
        // Registered after the initial setCurrentItem, so that first selection never reaches this
        // listener and is handled in the block above instead.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setTag(viewPager.getCurrentItem());

                // Documents with urlType 2 turn the pager's scroll hint off; any other type turns
                // it back on when swiped to.
                if (contents.get(position).docIndex.urlType == 2) {
                    viewPager.setScrollhintEnable(false);
                } else {
                    viewPager.setScrollhintEnable(true);
                }

                DocIndex docIndex = contents.get(position).docIndex;
                // docFlag 0 hides delete, any other value shows it.
                updateDeleteButton(docIndex.getDocFlag() == 0 ? false : true);

            }
        });


    }

    /**
     * Records the choice before applying it, so a later setBarVisibility call keeps a hidden
     * delete button hidden.
     */
    public void updateDeleteButton(boolean visible) {
        deleteVisible = visible;
        if (visible) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
    }

    @Override
    public void handle(View actionView, Object tag) {

    }

    @Override
    public Object getInstanceParam(Object tag) {
        return null;
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    /**
     * Deletes the document on the page that is current when the user confirms, sending its id as a
     * one-element list; the loading dialog opened here is closed by the failure listener or by
     * deleteCallback.
     */
    private void deleteEmr() {
        DocIndex docIndex = contents.get(viewPager.getCurrentItem()).docIndex;
        List<Integer> docIndexIds = new ArrayList<Integer>();
        docIndexIds.add(docIndex.getDocIndexId());
        LoadingDialog.show(this, this.getString(R.string.ngr_patient_deleting), false, false);
        DeleteDocIndexRequest request = new DeleteDocIndexRequest(this, docIndexIds);
        request.setFailureListener(new ResponseHandler.FailureListener() {

            @Override
            public void processFail(int errorCode, String message) {
                LoadingDialog.dismiss();
                ToastHelper.showInContext(EMRDetailActivity.this, EMRDetailActivity.this.getString(R.string.ngr_patient_emr_delete_fail), Toast.LENGTH_LONG);
            }
        });
        request.setSuccessListener(deleteCallback);
        request.execute();
    }

    private ResponseHandler.SuccessListener deleteCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper jsonMapper = Config.jsonMapper;
            LoadingDialog.dismiss();
            // Success needs the raw text to contain exactly "code":200 with no space; any other
            // response is reported as a failed delete.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                try {
                    // Reads body as an int only as a check; if it is missing or not an int, the
                    // JSONException skips the toast, the event and finish, so the screen stays
                    // open.
                    new JSONObject(responseInfo.result).getInt("body");
                    ToastHelper.showInContext(EMRDetailActivity.this, EMRDetailActivity.this.getString(R.string.ngr_patient_emr_delete_success), Toast.LENGTH_LONG);
                    // Posted before finish(); subscribers to String events on the default bus
                    // receive it.
                    EventBus.getDefault().post("REFRESH_EMR");
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastHelper.showInContext(EMRDetailActivity.this, EMRDetailActivity.this.getString(R.string.ngr_patient_emr_delete_fail), Toast.LENGTH_LONG);
            }

        }
    };

    @Override
    public void onBackPressed() {
        View page = null;
        // Searches the pager's children for the page view tagged with the current index and stops
        // at the first match; if none is tagged that way, back just closes the activity.
        for (int i = 0; page == null && i < viewPager.getChildCount(); i++) {
            page = viewPager.getChildAt(i).findViewWithTag(viewPager.getCurrentItem());
        }
        // The web view is looked up by the id webview inside the found page; a page without one
        // also closes the activity.
        SysWebView webView = page == null ? null : (SysWebView) page.findViewById(R.id.webview);
        if (webView == null) {
            finish();
        } else {
            if (webView.handleBack()) {
                // the web view consumed the back press
            } else {
                finish();
            }
        }
    }

    /**
     * The back button always follows the requested visibility; delete follows it only while the
     * current document is deletable and is forced to GONE otherwise.
     */
    public void setBarVisibility(int visibility) {
        backView.setVisibility(visibility);

        if (deleteVisible) {
            deleteView.setVisibility(visibility);
        } else {
            deleteView.setVisibility(View.GONE);
        }
    }


}
