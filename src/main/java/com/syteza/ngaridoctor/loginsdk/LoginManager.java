/*
 * Process-wide singleton holding login state: access token, client id, phone and password, and
 * third-party app credentials, all restored at construction from preferences and a JSON file in
 * the persist folder. Each login path sends its request through LoginService and validates it with
 * LoginResponseChecker; login and loginThirdPart also retry network failures with RetryWithDelay.
 * onLoginSuccess then stores the token and doctor in AppSession, sets the X-Access-Token and
 * X-Client-Id headers on ApiClient, notifies LoginListeners on the main thread and starts
 * DataInitService. init must run before getInstance.
 */
package com.syteza.ngaridoctor.loginsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.NetErrorHelper;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.FileUtils;
import com.android.sys.utils.StringUtils;
import com.common.log.LogManager;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request_legency.UserLoginRequest;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.entry.ClientInfo;
import com.syteza.ngaridoctor.loginsdk.entry.LoginParams;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.service.DataInitService;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;
import com.tencent.android.tpush.XGPushConfig;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;
import com.ytjojo.http.exception.APIException;
import com.ytjojo.http.exception.AuthException;
import com.ytjojo.http.retry.RetryPolicy;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class LoginManager {
    private static LoginManager instance;
    /**
     * When true, openLogin only posts a LoginRequiredEvent on the default EventBus for a
     * subscriber to handle; when false it opens the login route itself.
     */
    public static boolean loginEventEnabled = true;
    /**
     * Sent as the rid of every password login request, including the silent one in
     * loginWithCredentials.
     */
    public static String rid =  "doctor";
    private Context context;
    private String accessToken;
    private String password;
    private String mobile;
    /**
     * Filled by addListener and never pruned; iterated on the main thread by notifyLoginComplete
     * and by the task onAppStart posts.
     */
    private LinkedList<LoginListener> listeners = new LinkedList<>();
    /**
     * True from the moment listeners hear of a login until three seconds after the main queue next
     * goes idle; while set, openLogin does not navigate to the login screen.
     */
    boolean notifying;
    /**
     * Third-party credentials, restored from and saved to the ngr_thirdpart_auth preferences;
     * refreshToken uses them when no phone and password are held.
     */
    String thirdPartTid, appKey, appSecret;
    /**
     * Doctor id from the last successful login, kept as text.
     */
    String doctorId;
    /**
     * Posted on the default EventBus by openLogin when loginEventEnabled is true.
     */
    public static class LoginRequiredEvent {

    }

    public interface LoginResultCallback {
        void onSuccess(UserInfoResponse response);

        void onError(int code, String msg);
    }

    /**
     * Volatile because initClientId writes it on an io thread while request builders read it on
     * others; it starts from the id saved in preferences.
     */
    volatile String clientId = null;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        this.accessToken = token;
    }

    /**
     * Creates the singleton only on the first call; later calls are ignored, even with a different
     * context.
     */
    public static void init(Context c) {
        if (instance != null) {
            return;
        }
        instance = new LoginManager(c);
    }

    /**
     * Loads persisted state synchronously, then starts the asynchronous client id request, which
     * replaces the restored id once it succeeds.
     */
    private void initData() {
        restoreSession();

        initClientId();
    }

    /**
     * Fills only fields that are still empty, so values already in memory win: client id and token
     * from preferences, phone and password from persist/user.json when either is missing, and
     * third-party values from their preferences.
     */
    public void restoreSession() {
        if (StringUtils.isEmpty(clientId)) {
            clientId = PreferenceHelper.getStringValue("sys_clientid", "sys_key_clientid", "");
        }
        if (StringUtils.isEmpty(accessToken)) {
            accessToken = PreferenceHelper.getJson("AppSession", "tokenId", String.class);
        }
        if (StringUtils.isEmpty(getMobile()) || StringUtils.isEmpty(getPassword())) {
            // When readFile returns null nothing is restored; a missing name or pwd key yields
            // null for that field.
            String json = FileUtils.readFile(getPersistDir() + "/user.json");

            if (json != null) {
                JsonElement parse = new Gson().fromJson(json, JsonElement.class);
                JsonObject jsonObject = parse.getAsJsonObject();
                String name = jsonObject.get("name") != null ? jsonObject.get("name").getAsString() : null;
                String pwd = jsonObject.get("pwd") != null ? jsonObject.get("pwd").getAsString() : null;
                setCredentials(name, pwd);
            }

        }

        // The secret and tid are read only when an app key is stored, so the three come back
        // together.
        if (StringUtils.isEmpty(appKey)) {
            appKey = PreferenceHelper.getStringValue("ngr_thirdpart_auth", "thirdpart_appkey", null);
            if (!StringUtils.isEmpty(appKey)) {
                appSecret = PreferenceHelper.getStringValue("ngr_thirdpart_auth", "thirdpart_appsecret", null);
                thirdPartTid = PreferenceHelper.getStringValue("ngr_thirdpart_auth", "thirdpart_tid", null);
            }
        }
    }

    /**
     * Throws IllegalArgumentException when init has not run yet.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("你需要在Application.oncreate调用init(Context c)方法");
        }
        return instance;
    }

    String persistDir;

    private LoginManager(Context c) {
        // The app's data folder (/data/data/<package> on a device).
        persistDir = c.getApplicationInfo().dataDir + "/persist";
        // Keeps the application context, which outlives any activity passed to init; it is used
        // later to start DataInitService and to open the login route.
        context = c.getApplicationContext();
        // Runs after persistDir and context are set, because restoreSession reads from the persist
        // folder.
        initData();
    }

    public String getPersistDir() {
        return persistDir;
    }

    private void setCredentials(String mobile, String password) {
        this.password = password;
        this.mobile = mobile;
    }

    /**
     * Needs both phone and password non-empty; after a failed login or onAppStart the password is
     * null, so this turns false.
     */
    public boolean hasCredentials() {
        return !StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(password);
    }

    /**
     * Requires stored phone and password plus a token, so a third-party session, which keeps no
     * password, does not count here.
     */
    public boolean isLoggedIn() {
        return hasCredentials() && !StringUtils.isEmpty(accessToken);

    }

    /**
     * Updates the in-memory phone and password and writes them as a JSON object with name and pwd
     * keys to the user file in persistDir, using JSON null for a null value. Passing a null
     * password is how the code forgets the password while keeping the phone; write errors are only
     * printed.
     */
    public void saveCredentials(String username, String password) {
        this.mobile = username;
        this.password = password;
        StringWriter stringWriter = new StringWriter();
        try {
            JsonWriter writer = new Gson().newJsonWriter(stringWriter);
            writer.beginObject();
            writer.name("name");
            if (username == null) {
                writer.nullValue();
            } else {
                writer.value(username);
            }
            writer.name("pwd");
            if (password == null) {
                writer.nullValue();
            } else {
                writer.value(password);
            }
            writer.endObject();
            writer.flush();
            writer.close();
            String json = stringWriter.toString();
            FileUtils.writeFile(persistDir + "/", json, "user");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Persists AppSession.accessToken under the tokenId key; callers assign AppSession.accessToken
     * first so the new token is what gets stored.
     */
    public void clearToken() {
        AppSession.saveValue("tokenId", AppSession.accessToken);
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Password login that reports through the callback instead of returning the stream; an empty
     * password only shows a toast and returns without calling the callback. The request runs on
     * the io scheduler, network errors get up to two delayed retries, and results arrive on the
     * main thread.
     */
    public void login(final String username, final String password, final LoginResultCallback callback) {
        if (StringUtils.isEmpty(password)) {
            ToastHelper.showShort("密码不能为空");
            return;
        }
        final UserLoginRequest request = new UserLoginRequest();
        request.setMobile(username);
        request.setRid(rid);
        request.setPwd(password);
        request.setClientId(clientId);
        request.setForAccessToken(true);
        ApiClient
                .getInstance()
                .create(LoginService.class)
                .login(request)
                .flatMap(new LoginResponseChecker())
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Object response) {
                        handleLoginSuccess((UserInfoResponse) response);
                    }

                    // Credentials are saved only once the server has accepted them, and
                    // onLoginSuccess runs before the callback so the token, headers and AppSession
                    // are ready when the caller reacts.
                    public void handleLoginSuccess(UserInfoResponse response) {

                        saveCredentials(username, password);
                        onLoginSuccess(response);
                        if (callback != null) {
                            callback.onSuccess(response);
                        }

                        // A second DataInitService start, this one with init_after_get_params,
                        // after the init_after_login start made inside onLoginSuccess.
                        Intent intent = new Intent(context, DataInitService.class);
                        intent.putExtra("action", "init_after_get_params");
                        context.startService(intent);
                    }

                    // Maps failures to callback codes: -5 for HTTP errors, -1 for API code 404, -2
                    // for 501, -5 for other API codes, -3 for AuthException such as a deactivated
                    // account, and -4 for anything else, such as network errors left after
                    // retries.
                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            NetErrorHelper.reportHttpError(exception.code(), exception.getMessage());
                            callback.onError(-5, "发生未知的错误，请重新尝试");
                        } else if (e instanceof APIException) {
                            APIException exception = (APIException) e;
                            if (exception.code == 404) {
                                callback.onError(-1, "账户尚未开通");
                            } else if (exception.code == 501) {
                                callback.onError(-2, "密码错误");
                            } else {
                                callback.onError(-5, "发生未知的错误，请重新尝试");
                            }
                            // After any API error the saved password is dropped and the session
                            // cleared, so refreshToken cannot reuse the rejected password.
                            saveCredentials(getMobile(), null);
                            AppSession.getInstance().clear();
                        } else if (e instanceof AuthException) {
                            AuthException exception = (AuthException) e;
                            callback.onError(-3, exception.getMessage());
                        } else {
                            e.printStackTrace();
                            LogManager.log("%s", e.getMessage());
                            callback.onError(-4, "网络异常,请检查网络");
                        }
                    }
                });
    }

    /**
     * Third-party login returned as a cold Retrofit stream, so nothing is sent until the caller
     * subscribes. On success onLoginSuccess sets up the session and the app key, secret and tid
     * are kept and saved for refreshToken; unlike login, this chain sets no schedulers.
     */
    public Observable<UserInfoResponse> loginThirdPart(final String username, final String password, final String tid) {
        LoginParams p = new LoginParams();
        p.appKey = username;
        p.appSecret = password;
        p.tid = tid;
        p.clientId = clientId;
        return ApiClient
                .getInstance()
                .create(LoginService.class)
                .thirdPartLogin(p)
                .flatMap(new LoginResponseChecker())
                .map(new Function<UserInfoResponse, UserInfoResponse>() {
                    @Override
                    public UserInfoResponse apply(@NonNull UserInfoResponse response) throws Exception {
                        return onThirdPartLoginResult(response);
                    }

                    public UserInfoResponse onThirdPartLoginResult(UserInfoResponse response) {
                        onLoginSuccess(response);
                        appKey = username;
                        appSecret = password;
                        thirdPartTid = tid;
                        saveThirdPartAuth();
                        // Uses the app key just accepted; the reply updates Config and the push
                        // settings asynchronously.
                        fetchSdkConfig(username);
                        return response;
                    }
                })
                .retryWhen(new RetryWithDelay());
    }

    /**
     * Requests SDK configuration for app type APP_SDK and hands any reply to applyConfig; errors
     * are ignored.
     */
    private void fetchSdkConfig(String appKey) {
        ApiClient.getInstance()
                .create(LoginService.class)
                .queryConfigForSDK("APP_SDK", "selrozo-doctor", appKey)
                .compose(RxSchedulers.ioToMain())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(@NonNull String response) {
                        handleConfigResponse(response);
                    }

                    public void handleConfigResponse(String json) {
                        applyConfig(json);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * A reply without a props object changes nothing, and malformed JSON is only printed. Keys
     * other than the two push ones are read with optString, so a missing key overwrites its Config
     * field with an empty string.
     */
    private void applyConfig(String response) {
        // This context from AppBootstrap is used for the push settings, while the field context
        // starts the service below.
        Context context = AppBootstrap.getInstance().getContext();
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject props = jsonObject.optJSONObject("props");
                if (props == null) {
                    return;
                }
                String xgAccessId = props.optString("xg-accessId");
                if (!StringUtils.isEmpty(xgAccessId)) {
                    Config.startTime = Long.parseLong(xgAccessId);
                    XGPushConfig.setAccessId(context, Config.startTime);
                }
                String xgAccessKey = props.optString("xg-accessKey");
                if (!StringUtils.isEmpty(xgAccessKey)) {
                    Config.bannerUrl = xgAccessKey;
                    XGPushConfig.setAccessKey(context, Config.bannerUrl);
                }
                Config.videoUrl = props.optString("umeng-shareWXAppKey");

                Config.registInfoUrl = props.optString("regist_info");
                Config.signInfoUrl = props.optString("sign_info");
                Config.serviceAgreementUrl = props.optString("service_agreement");

                Config.incomeInfoUrl = props.optString("income_info");

                Config.remoteClinicUrl = props.optString("remote_clinic");


                // Reached only when a props object was present and parsed.
                Intent intent = new Intent(this.context, DataInitService.class);
                intent.putExtra("action", "init_after_get_params");
                this.context.startService(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets a fresh token without user input: phone and password take priority over third-party
     * credentials, and when neither set is complete the stream fails with an AuthException.
     */
    public Observable<String> refreshToken() {
        if (!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(password)) {
            return loginWithCredentials();
        } else if (!StringUtils.isEmpty(appKey) && !StringUtils.isEmpty(appSecret) && !StringUtils.isEmpty(thirdPartTid)) {
            return loginWithThirdPart();
        }

        return Observable.error(new AuthException("用户名密码为空，自动刷新token失败"));
    }

    /**
     * Unlike login, this does not retry or call onLoginSuccess; it only stores the new token in
     * this object and in AppSession and persists it.
     */
    private Observable<String> loginWithCredentials() {
        final UserLoginRequest request = new UserLoginRequest();
        request.setMobile(mobile);
        request.setRid(rid);
        request.setPwd(password);
        request.setClientId(clientId);
        request.setForAccessToken(true);
        return ApiClient
                .getInstance()
                .create(LoginService.class)
                .login(request)
                .flatMap(new LoginResponseChecker())
                .map(new Function<UserInfoResponse, String>() {
                    @Override
                    public String apply(@NonNull UserInfoResponse response) throws Exception {

                        return extractAccessToken(response);
                    }
                    public String extractAccessToken(UserInfoResponse response) {

                        accessToken = response.getProperties().getAccessToken();
                        AppSession.accessToken = response.getProperties().getAccessToken();
                        clearToken();
                        return LoginManager.this.accessToken;
                    }
                });
    }

    /**
     * loginThirdPart has already run onLoginSuccess, so this map only turns the response into the
     * token and stores it the same way loginWithCredentials does.
     */
    private Observable<String> loginWithThirdPart() {

        return loginThirdPart(LoginManager.this.appKey, LoginManager.this.appSecret, LoginManager.this.thirdPartTid)
                .map(new Function<UserInfoResponse, String>() {
                    @Override
                    public String apply(@NonNull UserInfoResponse userInfoResponse) throws Exception {

                        return extractAccessToken(userInfoResponse);
                    }
                    public String extractAccessToken(UserInfoResponse response) {

                        accessToken = response.getProperties().getAccessToken();
                        AppSession.accessToken = response.getProperties().getAccessToken();
                        clearToken();
                        return LoginManager.this.accessToken;
                    }
                });
    }

    /**
     * Registers the device and keeps the returned id in the field, the ApiClient X-Client-Id
     * header, AppSession and the preference key restoreSession reads. RetryWithDelay also calls
     * this after an API 500 error when no client id is known.
     */
    protected void initClientId() {
        Observable<String> observable = ApiClient
                .getInstance()
                .create(LoginService.class)
                .requestClientId(new ClientInfo())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(@NonNull String clientId) throws Exception {

                        return storeClientId(clientId);
                    }
                    public String storeClientId(String clientId) {

                        LoginManager.this.clientId = clientId;
                        ApiClient.getInstance().addHeader("X-Client-Id", LoginManager.this.clientId);
                        AppSession.clientId = LoginManager.this.clientId;
                        PreferenceHelper.putValue("sys_clientid", "sys_key_clientid", LoginManager.this.clientId);
                        return clientId;
                    }
                })
                .retryWhen(new RetryPolicy(2, 3000));
        // Moves the request onto the io scheduler when called from the main thread; from any other
        // thread it subscribes on the calling thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            observable = observable.subscribeOn(Schedulers.io());
        }
        observable
                .subscribe(new RxObserver<String>() {

                    @Override
                    public void onNext(@NonNull String clientId) {
                        onClientIdReceived(clientId);
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        // A failure is only logged, and any id restored from preferences stays in
                        // use.
                        LogManager.log("%s", "initClientId error" + throwable.getMessage());
                    }

                    public void onClientIdReceived(@NonNull String clientId) {
                    }
                });
    }

    /**
     * Writes to the same preference file and keys that restoreSession reads, so a third-party
     * session survives a restart.
     */
    private void saveThirdPartAuth() {
        PreferenceHelper.putValue("ngr_thirdpart_auth", "thirdpart_appkey", appKey);
        PreferenceHelper.putValue("ngr_thirdpart_auth", "thirdpart_appsecret", appSecret);
        PreferenceHelper.putValue("ngr_thirdpart_auth", "thirdpart_tid", thirdPartTid);
    }

    /**
     * Applies a validated login: stores the token and doctor id, persists the session, sets the
     * ApiClient headers to the new token and current client id, notifies listeners, saves the
     * doctor, and starts DataInitService with init_after_login.
     */
    public void onLoginSuccess(final UserInfoResponse response) {
        accessToken = response.getProperties().getAccessToken();
        // Concatenating with an empty string turns the id into a String.
        doctorId = "" + response.getBody().getProperties().getDoctor().getDoctorId();

        AppSession.accessToken = accessToken;
        clearToken();
        AppSession.getInstance().saveLoginUser(response);

        ApiClient.getInstance().addHeader("X-Access-Token", accessToken);
        ApiClient.getInstance().addHeader("X-Client-Id", clientId);

        // Listener calls are posted to the main thread rather than made here.
        notifyLoginComplete(response);
        AppSession.doctor = response.getBody().getProperties().getDoctor();
        AppSession.doctorId = String.valueOf(AppSession.doctor.doctorId);
        AppSession.saveValue("mLoginedDoctor", AppSession.doctor);
        AppSession.saveValue("doctorId", AppSession.doctorId);
        EventStatistics.onEvent(context, "NRD_Login_success");
        Intent intent = new Intent(context, DataInitService.class);
        intent.putExtra("action", "init_after_login");
        context.startService(intent);
        // True only after a third-party login, where neither phone nor password is known: the
        // doctor's phone is kept and saved with the still-empty password, so hasCredentials stays
        // false and refreshToken keeps using the third-party path.
        if (StringUtils.isEmpty(mobile) && StringUtils.isEmpty(password)) {
            this.mobile = AppSession.doctor.getMobile();
            saveCredentials(mobile, getPassword());
        }
    }
    /**
     * Ends any previous session at start-up. It sends a logout request whose result and error are
     * ignored, posts onLoggedOut to every listener on the main thread, drops the in-memory token
     * and saves the phone without a password, so isLoggedIn is false afterwards.
     */
    public  void onAppStart() {
        ApiClient.getInstance()
                .create(LoginService.class).
                logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {

                    public void accept(@NonNull Object response) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        onStartError(e);
                    }

                    public void onStartError(Throwable e) {

                    }
                });
        AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
            @Override
            public void run() {
                notifyListeners();
            }
        });
        accessToken = null;
        saveCredentials(getMobile(), null);
    }



    public String getClientId() {
        return clientId;
    }

    /**
     * Listeners are kept in insertion order with no duplicate check, so adding one twice notifies
     * it twice.
     */
    public void addListener(LoginListener l) {
        listeners.add(l);
    }


    /**
     * Asks for the login screen. When events are disabled it opens /logon/login as a new task that
     * clears existing activities, unless a login was reported moments ago.
     */
    public void openLogin(){
        if (loginEventEnabled) {
            EventBus.getDefault().post(new LoginRequiredEvent());
        } else {
            if(notifying)
                return;
            ARouter
                    .getInstance()
                    .build("/logon/login")
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .navigation(context);
        }
    }
    /**
     * Posts a task to the main thread that sets notifying, calls onLoggedIn on each listener in
     * order, then registers an idle handler on the main queue.
     */
    public void notifyLoginComplete(final UserInfoResponse response) {
        AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
            @Override
            public void run() {
                notifying=true;
                for (Iterator i = listeners.iterator(); i.hasNext(); ) {
                    LoginListener l = (LoginListener) i.next();
                    l.onLoggedIn(response);
                }
                Looper.getMainLooper();
                // 主线程空闲后再延时3秒解除标记，期间不再打开登录页
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                            @Override
                            public void run() {
                                notifying=false;
                            }
                        },3L,TimeUnit.SECONDS);
                        // Returning false removes this idle handler after its first run, so the
                        // three-second timer is scheduled once per login.
                        return false;
                    }
                });
            }
        });
    }
    /**
     * Calls onLoggedOut on each listener on the caller's thread; onAppStart posts this call to the
     * main thread.
     */
    public void notifyListeners() {
        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
            LoginListener l = (LoginListener) i.next();
            l.onLoggedOut();
        }
    }

    /**
     * onLoggedIn follows each successful login and onLoggedOut comes from onAppStart; both are
     * delivered on the main thread.
     */
    public interface LoginListener {
        void onLoggedIn(UserInfoResponse response);

        void onLoggedOut();
    }
}
