/*
 * Lets a doctor return (cancel) an online consultation with a written reason, choosing from a
 * server-loaded list of common causes or typing one. onCreate builds the action bar's confirm
 * action, then bindViews and setupViews wire the text box and the cause list. A text watcher keeps
 * the confirm action gray while the text is empty and white otherwise, and the click handler reads
 * that color to decide whether to proceed. Confirming posts a cancel request and, on success,
 * closes the screen and broadcasts ConsultBackEvent.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.recipe.request.RecipeOnLineConsultService_ConsultFallBackReason;
import com.syteza.ngaridoctor.recipe.request.RecipeOnLineConsultService_DoctorCancelConsult;
import com.syteza.ngaridoctor.recipe.response.RecipeOnLineConsultServiceResponse;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

public class BackChatActivity extends SysFragmentActivity {
    /**
     * Empty marker event posted on the default EventBus after a successful return, so that other
     * screens can react.
     */
    static class ConsultBackEvent{}
    private SysEditText contentEdit;
    private RecyclerView causeList;
    /**
     * Consultation being returned, read once from the launch intent and sent with the cancel
     * request.
     */
    private int inquireId;

    /**
     * Launches this screen for one consultation, passing its id under the "inquireId" extra that
     * onCreate reads back.
     */
    public static void start(Context context,int inquireId){
        Intent intent=new Intent();
        intent.putExtra("inquireId",inquireId);
        intent.setClass(context,BackChatActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_recipe_activity_backchat);
        // Falls back to -1 when the extra is absent, and that value is then sent unchanged in the
        // request.
        inquireId=getIntent().getIntExtra("inquireId",-1);
        mHintView.getActionBar().setTitle("退回问诊");

        // This is the only action added here, so it sits at index 0, the index the color calls
        // below target.
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2("确定") {
            @Override
            public void onItemClick(View view) {
              // the action is only enabled while its text is not gray
              if(((TextView)view).getCurrentTextColor()!=ContextCompat.getColor(BackChatActivity.this,R.color.gray)){
                  // Asks for confirmation first, because the message warns that the whole
                  // consultation fee goes back to the patient.
                  new ConfirmDialog.AlertDialogBuilder(BackChatActivity.this)
                          .setMessage(" 退回问诊后问诊费将全部\n退回给患者，确认退回？")
                          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                  RecipeOnLineConsultService_DoctorCancelConsult r=new RecipeOnLineConsultService_DoctorCancelConsult();
                                  // The reason is whatever the edit box holds, either typed or
                                  // filled in by tapping a listed cause.
                                  r.cause=contentEdit.getText().toString();
                                  r.inquireId=inquireId;
                                  r.flag=1;//退回
                                  JsonHttpUtil.postRequest(r, new JsonHttpUtil.SuccessCallback() {
                                      @Override
                                      public void onSuccess(Serializable serializable) {//退回成功！
                                          finish();
                                          // Posted after finish() is requested, so subscribers are
                                          // notified while this screen is closing.
                                          EventBus.getDefault().post(new ConsultBackEvent());
                                      }
                                  }, new JsonHttpUtil.FailCallback() {
                                      @Override
                                      public void onFail(int code, String msg) {
                                          ToastHelper.showShort(msg);
                                      }
                                  });
                                  // Closes the dialog right after the request is sent, without
                                  // waiting for the reply; on failure only a toast appears and the
                                  // user can confirm again.
                                  dialog.dismiss();
                              }
                          }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                      }
                  }).create().show();
              }
            }
        });
        // Starts disabled, since the text box is empty at creation.
        mHintView.getActionBar().setActionTextColor(0,ContextCompat.getColor(this,R.color.gray));
        // Must run before setupViews, which uses contentEdit and causeList and would hit null
        // fields otherwise.
        bindViews();
        setupViews();
    }

    private void setupViews() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        causeList.setLayoutManager(mLayoutManager);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text switches the action back to gray (disabled), for example after the
                // user clears a selected cause.
                if(StringUtils.isEmpty(s.toString())){
                    mHintView.getActionBar().setActionTextColor(0,ContextCompat.getColor(BackChatActivity.this,R.color.gray));
                }else{
                    mHintView.getActionBar().setActionTextColor(0,ContextCompat.getColor(BackChatActivity.this,R.color.white));
                }
            }
        });
        loadCauseList();
    }

    private void loadCauseList() {
        RecipeOnLineConsultService_ConsultFallBackReason request=new RecipeOnLineConsultService_ConsultFallBackReason();
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
               RecipeOnLineConsultServiceResponse json=(RecipeOnLineConsultServiceResponse) serializable;
               // The response object is handed straight to the adapter as its data, and each item
               // is shown as a String.
               BaseRecyclerViewAdapter<String> adapter=new BaseRecyclerViewAdapter<String>(json,R.layout.ngr_recipe_item_most_use_cause) {
                   @Override
                   public ArrayList<Integer> bindDataToView(VH holder, int position, String s) {
                       holder.setText(R.id.textView1,s);
                       // Returns null because this row binds only its text and reports nothing
                       // further.
                       return null;
                   }
               };
                adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(View view, int pos, String s) {
                        // Setting the text fires afterTextChanged, so picking a cause turns the
                        // confirm action white (enabled).
                        contentEdit.setText(s);
                    }
                });
                causeList.setAdapter(adapter);
            }
        }, new JsonHttpUtil.FailCallback() {
            // Failures are ignored, so the list stays without an adapter and the doctor can still
            // type a reason.
            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * Looks up the two views from the layout set in onCreate, which must already be in place.
     */
    private void bindViews() {
        contentEdit = (SysEditText) findView(R.id.edtcontent);
        causeList = (RecyclerView) findView(R.id.recylerview_cause);
    }
}
