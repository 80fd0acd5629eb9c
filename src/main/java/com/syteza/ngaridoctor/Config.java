package com.syteza.ngaridoctor;

import android.content.Context;

import com.android.sys.DevelopmentEnvironment;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

/**
 * Global endpoints and app settings, filled by the static block on first use of the class and by
 * the constructor.
 */
public class Config {
    public static int shortTimeout = 1000;
    public static int mediumTimeout = 2 * 1000;
    public static int longTimeout = 3 * 1000;

    /**
     * How long (ms) a toast stays: an ordinary one, an alert, and the error and warning toasts
     * of the login and password screens.
     */
    public static int toastDuration = mediumTimeout;
    public static int alertToastDuration = longTimeout;
    public static final int TOAST_STYLE_ERROR = 3 * 1000;
    public static final int TOAST_STYLE_WARNING = 2 * 1000;

    /**
     * The application context; set when Config is built at start-up.
     */
    public static Context appContext;

    public static boolean debugMode = false;

    public static boolean logEnabled = true;


    public static String uploadUrl;

    /**
     * socket地址
     */
    public static String socketUrl;

    /**
     * 基础原型地址
     */
    public static String hostUrl = "";

    public static String baseUrl = "http://www.clinicnet.example/";

    /**
     * ws json json path
     */
    public static String jsonRequestUrl;

    /**
     * 登录请求地址
     */
    public static String loginUrl;

    /**
     * 客户端用户登录地址
     */
    public static String clientLogonUrl;
    /**
     * 注销登陆地址
     */
    public static String logoutUrl;
    /**
     * webService api地址
     */
    public static String apiUrl;

    /**
     * 业务地址地址
     */
    public static String serverUrl;


    /**
     * socket http 地址
     */
    public static String proxyUrl;

    /**
     * 图片URL的基础地址
     */
    public static String imageUrl;

    /**
     * 文件URL的基础地址
     */
    public static String fileUrl;

    /**
     * Chat 服务器
     */
    public static String chatUrl;

    /**
     * Push 服务器
     */
    public static String pushUrl;

    /**
     * websocket 地址
     */
    public static String wsUrl;

    /**
     * OCR 服务地址
     */
    public static String ocrUrl;
    /**
     * CDN图片服务地址
     */
    public static String cdnUrl;
    /**
     * Base address of the H5 pages (tools such as the TPN calculator); the pages are served by
     * the app's host.
     */
    public static String h5BaseUrl;
    /**
     * Address of the TPN calculator page for the logged-in doctor, built on first use.
     */
    public static String tpnUrl;
    /**
     * Final, so it is set exactly once in the static block as <app data folder>/persist (/data/data/<package>/persist on a device).
     * AppBootstrap must have a context before this class is first touched.
     */
    public static final String persistDir;

    static {
        // Reads the environment once; later switches take effect only through refreshHostUrl.
        hostUrl = EnvironmentSwitcher.environment.getHostUrl();
        // These four environments get the first base URL; every other one gets the test base.
        if(EnvironmentSwitcher.environment == DevelopmentEnvironment.Zxyy ||
                EnvironmentSwitcher.environment == DevelopmentEnvironment.Release ||
                EnvironmentSwitcher.environment == DevelopmentEnvironment.Nnzhys ||
                EnvironmentSwitcher.environment == DevelopmentEnvironment.PreRelease)
            baseUrl = "http://www.clinicnet.example/";
        else
            baseUrl = "https://ssltest.clinicnet.example/hospital/";
        // The article server named by a setting (system property ngr.article.host), else the
        // server of the environment's host, takes the place of the built-in one.
        String articleHost = System.getProperty("ngr.article.host");
        if (articleHost != null && articleHost.length() > 0)
            baseUrl = articleHost.endsWith("/") ? articleHost : articleHost + "/";
        else if (hostUrl != null && hostUrl.length() > 0)
            baseUrl = hostUrl;
        LogUtils.w("BASE_HOST_SERVERURL is " + hostUrl + "BuildType is " + EnvironmentSwitcher.environment.toString());

        // Paths are appended with no separator: a hostUrl of "H/" gives loginUrl "H/logon/login".
        jsonRequestUrl = hostUrl + "*.jsonRequest";
        loginUrl = hostUrl + "logon/login";
        clientLogonUrl = hostUrl + "logon/client";
        logoutUrl = hostUrl + "logon/logout";
        apiUrl = "";
        serverUrl = hostUrl;
        proxyUrl = "";
        imageUrl = "";
        fileUrl = "";
        chatUrl = "";
        uploadUrl = hostUrl + "upload";
        pushUrl = "";
        wsUrl = "";
        ocrUrl = "";
        h5BaseUrl = hostUrl;

        //根据App包名，在/data/data下创建持久化目录
        persistDir = AppBootstrap.getInstance().getContext().getApplicationInfo().dataDir + "/persist";
    }

    /**
     * 客服电话
     */
    public static String servicePhone = "4000000000";
    /**
     * 注册全闭合页面地址
     */
    public static String registInfoUrl = "http://slides.clinicnet.example/docs/regist_info/";
    /**
     * 签约全闭合页面地址
     */
    public static String signInfoUrl = "http://slides.clinicnet.example/docs/sign_info/";
    /**
     * 服务协议全闭合页面地址
     */
    public static String serviceAgreementUrl = "http://slides.clinicnet.example/docs/service_agreement/";
    /**
     * 收入说明全闭合页面地址
     */
    public static String incomeInfoUrl = "http://slides.clinicnet.example/docs/income_info/";

    /**
     * 远程双向转诊页面地址
     */
    public static String remoteClinicUrl = "http://slides.clinicnet.example/docs/remote_clinic/";

    /**
     * 视频教程页面地址
     */
    public static String videoUrl = "";

    /**
     * 签约推荐人说明
     */
    public static String bannerUrl = "";

    /**
     * Updates only hostUrl and serverUrl; loginUrl, uploadUrl and the other derived URLs keep the
     * old host.
     */
    public static void refreshHostUrl() {
        hostUrl = EnvironmentSwitcher.environment.getHostUrl();
        serverUrl = hostUrl;
        LogUtils.w("BASE_HOST_SERVERURL is " + hostUrl + "BuildType is " + EnvironmentSwitcher.environment.toString());
    }


    public static long startTime;

    public static ObjectMapper jsonMapper;
    /**
     * The same mapper as jsonMapper.
     */
    public static ObjectMapper objectMapper;
    public static JsonFactory jsonFactory;

    static public DbUtils.DaoConfig daoConfig;

    /**
     * Each instance overwrites the static mapper, factory and DAO config.
     */
    public Config(Context c) {


        // A copy, so settings made through Config.jsonMapper leave the shared JsonParse mapper
        // untouched.
        Config.jsonMapper = JsonParse.getInstance().jsonMapper().copy();
        Config.objectMapper = Config.jsonMapper;
        Config.appContext = c.getApplicationContext();
        Config.jsonFactory = Config.jsonMapper.getJsonFactory();

        File cacheDirFile = new File(AppBootstrap.getInstance().getCacheDir2());
        if (!cacheDirFile.exists()) {
            try {
                cacheDirFile.mkdirs();
            } catch (Exception e) {

            }
        }

        File persistDirFile = new File(persistDir);
        if (!persistDirFile.exists()) {
            try {
                persistDirFile.mkdirs();
            } catch (Exception e) {

            }
        }

        daoConfig = new DbUtils.DaoConfig(c);
        daoConfig.setDbName("ngaridoctor_db");
        daoConfig.setDbVersion(1);
        // The database lives in the db folder under the same cache dir created above.
        String dbDir = new File(AppBootstrap.getInstance().getCacheDir2() + "/db").toString();
        daoConfig.setDbDir(dbDir);

    }


}
