/*
 * Registered as module "ngr_main"; it acts on create and login and leaves the other lifecycle
 * callbacks empty. On create it fetches a client config and copies push credentials and page URLs
 * from its props into Config. On login it fetches the doctor's action items and posts them as a
 * sticky EventBus event inside an ActionItemsBuilder. For user type 5 the post waits for a second
 * request, the unchecked-recipe flag, whose result is set on the same builder.
 */
package com.syteza.ngaridoctor;

import android.content.Context;

import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.event.ActionItemsBuilder;
import com.syteza.ngaridoctor.http.model.ActionItem;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.loginsdk.entry.ClientInfo;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngarihealth.easymodule.ModuleLifecycle;
import com.syteza.ngarihealth.easymodule.annotation.Module;
import com.tencent.android.tpush.XGPushConfig;
import com.ypy.eventbus.EventBus;

import io.reactivex.functions.Function;
import io.reactivex.ObservableSource;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import com.ytjojo.http.ApiClient;

@Module("ngr_main")
public class MainModule implements ModuleLifecycle {

    public static final MediaType JSON_MEDIA_TYPE = MediaType
            .parse("application/json; charset=utf-8");

    @Override
    public void onCreate() {
        fetchConfig();
    }

    @Override
    public void onLogin() {
        // The request body is an empty JSON array.
        final RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, "[]");

        // Needs AppSession already filled by saveLoginUser or restore; the chain down to the
        // doctor is read without null checks.
        if (AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getUserType() == 5) {
            // 顺序执行：取得列表后再查询未审核处方标记
            ApiClient.getInstance().create(MainHttpService.class).getScratchableOfDoctor(body).flatMap(new Function() {
                @Override
                public Object apply(Object t) throws Exception {
                    return buildActionItems((ArrayList<ActionItem>) t);
                }

                ObservableSource<ActionItemsBuilder> buildActionItems(final ArrayList<ActionItem> result) throws Exception {
                    final ActionItemsBuilder bundle = new ActionItemsBuilder(result);
                    // Uses the static doctorId string as it stands when the list arrives.
                    return ApiClient.getInstance().create(MainHttpService.class).getUncheckRecipeFlag(AppSession.doctorId).map(new Function() {
                        @Override
                        public Object apply(Object t) throws Exception {
                            return attachFlag((Boolean) t);
                        }

                        ActionItemsBuilder attachFlag(Boolean flag) throws Exception {
                            // A null result from the flag request is stored as null; nothing is
                            // defaulted here.
                            bundle.moreFlag = flag;
                            return bundle;
                        }
                    });
                }
            }).compose(RxSchedulers.applySchedulers()).subscribe(new RxObserver<Object>() {
                // Errors from either request are dropped, and nothing is posted.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object o) {
                    postActionItems((ActionItemsBuilder) o);
                }

                void postActionItems(ActionItemsBuilder o) {
                    // Posted sticky so subscribers that register later still receive the latest
                    // builder.
                    EventBus.getDefault().postSticky(o);
                }
            });
        } else {
            ApiClient.getInstance().create(MainHttpService.class).getScratchableOfDoctor(body)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new RxObserver<ArrayList<ActionItem>>() {
                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(ArrayList<ActionItem> actionItems) {
                            postActionItems(actionItems);
                        }

                        void postActionItems(ArrayList<ActionItem> actionItems) {
                            EventBus.getDefault().postSticky(new ActionItemsBuilder(actionItems));
                        }
                    });
        }
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onLogout() {

    }


    /**
     * Uses ClientInfo's entrance when it is non-empty, otherwise the fixed default key. Success
     * passes the answer to applyConfig, and failure passes null, which applyConfig treats as
     * nothing to apply.
     */
    private void fetchConfig() {
        ClientInfo clientInfo = new ClientInfo();
        String config = "Android@selrozo-doctor@0";
        if (!StringUtils.isEmpty(clientInfo.entrance)) {
            config = clientInfo.entrance;
        }
        ApiClient.getInstance().create(MainHttpService.class).queryConfig(config, "").compose(RxSchedulers.applySchedulers()).subscribe(new RxObserver<String>() {
            @Override
            public void onNext(String s) {
                handleConfig(s);
            }

            @Override
            public void onError(Throwable e) {
                handleConfig(null);
            }

            void handleConfig(String s) {
                applyConfig(s);
            }
        });
    }

    /**
     * Expects JSON with a props object; {"props":{"xg-accessId":"123"}} sets Config.startTime to
     * 123 and gives it to the push config. Empty or null input, or a missing props object, leaves
     * Config untouched.
     */
    private void applyConfig(String s) {
        Context context = AppBootstrap.getInstance().getContext();
        if (!StringUtils.isEmpty(s)) {
            try {
                JSONObject json = new JSONObject(s);
                JSONObject props = json.optJSONObject("props");
                if (props == null)
                    return;
                String accessId = props.optString("xg-accessId");
                if (!StringUtils.isEmpty(accessId)) {
                    // The access id is parsed as a long before the push library receives it; only
                    // a non-empty value is applied.
                    Config.startTime = Long.parseLong(accessId);
                    XGPushConfig.setAccessId(context, Config.startTime);
                }
                String accessKey = props.optString("xg-accessKey");
                if (!StringUtils.isEmpty(accessKey)) {
                    Config.bannerUrl = accessKey;
                    XGPushConfig.setAccessKey(context, Config.bannerUrl);
                }

                // optString returns "" for a missing key, so from here on each field is
                // overwritten with an empty string rather than kept.
                Config.videoUrl = props.optString("umeng-shareWXAppKey");


                Config.registInfoUrl = props.optString("regist_info");
                Config.signInfoUrl = props.optString("sign_info");
                Config.serviceAgreementUrl = props.optString("service_agreement");
                Config.incomeInfoUrl = props.optString("income_info");
                Config.remoteClinicUrl = props.optString("remote_clinic");
            } catch (JSONException e) {
                // Malformed JSON only prints the trace, leaving whatever fields were set before
                // the failure.
                e.printStackTrace();
            }

        }

    }
}
