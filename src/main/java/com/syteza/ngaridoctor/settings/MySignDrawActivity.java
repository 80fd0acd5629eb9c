/*
 * Lets the doctor handwrite a signature on a canvas page that a WebView loads from app assets,
 * then uploads it as the doctor's seal image. The first touch on the canvas hides the hint and
 * enables the buttons. Clear empties the canvas and resets that state. Submit asks the page for
 * the image, and the answer comes back only through SignJsInterface.getSign, which hops to the
 * main thread and calls saveSign. A successful save updates the session's doctor, returns
 * RESULT_OK with an isOk extra, and closes the screen. Pen-size taps send a width range to the
 * page.
 */
package com.syteza.ngaridoctor.settings;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.CreateOrUpdatePersonalSealRequest;
import com.syteza.ngaridoctor.http.response.CreateOrUpdatePersonalSealResponse;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;

/**
 * Description ：我的签名图片手写
 */
public class MySignDrawActivity extends SysFragmentActivity {

    /**
     * Every drawing command (clear, changeBold, getSign) reaches the page as a javascript: URL
     * loaded here.
     */
    private WebView webView;

    /**
     * The hint's visibility doubles as an "empty canvas" flag. While it is not GONE, the next
     * canvas touch enables the buttons, and clearing makes it visible again.
     */
    private TextView hintView;
    private Button submitButton;
    private Button clearButton;

    private ImageView penSizeIcon;
    /**
     * Built once in initPenSizePopup, so onClick and updatePenSize rely on onCreate having run
     * that first.
     */
    private PopupWindow penSizePopup;
    private LinearLayout penSizeBigLayout;
    private LinearLayout penSizeNormalLayout;
    private LinearLayout penSizeSmallLayout;


    /**
     * This value is only recorded. The widths reach the page only when a size is tapped, because
     * updatePenSize is not called at startup.
     */
    private int penSize = 1;    // 0 为大， 1为中，2为小

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_mine_sign_draw, R.id.topbar_fragment, -1);
        // Order matters: initWebView's listeners and setSubmitButtonsEnabled use the hint and
        // buttons that initViews looks up, so initViews must run first.
        initViews();
        initWebView();
        initPenSizePopup();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Object getInstanceParam(Object obj) {
        // The base class asks for the top bar's parameters through this method. Only the
        // TopbarFragment gets a layout and back icon; any other request gets null.
        if (obj.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam p = new TopbarFragment.TopbarParam();
            p.setLayoutId(R.layout.fragment_bar_top_1);//页面的布局文件
            p.setLeftId(R.drawable.ngr_entrysource_back_white);
            return p;
        }
        return null;
    }

    @Override
    public void handle(View view, Object obj) {
        // The back arrow and its text both close the screen without saving. No result is set, so
        // the caller gets the standard cancelled result.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.left) {
                this.finish();
            } else if (id == R.id.lefttext) {
                this.finish();
            }

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_submit_sign) {
            submitSign();

        } else if (id == R.id.btn_clear_sign) {
            // After clearing, the buttons go back to disabled and the hint shows again, so the
            // next canvas touch re-arms them.
            webView.loadUrl("javascript:clear()");
            setSubmitButtonsEnabled(false);
            hintView.setVisibility(View.VISIBLE);
        } else if (id == R.id.tv_sign_hint) {
            hintView.setVisibility(View.GONE);
        } else if (id == R.id.iv_select_pensize) {
            // Tapping the icon toggles the popup and places it above the icon. For example, with
            // the icon's top at 1500 px, a popup height of 300 and an offset resolving to 100 px,
            // it appears at y = 1100. The height comes from the measurement in initPenSizePopup.
            if (!penSizePopup.isShowing()) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                penSizePopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
                        location[1] - penSizePopup.getHeight() - getResources().getDimensionPixelOffset(R.dimen.space_50));
            } else {
                penSizePopup.dismiss();
            }
        } else if (id == R.id.iv_pensizebig) {
            penSize = 0;
            updatePenSize(penSize);
        } else if (id == R.id.iv_pensizenormal) {
            penSize = 1;
            updatePenSize(penSize);
        } else if (id == R.id.iv_pensizesmall) {
            penSize = 2;
            updatePenSize(penSize);
        }
    }

    /**
     * Only views in the activity layout are registered here. The pen-size items live in the
     * popup's inflated view and are registered in initPenSizePopup.
     */
    private void initViews() {

        penSizeIcon = (ImageView) findViewById(R.id.iv_select_pensize);

        hintView = (TextView) findViewById(R.id.tv_sign_hint);
        webView = (WebView) findViewById(R.id.wbv_draw);
        clearButton = (Button) findViewById(R.id.btn_clear_sign);
        submitButton = (Button) findViewById(R.id.btn_submit_sign);

        setClickableItems(new int[]{R.id.btn_submit_sign, R.id.btn_clear_sign, R.id.tv_sign_hint, R.id.iv_select_pensize});

    }

    private void initWebView() {
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient());
        // The canvas and getSign() are script; Android leaves JavaScript off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new SignJsInterface(), "myJs");
        webView.loadUrl("file:///android_asset/sign/draw.html");

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch after an empty state does anything: it hides the hint and
                // enables both buttons. Returning false leaves the event to the WebView, so the
                // stroke still draws.
                if (hintView.getVisibility() != View.GONE) {
                    hintView.setVisibility(View.GONE);
                    setSubmitButtonsEnabled(true);
                }

                return false;
            }
        });

        // 提醒View的触摸事件分发到画布
        hintView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forwards touches on the hint to the canvas, so a stroke that starts over the
                // hint still draws and trips the listener above. Returning false keeps the hint's
                // own click handling.
                webView.dispatchTouchEvent(event);
                return false;
            }
        });

        // Both buttons start disabled until something is drawn.
        setSubmitButtonsEnabled(false);
    }

    private void initPenSizePopup() {
        penSizePopup = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.ngr_settings_layout_pensize_select, null);
        // The content is measured unconstrained before any show, so the popup's height is known in
        // advance for the position maths in onClick.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        penSizePopup.setHeight(view.getMeasuredHeight());

        penSizeBigLayout = (LinearLayout) view.findViewById(R.id.iv_pensizebig);
        penSizeNormalLayout = (LinearLayout) view.findViewById(R.id.iv_pensizenormal);
        penSizeSmallLayout = (LinearLayout) view.findViewById(R.id.iv_pensizesmall);
        penSizePopup.setContentView(view);

        penSizePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setClickableItems(new View[]{penSizeBigLayout, penSizeNormalLayout, penSizeSmallLayout});

    }

    /**
     * Maps the index to a stroke-width range: 0 gives 5–8, 1 gives 2–5, 2 gives 1–2. Any other
     * index leaves both widths at 0. For example, index 1 loads javascript:changeBold(2,5).
     */
    private void updatePenSize(int index) {
        int maxWidth = 0, minWidth = 0;
        if (index == 0) {
            maxWidth = 8;
            minWidth = 5;
        } else if (index == 1) {
            maxWidth = 5;
            minWidth = 2;
        } else if (index == 2) {
            maxWidth = 2;
            minWidth = 1;
        }
        penSizePopup.dismiss();


        // The first child of each item is its circle indicator. The chosen size is filled and the
        // other two are outlined.
        penSizeBigLayout.getChildAt(0).setBackground(index == 0 ? getResources().getDrawable(R.drawable.ngr_settings_shape_circle_gray_full) : getResources().getDrawable(R.drawable.ngr_settings_shape_circle_gray_stroke));
        penSizeNormalLayout.getChildAt(0).setBackground(1 == index ? getResources().getDrawable(R.drawable.ngr_settings_shape_circle_gray_full) : getResources().getDrawable(R.drawable.ngr_settings_shape_circle_gray_stroke));
        penSizeSmallLayout.getChildAt(0).setBackground(2 == index ? getResources().getDrawable(R.drawable.ngr_settings_shape_circle_gray_full) : getResources().getDrawable(R.drawable.ngr_settings_shape_circle_gray_stroke));

        webView.loadUrl("javascript:changeBold(" + minWidth + "," + maxWidth + ")");
        LogUtils.e("xxxxx" + minWidth + " " + maxWidth);
    }

    /**
     * Submit and clear always change state together, each with a background that matches the
     * enabled state.
     */
    private void setSubmitButtonsEnabled(boolean enable) {
        if (enable) {
            submitButton.setEnabled(true);
            clearButton.setEnabled(true);
            submitButton.setBackground(getResources().getDrawable(R.drawable.ngr_settings_corner_bg_blue_submit_sign));
            clearButton.setBackground(getResources().getDrawable(R.drawable.ngr_settings_corner_border_bule));
        } else {
            submitButton.setEnabled(false);
            clearButton.setEnabled(false);
            submitButton.setBackground(getResources().getDrawable(R.drawable.ngr_settings_corner_bg_gray_submit_sign));
            clearButton.setBackground(getResources().getDrawable(R.drawable.ngr_settings_corner_border_gray));
        }
    }

    private void submitSign() {
        // Nothing is returned here. The image arrives later, when the page calls myJs.getSign,
        // which ends in saveSign.
        webView.loadUrl("javascript:getSign()");
    }

    private void saveSign(String sign) {
        // The literal "false" from the page means there is nothing to save. It returns silently,
        // with no request and no message.
        if ("false".equals(sign)) {
            return;
        } else {
            LoadingDialog.show(this);
            CreateOrUpdatePersonalSealRequest request = new CreateOrUpdatePersonalSealRequest();
            // The doctor id is read through the logged-in session chain, so this assumes a login
            // is present.
            request.docId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();
            request.signImage = sign;

            JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable response) {
                    LoadingDialog.dismiss();
                    CreateOrUpdatePersonalSealResponse responses = (CreateOrUpdatePersonalSealResponse) response;
                    if (responses.resultFlag) {
                        ToastHelper.show("保存成功", Toast.LENGTH_SHORT);
                        // Stores the returned fileId on the session's doctor, so the in-memory
                        // profile matches the saved seal.
                        AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().setSignImage(responses.fileId);
                        // The result intent is the activity's own launch intent with isOk=true
                        // added.
                        MySignDrawActivity.this.getIntent().putExtra("isOk", true);
                        MySignDrawActivity.this.setResult(RESULT_OK, MySignDrawActivity.this.getIntent());
                        finish();
                    } else {
                        // A false resultFlag keeps the screen open, so the user can submit again.
                        ToastHelper.show("保存失败", Toast.LENGTH_SHORT);
                    }
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int code, String msg) {
                    LoadingDialog.dismiss();
                    ToastHelper.show("保存失败", Toast.LENGTH_SHORT);
                }
            });

        }
    }

    /**
     * This is an inner class so it can reach saveSign. Only getSign is annotated, so it is the
     * only method the page can call through myJs.
     */
    class SignJsInterface {

        @JavascriptInterface
        public void getSign(final String sign) {
            // The bridge calls in on the WebView's own thread; the dialog and request need the
            // main one.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    saveSign(sign);
                }
            });
        }

    }
}
