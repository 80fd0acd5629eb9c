/*
 * Shows a payment QR code for a tele-clinic order and closes itself once the server reports the
 * order as paid. readIntentExtras turns the launch extras into a pay-way string, and requestQrCode
 * fetches a payment URL and renders it as a QR bitmap. payFrom picks the backend for both the URL
 * fetch and the status polling: the Rx MeetClinicApi when it is 1, JsonHttpUtil requests
 * otherwise. A Handler drives the flow: message 0 posts PayEvent(0), message 1 runs one status
 * check, and message 2 posts PayEvent(2) and finishes. Each status check schedules the next one
 * 2000 ms later until the order is paid.
 */
package com.syteza.ngaridoctor.publicmodule.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.syslib.R;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.prefs.PreferenceHelper;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.MeetClinicApi;
import com.syteza.ngaridoctor.http.request.GetPayFlagByIdRequest;
import com.syteza.ngaridoctor.http.request.GetUrlByTelClinicIdRequest;
import com.syteza.ngaridoctor.loginsdk.entry.ClientInfo;
import com.syteza.ngaridoctor.qrcode.QrCodeGenerator;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.rx.SimpleObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.dic.PayFlag;
import eh.entity.dic.PayWay;

import io.reactivex.annotations.NonNull;

/**
 * 展示二维码
 */
public class PayActivityByQrCode extends SysFragmentActivity {

    /**
     * Intent extra keys written by the two start methods and read back in readIntentExtras.
     */
    private final static String TEL_CLINIC_ID = "telClinicId";
    private final static String APPOINT_ID = "appointId";
    private final static String PAYWAY = "payway";
    private final static String PRICE = "price";
    private final static String PAY_FROM = "payFrom";
    private String telClinicId;
    private int appointId;
    private String price;
    private int payWay;
    /**
     * Server-side pay-way string derived in readIntentExtras from payWay and payFrom; it stays
     * null when payWay is neither 0 nor 1.
     */
    private String payWayValue;
    /**
     * 1 selects the Rx MeetClinicApi for the QR URL and for polling, and any other value selects
     * the JsonHttpUtil requests; it reads 0 when the extra is absent.
     */
    private int payFrom;

    private TextView priceView;
    private ImageView qrImageView;
    private TextView priceHintView;
    private TextView refreshView;
    private LinearLayout alipayHintLayout;
    private LinearLayout wechatHintLayout;

    /**
     * Puts no payFrom extra, so the activity reads 0 and takes the JsonHttpUtil path, polling by
     * appointId.
     */
    public static void start(Context context, String telClinicId, int appointId, int payway, String price) {
        Intent intent = new Intent(context, PayActivityByQrCode.class);
        intent.putExtra(TEL_CLINIC_ID, telClinicId);
        intent.putExtra(APPOINT_ID, appointId);
        intent.putExtra(PAYWAY, payway);
        intent.putExtra(PRICE, price);
        context.startActivity(intent);
    }

    /**
     * Puts no appointId extra, so appointId reads as -1; with payFrom 1, polling keys on
     * telClinicId instead.
     */
    public static void start(Context context, String telClinicId, int payway, String price, int payFrom) {
        Intent intent = new Intent(context, PayActivityByQrCode.class);
        intent.putExtra(TEL_CLINIC_ID, telClinicId);
        intent.putExtra(PAYWAY, payway);
        intent.putExtra(PRICE, price);
        intent.putExtra(PAY_FROM, payFrom);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_pay);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.pay_title));
        // Extras must be read before initViews and requestQrCode, because both branch on payFrom,
        // payWay and telClinicId.
        readIntentExtras();
        initViews();
        requestQrCode();
        /**
         * 发送事件并开始轮询支付状态
         */
        handler.sendEmptyMessage(0);
        // Runs the first status check at once; every later check is scheduled by the previous
        // answer.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending and delayed messages so no queued poll or finish runs against the
        // destroyed activity.
        handler.removeMessages(2);
        handler.removeMessages(1);
        handler.removeMessages(0);
    }

    /**
     * 获取支付二维码请求
     */
    private void requestQrCode() {
        // Both backends need telClinicId, so without it no request is sent and the image is left
        // as it was.
        if (StringUtils.isEmpty(telClinicId))
            return;
        // The loading drawable stays on screen if the URL comes back empty or cannot be encoded.
        qrImageView.setImageResource(R.drawable.loading_wave_1);
        String entrance = null;

        // The entrance value comes from ClientInfo for the three listed app keys, and only when it
        // is non-empty; any other app reads the stored thirdpart_appkey preference, which defaults
        // to null.
        ClientInfo clientInfo = new ClientInfo();
        if (AppKey.getKey() == AppKey.APP_SELROZO_DOCTOR_SHCHILD) {
            if (!StringUtils.isEmpty(clientInfo.entrance)) {
                entrance = clientInfo.entrance;
            }
        } else if (AppKey.getKey() == AppKey.APP_SELROZO_DOCTOR) {
            if (!StringUtils.isEmpty(clientInfo.entrance)) {
                entrance = clientInfo.entrance;
            }
        } else if (AppKey.getKey() == AppKey.APP_SELROZO_DOCTOR_WUHAN) {
            if (!StringUtils.isEmpty(clientInfo.entrance)) {
                entrance = clientInfo.entrance;
            }
        } else {
            entrance = PreferenceHelper.getStringValue("ngr_thirdpart_auth", "thirdpart_appkey", (String) null);
        }
        // bindUntilEvent(DESTROY) ends the stream when the activity is destroyed, so these
        // callbacks don't touch views afterwards.
        if (payFrom == 1) {
            ApiClient.getInstance().create(MeetClinicApi.class).getUrlByMeetclinicId(telClinicId,
                    payWayValue, Double.parseDouble(price), entrance)
                    .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new SimpleObserver<String>() {
                        @Override
                        public void onSuccess(@NonNull String s) {
                            if (StringUtils.isEmpty(s)) {
                                ToastHelper.showResource(R.string.qrcode_fail_hint, Config.mediumTimeout);
                            } else {
                                try {
                                    // Encodes the returned string as a QR bitmap sized from 250dp
                                    // converted to pixels; an encoding exception is only printed.
                                    Bitmap bitmap = QrCodeGenerator.encode(s, DisplayUtils.dpToPx(250.0F));
                                    qrImageView.setImageBitmap(bitmap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Only ResponeThrowable errors are toasted, with empty text when they
                            // carry no message; any other failure shows nothing.
                            if (e instanceof ExceptionHandle.ResponeThrowable) {
                                ExceptionHandle.ResponeThrowable throwable = (ExceptionHandle.ResponeThrowable) e;
                                ToastHelper.showLong(StringUtils.isEmpty(throwable.getMessage()) ? "" : throwable.getMessage());
                            }
                        }
                    });
        } else {
            // JsonHttpUtil path: the same entrance value travels in the request's deviceId field.
            GetUrlByTelClinicIdRequest request = new GetUrlByTelClinicIdRequest();
            request.payway = payWayValue;
            request.price = Double.parseDouble(price);
            request.telclinicId = telClinicId;
            request.deviceId = entrance;
            JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
                @Override
                public void onResult(String s) {
                    if (StringUtils.isEmpty(s)) {
                        ToastHelper.showResource(R.string.qrcode_fail_hint, Config.mediumTimeout);
                    } else {
                        try {
                            Bitmap bitmap = QrCodeGenerator.encode(s, DisplayUtils.dpToPx(250.0F));
                            qrImageView.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int i, String s) {
                    ToastHelper.showLong(s);
                }
            });
        }
    }

    private void showPrice() {
        // For price "12.5" this shows " ¥ 12.5".
        this.priceView.setText(" ¥ " + price);
    }

    private void initViews() {
        priceView = (TextView) findViewById(R.id.tv_price);
        qrImageView = (ImageView) findViewById(R.id.iv_qr_code);
        priceHintView = (TextView) findViewById(R.id.tv_price_hint);
        refreshView = (TextView) findViewById(R.id.tv_refresh);
        alipayHintLayout = (LinearLayout) findView(R.id.ll_alipay_hint);
        wechatHintLayout = (LinearLayout) findView(R.id.ll_wechat_hint);
        // On the payFrom 1 path, the hint becomes the amount-due label in primary text colour, and
        // the price and refresh views are made visible.
        if (payFrom == 1) {
            priceHintView.setText("需支付 ");
            priceHintView.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
            this.priceView.setVisibility(View.VISIBLE);
            this.refreshView.setVisibility(View.VISIBLE);
            showPrice();
        }

        // payWay 0 shows only the Alipay hint and 1 only the WeChat hint; any other value leaves
        // both as the layout defines them.
        if (payWay == 0) {
            alipayHintLayout.setVisibility(View.VISIBLE);
            wechatHintLayout.setVisibility(View.GONE);
        } else if (payWay == 1) {
            alipayHintLayout.setVisibility(View.GONE);
            wechatHintLayout.setVisibility(View.VISIBLE);

        }

        // Makes tv_refresh clickable; tapping it goes to onClick, which fetches a new QR code.
        setClickableItems(new int[]{R.id.tv_refresh});
    }

    private void readIntentExtras() {
        telClinicId = this.getIntent().getStringExtra(TEL_CLINIC_ID);
        // Missing extras fall back to -1 for appointId and payWay, and to 0 for payFrom.
        appointId = this.getIntent().getIntExtra(APPOINT_ID, -1);
        price = this.getIntent().getStringExtra(PRICE);
        payWay = this.getIntent().getIntExtra(PAYWAY, -1);
        payFrom = this.getIntent().getIntExtra(PAY_FROM, 0);
        if (payWay == 0) {
            payWayValue = PayWay.ALIPAY_SCAN.value();
        } else if (payWay == 1) {
            // WeChat uses the scan pay way on the payFrom 1 path and the app pay way otherwise.
            if (payFrom == 1) {
                payWayValue = PayWay.WECHAT_SCAN.value();
            } else {
                payWayValue = PayWay.WECHAT_APP.value();
            }

        }

    }

    /**
     * 消息 0：发出事件；1：查询支付状态；2：支付完成，关闭页面
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the looper of the thread that creates the activity,
            // so each message is handled on that thread.
            switch (msg.what) {
                case 0:
                    EventBus.getDefault().post(new PayEvent(0));
                    break;
                case 1:
                    // Polling follows the same payFrom switch as requestQrCode.
                    if (payFrom == 1) {
                        pollPayFlagRx();
                    } else {
                        pollPayFlag();
                    }
                    break;
                case 2:
                    EventBus.getDefault().post(new PayEvent(2));
                    // Clears any queued event or poll before finishing, so no check is sent after
                    // payment has been confirmed.
                    handler.removeMessages(0);
                    handler.removeMessages(1);
                    PayActivityByQrCode.this.finish();
                    break;
            }
        }
    };

    /**
     * Fetches the pay flag for appointId and compares the parsed integer with PayFlag.PAYED's
     * ordinal. A match toasts success and sends message 2 at once; any other answer or failure
     * retries after 2000 ms. Because each retry is sent only after a reply arrives, requests never
     * overlap.
     */
    private void pollPayFlag() {
        GetPayFlagByIdRequest request = new GetPayFlagByIdRequest();
        request.appointId = appointId;
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String s) {
                if (s != null && Integer.parseInt(s) == PayFlag.PAYED.ordinal()) {
                    ToastHelper.showResource(R.string.cloudclinic_pay_success, Config.mediumTimeout);
                    handler.sendEmptyMessage(2);
                } else if (!isDestroyed()) {
                    handler.sendEmptyMessageDelayed(1, 2000L);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int i, String s) {
                if (!isDestroyed())
                    handler.sendEmptyMessageDelayed(1, 2000L);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Refresh only fetches a new QR code; the running polling chain is left alone.
        if (view.getId() == R.id.tv_refresh) {
            requestQrCode();
        }
    }

    // 通过 rx 接口轮询支付标记
    private void pollPayFlagRx() {
        // Polls by telClinicId parsed as an int. As on the other path, each result or error
        // schedules at most one further check 2000 ms later, and the stream ends on DESTROY.
        ApiClient.getInstance().create(MeetClinicApi.class).getPayFlag(Integer.valueOf(telClinicId).intValue())
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        handlePayFlag((Integer) o);
                    }

                    public void handlePayFlag(@NonNull Integer flag) {
                        if (flag != null && flag.intValue() == PayFlag.PAYED.ordinal()) {
                            // A paid flag goes straight to message 2; unlike pollPayFlag, no
                            // success toast is shown here.
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessageDelayed(1, 2000L);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Errors also reschedule, so polling keeps going through failed requests
                        // until the activity is destroyed.
                        handler.sendEmptyMessageDelayed(1, 2000L);
                    }
                });
    }
}
