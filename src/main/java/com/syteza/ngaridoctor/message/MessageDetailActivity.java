/*
 * Shows the result of a bulk text-message send. openSendDetail fetches the send record by rootId
 * while a loading dialog is shown, then opens either a resend screen or this activity, passing the
 * raw JSON reply as the "content" extra. onCreate binds the views and fillViews parses that same
 * JSON into the message text and the success and failure counts with their tips.
 */
package com.syteza.ngaridoctor.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.zlys.R;
import com.ytjojo.http.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends SysFragmentActivity {
    private TextView contentView;
    private TextView failView;
    private TextView successView;
    private TextView failTipsView;
    private TextView successTipsView;

    /**
     * The caller only starts the request; the next screen opens from the Rx callback, and the
     * dialog is closed on both success and error.
     */
    public static void openSendDetail(final Activity activity, String rootId){
        LoadingDialog.show(activity);
        ApiClient.getInstance().create(MainHttpService.class).findSendInfoByRootId(rootId)
                .compose(RxSchedulers.<String>applySchedulers())
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        handleSendInfo(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    protected void handleSendInfo(String result){
                        // The dialog is closed before parsing, so malformed JSON just logs the
                        // error and no screen opens.
                        LoadingDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int resultType = jsonObject.getInt("resultType");
                            Intent intent;
                            // resultType 3 sends the user to the resend screen; every other value
                            // opens this detail view, both receiving the same unparsed JSON.
                            if(resultType==3){
                                intent = new Intent(activity, SendGroupMessageAgainActivity.class);
                                intent.putExtra("content",result);
                            }else{
                                intent = new Intent(activity, MessageDetailActivity.class);
                                intent.putExtra("content",result);
                            }
                            activity.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_message_detail);
        mHintView.getActionBar().setTitle("短信发送详情");
        bindViews();
        fillViews();
    }
    private void bindViews() {
        contentView = (TextView) findViewById(R.id.tv_content);
        failView = (TextView) findViewById(R.id.tv_fail_send);
        failTipsView = (TextView) findViewById(R.id.tv_fail_send_content);
        successView = (TextView) findViewById(R.id.tv_sucess_send);
        successView = (TextView) findViewById(R.id.tv_sucess_send);
        successTipsView = (TextView) findViewById(R.id.tv_sucess_send_content);
    }

    /**
     * Expects keys content, fail and success; a missing key throws and leaves every later view
     * unchanged.
     */
    private void fillViews() {
        String jsonString = getIntent().getStringExtra("content");
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            contentView.setText(jsonObject.getString("content"));
            int fail = jsonObject.getInt("fail");
            int success = jsonObject.getInt("success");
            // A count of zero or less hides both the count row and its tip, so failTips is read
            // only when some sends failed; fail 0 with success 12 shows only "成功发送12人".
            if(fail<=0){
                failView.setVisibility(View.GONE);
                failTipsView.setVisibility(View.GONE);
            }else{
                failView.setVisibility(View.VISIBLE);
                failTipsView.setVisibility(View.VISIBLE);
                failView.setText("失败发送"+fail+"人");
                failTipsView.setText(jsonObject.getString("failTips"));
            }
            // The success row follows the same rule, reading successTips only when the count is
            // positive.
            if(success<=0){
                successView.setVisibility(View.GONE);
                successTipsView.setVisibility(View.GONE);
            }else{
                successView.setVisibility(View.VISIBLE);
                successTipsView.setVisibility(View.VISIBLE);
                successView.setText("成功发送"+success+"人");
                successTipsView.setText(jsonObject.getString("successTips"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
