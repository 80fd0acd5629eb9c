/*
 * Hosts a web page in an X5WebView, with its title and address taken from the "title" and "url"
 * intent extras, and is opened through the "/recipe/medicine" route. The page reaches native code
 * through JsBridge, registered as the JavaScript object "Android": postMessage looks up a patient
 * and opens the "/emr/main" screen for them, and callPhone dials a number. Back first walks the
 * page history and closes the activity only when none is left, and the web view is destroyed
 * together with the activity.
 */
package com.syteza.ngaridoctor.recipe;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.hintview.X5WebView;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.action.GetPatientByMpiIdAction;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.mpi.Patient;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/recipe/medicine")
public class MedicineActivity extends SysFragmentActivity
{
    private X5WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        setContentViewWithHintActionBar(R.layout.ngr_recipe_activity_medicine);
        mHintView.getActionBar().setTitle(title);
        mHintView.getActionBar().setOnNavigationClick(new ClickListener()
        {
            @Override
            public void onClickInternal(View v)
            {
                onBackPressed();
            }
        });
        webView = (X5WebView) findView(R.id.webview);
        // Registered before loadUrl so the object is available to the page's scripts when it
        // loads.
        webView.addJavascriptInterface(new JsBridge(), "Android");
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed()
    {
        // Back steps through the web view's history first; the activity finishes only once there
        // is nothing left to go back to.
        if (webView.canGoBack())
        {
            webView.goBack();
        } else
        {
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        if (webView != null)
        {
            webView.destroy();
        }
        super.onDestroy();
    }

    public class JsBridge
    {
        @JavascriptInterface
        public void postMessage(String json)
        {
            GetPatientByMpiIdAction action = new GetPatientByMpiIdAction(MedicineActivity.this, json);
            action.setSuccessListener(new ResponseHandler.SuccessListener()
            {
                @Override
                public void processSuccess(ResponseInfo<String> result)
                {
                    try
                    {
                        JSONObject json = new JSONObject(result.result);
                        // Only code 200 (parse body into a Patient and open the EMR route) and
                        // code 609 (toast the server's msg) are acted on; any other code, and a
                        // failed request, do nothing.
                        int code = json.getInt("code");
                        if (code == 200)
                        {
                            Patient patient = JsonUtils.fromJson(json.getJSONObject("body").toString(), Patient.class);
                            ARouter.getInstance().build("/emr/main").withSerializable("patient",patient).navigation(MedicineActivity.this.getActivity());
                        }
                        if (code == 609)
                        {
                            ToastHelper.showShort(json.getString("msg"));
                        }
                    }catch (JSONException e)
                    {
                        // A malformed reply, or one missing the code, body or msg field it needs,
                        // ends up here and is only printed.
                        e.printStackTrace();
                    }
                }
            });

            action.setFailureListener(new ResponseHandler.FailureListener()
            {
                @Override
                public void processFail(int errorNo, String strMsg)
                {
                }
            });
            action.execute();
        }
        @JavascriptInterface
        public void callPhone(String number)
        {
            SystemUtils.callPhone(MedicineActivity.this, number);
        }
    }
}
