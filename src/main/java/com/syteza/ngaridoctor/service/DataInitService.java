/*
 * Runs post-login and startup data loading on the IntentService worker thread, choosing the work
 * from the "action" extra of each intent. "init_after_login" fires a batch of independent server
 * requests. "init_after_get_params" registers push only when two Config values are set. An intent
 * with no extras loads only the URL config and the province/city list. Nothing here waits for a
 * response: each request carries a callback that writes its result into Config static fields,
 * AppSession fields and saved values, shared preferences or a local database, so results may
 * arrive in any order after onHandleIntent returns.
 */
package com.syteza.ngaridoctor.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.http.ResponseHandler;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.AddWelcomeMessageTask;
import com.syteza.ngaridoctor.action.FindBannerByDoctorAction;
import com.syteza.ngaridoctor.action.GetParamsTask;
import com.syteza.ngaridoctor.action.QueryDescriptionListTask;
import com.syteza.ngaridoctor.action.RelationLabelRequest;
import com.syteza.ngaridoctor.action.TeachUrlRequest;
import com.syteza.ngaridoctor.doctortag.DoctorTagStore;
import com.syteza.ngaridoctor.http.model.OrganAddrArea;
import com.syteza.ngaridoctor.http.request.GetOgranAddrArea;
import com.syteza.ngaridoctor.http.request.GetOrganByOrganId;
import com.syteza.ngaridoctor.http.request.GetPrinceCityListRequest;
import com.syteza.ngaridoctor.http.request.GetUnEmptyEmployment;
import com.syteza.ngaridoctor.http.response.AppointSource_QueryDescriptionResponse;
import com.syteza.ngaridoctor.http.response.BodyBean;
import com.syteza.ngaridoctor.http.response.CityAreaAddressListPost;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseBody;
import com.syteza.ngaridoctor.http.response_legency.FindBannerByDoctorIdResponse;
import com.syteza.ngaridoctor.http.response_legency.GetUrlsResponse;
import com.syteza.ngaridoctor.utils.DicItemIndex;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.yanzhenjie.permission.AndPermission;

import eh.entity.base.Organ;
import eh.entity.msg.Banner;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This service is used to load some necessary data after login
 */
public class DataInitService extends IntentService {

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public DataInitService(String name) {
        super(name);
    }

    /**
     * A public no-argument constructor is what Android calls when it starts the service from an
     * intent, so this one fixes the worker name.
     */
    public DataInitService() {
        super("DataInitService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * If extras exist but "action" is missing or matches neither known value, nothing runs. A null
     * intent also does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                String action = bundle.getString("action");
                LogUtils.d("DataInitService intent action： " + action);
                if (action != null) {

                    if (action.equals("init_after_login")) {
                        initAfterLogin();
                    } else if (action.equals("init_after_get_params")) {
                        registerPushIfConfigured();
                    }

                }
            } else {
                // With no extras at all, only the URL config and the province/city list are
                // fetched, without the login-dependent requests.
                loadUrlConfig();
                loadCityAreaList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 加载省市
    private void loadCityAreaList() {
        // The response is cast straight to CityAreaAddressListPost and handed to DicItemIndex for
        // saving. Failures are ignored, so earlier saved items stay as they were.
        JsonHttpUtil.postRequest(new GetPrinceCityListRequest(), new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                CityAreaAddressListPost body = (CityAreaAddressListPost) response;
                DicItemIndex dicItemIndex = new DicItemIndex();
                dicItemIndex.saveItems(body);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String errorMsg) {
            }
        });
    }

    /**
     * Set by loadAppointDescriptions and closed through closeDb from that request's callbacks.
     * closeDb dereferences it, so it must only be reached after the field has been created.
     */
    private DbUtils dbUtils;

    /**
     * Each call only starts its own request. Most of them read the logged-in user or
     * AppSession.doctorId, so a session must already exist. noOp does nothing.
     */
    public void initAfterLogin() {
        loadUrlConfig();//加载地址
        loadTeachUrl();
        initUserRequestOnce();//初始化欢迎信息
        loadDoctorInfoArray();//加载标签
        loadOrganAddrArea();
        loadOrgan();
        //加载出诊机构
        loadEmploymentAddress();
        loadBanner();
        noOp();
        loadAppointDescriptions();//加载预约说明
    }

    /**
     * 获取预约号序列化数据
     */
    private void loadAppointDescriptions() {
        // Without both storage permissions the method returns before the database is opened, so no
        // close is needed on this path.
        if (!AndPermission.hasPermission(DataInitService.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        dbUtils = DbUtils.create(Config.daoConfig);
        dbUtils.configAllowTransaction(true);
        QueryDescriptionListTask task = new QueryDescriptionListTask(null);
        task.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // The raw JSON text is searched for "code":200 before it is parsed. Any other
                // reply skips parsing and just closes the database.
                if (responseInfo.result.contains("\"code\":200")) {
                    ObjectMapper mapper = Config.jsonMapper;
                    try {
                        AppointSource_QueryDescriptionResponse response = mapper.readValue(responseInfo.result, AppointSource_QueryDescriptionResponse.class);
                        try {
                            // Old rows are deleted before the new ones are saved, so the table
                            // holds only the latest response. If the delete fails, the error is
                            // logged and saving still goes ahead.
                            dbUtils.deleteAll(BodyBean.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // A null body leaves the table empty after the delete.
                        if (response.body != null) {
                            dbUtils.saveAll(response.body);
                        }
                    } catch (IOException | DbException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block closes the database whether parsing or saving
                        // succeeded or threw.
                        closeDb();
                    }
                } else {
                    closeDb();
                }
            }
        });
        task.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int i, String s) {
                closeDb();
            }
        });
        task.sendRequest();
    }

    private void closeDb() {
        // The success and failure listeners each call this, so the isOpen check skips a close on a
        // database that is no longer open.
        if (dbUtils.getDatabase().isOpen()) {
            dbUtils.close();
        }
    }

    public void loadBanner() {
        // AppSession.doctorId is parsed with Integer.parseInt, so it must hold a numeric string
        // when this runs.
        FindBannerByDoctorAction bannerAction = new FindBannerByDoctorAction(null, Integer.parseInt(AppSession.doctorId), "0");
        bannerAction.setIgnoreStopped(true);
        bannerAction.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                ObjectMapper mapper = Config.jsonMapper;
                try {
                    List<Banner> response = mapper.readValue(responseInfo.result, FindBannerByDoctorIdResponse.class).getBody();
                    // When no banner is returned, both stored dates are reset to 0 while photo,
                    // link and content keep their previous values.
                    if (response == null || response.size() == 0) {
                        PreferenceHelper.putValue(AppConstants.BANNER_PREFS, AppConstants.BANNER_START_DATE, 0);
                        PreferenceHelper.putValue(AppConstants.BANNER_PREFS, AppConstants.BANNER_END_DATE, 0);
                        return;
                    }
                    // Only the first banner in the list is used.
                    Banner body = response.get(0);
                    // The cache path is built from the photo name; for example, photo "a.jpg"
                    // gives <cacheDir2>/event/event_pic_a.jpg. The download below builds the same
                    // path, so the two must stay in step.
                    String url = AppBootstrap.getInstance().getCacheDir2() + "/event/" +
                            "event_pic_" + body.getPhoto();
                    File file = new File(url);
                    if (!file.exists()) {
                        // Downloads only when the file is not cached yet, with a timeout of
                        // 3*60*1000 = 180000 ms. Both download callbacks are empty.
                        HttpUtils http = new HttpUtils(3 * 60 * 1000);
                        http.download(Config.apiUrl + body.getPhoto(), AppBootstrap.getInstance().getCacheDir2() + "/event/" + "event_pic_" + body.getPhoto(), true, true, new RequestCallBack<File>() {
                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {

                            }

                            @Override
                            public void onFailure(HttpException e, String msg) {

                            }
                        });
                    }
                    // The banner fields are stored whether or not the download finishes, because
                    // nothing here waits for the download.
                    PreferenceHelper.putValue(AppConstants.BANNER_PREFS, AppConstants.BANNER_PHOTO, body.getPhoto());
                    PreferenceHelper.putValue(AppConstants.BANNER_PREFS, AppConstants.BANNER_LINK, body.getLink());
                    PreferenceHelper.putValue(AppConstants.BANNER_PREFS, AppConstants.BANNER_CONTENT, body.getContent());
                    // Start and end dates are stored as Unix seconds through DateUtils.
                    PreferenceHelper.putValue(AppConstants.BANNER_PREFS, AppConstants.BANNER_START_DATE, DateUtils.toUnixSeconds(body.getStartDate()));
                    PreferenceHelper.putValue(AppConstants.BANNER_PREFS, AppConstants.BANNER_END_DATE, DateUtils.toUnixSeconds(body.getEndDate()));

                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        bannerAction.sendRequest();
    }

    /**
     * Registers the device for Tencent XG push under the logged-in doctor's loginId. The outcome
     * is only logged, and nothing else depends on it.
     */
    public void registerXgPush() {
        Context context = getApplicationContext();
        if (EnvironmentSwitcher.environment != DevelopmentEnvironment.Release) {
            if (DevelopmentEnvironment.Nnzhys == EnvironmentSwitcher.environment) {
            }
        }
        // Debug logging is on in every environment except Release.
        XGPushConfig.enableDebug(context, EnvironmentSwitcher.environment != DevelopmentEnvironment.Release);

        XGPushManager.registerPush(context, AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().loginId, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.e("XG", "SUCCESS to register xinge" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.e("XG", "FAIL to register xinge");
            }
        });
    }

    //加载医生的出诊机构
    private void loadEmploymentAddress() {
        // Sets the doctor's default practice address in the session.
        GetUnEmptyEmployment request = new GetUnEmptyEmployment();
        request.doctorId = AppSession.doctorId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                // There are three cases: a null body gives an empty entity; a non-empty list makes
                // its first entry the default and links it back to the whole list; an empty list
                // gives an empty entity that still carries the list. Each path saves under
                // "defaultEmploymentAddrEntity" exactly once.
                EmploymentAddressList body = (EmploymentAddressList) response;
                if (body == null) {
                    AppSession.getInstance().defaultEmploymentAddr = new EmploymentAddressList.AddressListEntity();
                    AppSession.saveValue("defaultEmploymentAddrEntity", AppSession.getInstance().defaultEmploymentAddr);
                    return;
                } else if (CollectionUtils.isNotEmpty(body.getAddressList())) {
                    EmploymentAddressList.AddressListEntity entity = body.getAddressList().get(0);
                    entity.employmentAddressList = body;
                    AppSession.getInstance().defaultEmploymentAddr = entity;
                } else {
                    AppSession.getInstance().defaultEmploymentAddr = new EmploymentAddressList.AddressListEntity();
                    AppSession.getInstance().defaultEmploymentAddr.employmentAddressList = body;
                }
                AppSession.saveValue("defaultEmploymentAddrEntity", AppSession.getInstance().defaultEmploymentAddr);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });

    }

    //加载出诊机构的省市地址信息
    private void loadOrganAddrArea() {
        // The organ id comes from the logged-in doctor. The response replaces AppSession.addrArea
        // and is saved under "defaultAddrArea". Failures are ignored.
        GetOgranAddrArea request = new GetOgranAddrArea();
        request.organId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getOrgan();
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                OrganAddrArea body = (OrganAddrArea) response;
                AppSession.getInstance().addrArea = body;
                AppSession.saveValue("defaultAddrArea", AppSession.getInstance().addrArea);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });

    }

    /**
     * Uses the same organ id as loadOrganAddrArea and stores the Organ in AppSession.organ and
     * under "mOrgan". Failures leave the earlier value.
     */
    private void loadOrgan() {
        GetOrganByOrganId request = new GetOrganByOrganId();
        request.organId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getOrgan();
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                Organ body = (Organ) response;
                AppSession.getInstance().organ = body;
                AppSession.saveValue("mOrgan", AppSession.getInstance().organ);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });

    }


    /**
     * Fetches the doctor's relation labels and stores them as a JSON string in DoctorTagStore.
     */
    public void loadDoctorInfoArray() {
        RelationLabelRequest request = new RelationLabelRequest(null, AppSession.doctorId);
        request.setSkipActivityCheck(true);
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // The same text check on "code":200 as in loadAppointDescriptions. If the "body"
                // array is missing, a JSONException is logged and the stored tags are left
                // unchanged.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        JSONArray body = object.getJSONArray("body");
                        DoctorTagStore doctorTagStore = new DoctorTagStore(DataInitService.this.getApplicationContext());
                        // The array is serialized back to a string, so DoctorTagStore receives the
                        // raw JSON array text.
                        doctorTagStore.setDoctorTag(body.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        request.fetchRelationLabels();
    }


    /**
     * Sends the welcome message once per user. The preference key is the user id and the value is
     * the same id, used only as a marker. For example, user "123" on first login has no entry, so
     * the request is sent and "123"→"123" is written. Later logins return early.
     */
    public void initUserRequestOnce() {
        String userId = AppSession.getInstance().getLoginUser().getBody().getUserId();
        SharedPreferences preferences = getSharedPreferences(AppConstants.USER_PREFS, MODE_PRIVATE);
        String store = preferences.getString(userId, null);
        if (!StringUtils.isEmpty(store)) return;
        // The marker is written right after the request is started, whatever the request's result,
        // so a failed send is not retried on a later login.
        new AddWelcomeMessageTask(null, userId, 1).sendRequest();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(userId, userId);
        editor.commit();
    }

    /**
     * Copies URL and phone settings from the server into Config static fields and saves each under
     * its own key, so later cold starts can restore them. The field-to-key pairing below is fixed
     * by these lines, so a change must update the assignment and the saveValue call together.
     */
    public void loadUrlConfig() {
        GetParamsTask task = new GetParamsTask(null);
        // Started with execute() rather than sendRequest(), unlike the other requests here.
        task.setSkipCheck(true);
        task.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                ObjectMapper mapper = Config.jsonMapper;
                try {
                    GetUrlsResponse response = mapper.readValue(responseInfo.result, GetUrlsResponse.class);
                    GetUrlsResponse.GetUrlsResponseBody body = response.getBody();
                    if (body != null) {
                        Config.servicePhone = body.customerTel;
                        Config.proxyUrl = body.pacsUrl;
                        Config.fileUrl = body.videoUrl;
                        Config.apiUrl = body.imgUrl;
                        Config.chatUrl = body.recipeCheckUrl;
                        Config.pushUrl = body.assessUrl;
                        Config.wsUrl = body.fetalHeartReadUrl;
                        Config.ocrUrl = body.vsUrl;
                        Config.cdnUrl = body.xiaoNaWechat;

                        // The values are saved only when the body is non-null. A parse failure
                        // leaves both Config and the saved values unchanged.
                        AppSession.saveValue("HostPhotoUrl", Config.apiUrl);
                        AppSession.saveValue("CustomerTel", Config.servicePhone);
                        AppSession.saveValue("HostEMRUrl", Config.proxyUrl);
                        AppSession.saveValue("VideoUrl", Config.fileUrl);
                        AppSession.saveValue("RecipeCheckUrl", Config.chatUrl);
                        AppSession.saveValue("BaseAssessUrl", Config.pushUrl);
                        AppSession.saveValue("fetalHeartReadUrl", Config.wsUrl);
                        AppSession.saveValue("vsUrl", Config.ocrUrl);
                        AppSession.saveValue("xiaoNaWechat", Config.cdnUrl);
                    }

                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Each failure starts a new thread that waits 3 seconds and calls loadUrlConfig again, so
        // the retries go on for as long as the request keeps failing.
        task.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int i, String s) {
                // retry after a short delay
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        // The sleep runs on its own thread so the callback thread is not blocked.
                        // An interrupt is only logged, and the retry still happens.
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        loadUrlConfig();
                    }
                };
                (new Thread(run)).start();
            }
        });
        task.execute();
    }

    private void loadTeachUrl() {
        // An empty doctorId becomes 0. For example, "" gives 0 and "57" gives 57. A non-numeric
        // value would still make parseInt throw.
        TeachUrlRequest request = new TeachUrlRequest(null, Integer.parseInt(StringUtils.isEmpty(AppSession.doctorId) ? "0" : AppSession.doctorId));
        request.setSilent(true);
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                ObjectMapper mapper = Config.jsonMapper;
                try {
                    BaseResponseBody response = mapper.readValue(responseInfo.result, BaseResponseBody.class);
                    // The response body string becomes Config.imageUrl and is saved as "TeachUrl".
                    // On a parse error the previous value stays, and that value is what the log
                    // line prints.
                    Config.imageUrl = response.getBody();
                    AppSession.saveValue("TeachUrl", Config.imageUrl);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUtils.d("Config.TeachUrl" + Config.imageUrl);
            }
        });
        request.sendRequest();
    }

    private void registerPush() {
        registerXgPush();
    }

    /**
     * Push registration needs both a positive Config.startTime and a non-empty Config.bannerUrl.
     * Otherwise the intent does nothing.
     */
    private void registerPushIfConfigured() {
        if (Config.startTime > 0 &&
                !StringUtils.isEmpty(Config.bannerUrl)) {
            registerPush();
        }
    }

    private void noOp() {

    }


    /**
     * Returning null means the service cannot be bound. It works only when started with an intent.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
