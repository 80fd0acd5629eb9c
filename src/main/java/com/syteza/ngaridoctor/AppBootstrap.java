/*
 * Sets up the app's shared services once per process. init2 creates the single AppBootstrap, which
 * keeps the application context and connects routing, logging, the HTTP client and its token
 * handling, login, module lifecycle dispatch, foreground tracking, push, session and config, then
 * starts DataInitService. setDebugMode must be called before init2, because it throws once an
 * instance exists. Listeners registered here turn login, logout, foreground, background and
 * restore events into ModuleDispatcher calls. initX5Environment is a separate, later call that
 * sets up the X5 web core, but only once storage permission has been granted.
 */
package com.syteza.ngaridoctor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.utils.AppPrefs;
import com.android.sys.utils.DictionaryUtil;
import com.android.sys.utils.EventStatistics;
import com.syteza.ngaridoctor.converter.JsonBodyFactory;
import com.syteza.ngaridoctor.converter.JsonConverterFactory;
import com.syteza.ngaridoctor.events.ForegroundMonitor;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.push.HmsPushManager;
import com.syteza.ngaridoctor.service.DataInitService;
import com.syteza.ngaridoctor.utils.AppUtils;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.syteza.ngaridoctor.utils.PermissionUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.ytjojo.http.ApiClient;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class AppBootstrap
{
    /**
     * Read by initComponents and by the ApiClient log setting; setDebugMode refuses changes once
     * init2 has run, so it is fixed for the process.
     */
    private static boolean debugMode;
    private static AppBootstrap instance;
    /**
     * Static and set only as the last step of initComponents, so an exception partway through
     * setup leaves it false.
     */
    private static boolean initialized = false;

    public static boolean isDebugMode()
    {
        return debugMode;
    }

    /**
     * Valid only before init2: once instance is set it throws IllegalArgumentException instead of
     * changing the mode.
     */
    public static void setDebugMode(boolean debugMode1)
    {
        if (instance != null)
        {
            throw new IllegalArgumentException("should invoke before   public static void init(Context context) ");
        }
        debugMode = debugMode1;
    }

    /**
     * The first call creates the singleton and runs initComponents; later calls return at once,
     * even when the first run stopped early in a non-main process.
     */
    public static void init2(Context context)
    {
        if (instance != null)
        {
            return;
        }
        instance = new AppBootstrap(context);
        instance.initComponents();
    }

    private String appKey;
    private Context appContext;
    private AppPrefs sysUtil;
    private AppSession appSession;
    private Config config;
    private DictionaryUtil dictionaryUtil;
    /**
     * Static guard for initX5Environment, set only after the X5 setup has been requested.
     */
    static boolean x5Initialized = false;
    /**
     * The external storage root plus "/" plus the package name; the constructor only builds the
     * string and creates no directory.
     */
    public final String cacheDir;

    private AppBootstrap(Context context)
    {
        cacheDir = android.os.Environment.getExternalStorageDirectory() + "/" + context.getPackageName();
        // Keeps the application context rather than the one passed in, so the singleton does not
        // hold an Activity; initComponents later casts it to Application.
        this.appContext = context.getApplicationContext();
    }

    private void initComponents()
    {
        // Other processes of the app skip all setup, and initialized stays false for them.
        if (!AppUtils.isMainProcess(appContext))
        {
            return;
        }
        if (initialized)
        {
            return;
        }
        // Must come first, because the ApiClient base URL and log setting below read
        // EnvironmentSwitcher.environment.
        EnvironmentSwitcher.loadEnvironment(getContext());
        ActivityStack.init(appContext);

        if (debugMode)
        {
            // 调试模式下的路由设置
            com.alibaba.android.arouter.launcher.ARouter.openLog();
            com.alibaba.android.arouter.launcher.ARouter.openDebug();
            com.alibaba.android.arouter.launcher.ARouter.printStackTrace();
        }
        if (debugMode)
        {
            final com.orhanobut.logger.PrettyFormatStrategy logConfig = com.orhanobut.logger.PrettyFormatStrategy.newBuilder()
                    .showThreadInfo(false)
                    .methodCount(0)
                    .methodOffset(5)
                    .tag("docapp")
                    .build();
            com.orhanobut.logger.Logger.addLogAdapter(new com.orhanobut.logger.AndroidLogAdapter(logConfig));
        }
        // Must run before ARouter.init. If the register method can't be reached or called, it
        // throws IllegalStateException, and the rest of this setup does not run.
        registerRoutes();
        com.alibaba.android.arouter.launcher.ARouter.init((Application) getContext());
        // Logging is on in debug mode or in any environment other than Release and Nnzhys, so a
        // non-debug build pointed at a test environment still logs.
        ApiClient.init(
                ApiClient.builder()
                        .baseUrl(EnvironmentSwitcher.environment.getHostUrl())
                        .cacheDir(new File(getContext().getCacheDir(), "ngrhttp"))// 设置缓存路径
                        .logEnabled(AppBootstrap.isDebugMode() || (EnvironmentSwitcher.environment != DevelopmentEnvironment.Release && EnvironmentSwitcher.environment != DevelopmentEnvironment.Nnzhys))// 调试模式或非正式环境下开启
                        .converterFactory(JsonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                        .bodyFactory(JsonBodyFactory.create())
                        .build()
                        .setTokenInterceptor(new com.ytjojo.http.interceptor.TokenInterceptor()
                        {
                            @Override
                            public String getToken()
                            {
                                // Read on each request, so a token changed in LoginManager takes
                                // effect without rebuilding the client.
                                return LoginManager.getInstance().getAccessToken();
                            }

                            @Override
                            public String getHeaderName()
                            {
                                return "X-Access-Token";
                            }

                            @Override
                            public boolean isTokenExpired(int statusCode, Response response)
                            {
                                // Both 403 and 409 count as an expired token, which leads the
                                // interceptor to the refresh in call(); every other status does
                                // not.
                                return (statusCode == 403 || statusCode == 409) ? true : false;
                            }

                            @Override
                            public HashMap<String, String> getExtraHeaders()
                            {
                                return null;
                            }

                            // Stays on the anonymous object between calls, so a refresh that has
                            // not finished returns the previous value.
                            String token = null;
                            Throwable refreshError = null;

                            // Returns the field straight after subscribing, so a new token is
                            // returned only if refreshToken delivers its value during the
                            // subscribe call. An error delivered during the subscribe call is thrown.
                            @Override
                            public String call()
                                    throws Exception
                            {
                                // Cleared on each call, so an error from an earlier refresh is not
                                // thrown again.
                                refreshError = null;
                                LoginManager.getInstance().refreshToken().subscribe(new io.reactivex.functions.Consumer<String>()
                                {
                                    @Override
                                    public void accept(String value) throws Exception
                                    {
                                        setToken(value);
                                    }

                                    void setToken(String value)
                                    {
                                        token = value;
                                    }
                                }, new io.reactivex.functions.Consumer<Throwable>()
                                {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception
                                    {
                                        handleError(throwable);
                                    }

                                    void handleError(Throwable throwable) throws Exception
                                    {
                                        refreshError = throwable;
                                    }
                                });
                                if (refreshError != null)
                                {
                                    // Wraps the refresh failure as the cause of a checked
                                    // Exception for the interceptor.
                                    throw new Exception(refreshError);
                                }
                                return token;
                            }

                        }));

        // LoginManager must exist before the listener below is added and before the interceptor
        // first asks for a token.
        LoginManager.init(getContext());

        LoginManager.getInstance().addListener(new LoginManager.LoginListener()
        {
            @Override
            public void onLoggedOut()
            {
                ModuleDispatcher.getInstance().dispatchLogout();
            }

            @Override
            public void onLoggedIn(UserInfoResponse userInfo)
            {
                ModuleDispatcher.getInstance().dispatchLogin();
            }
        });

        sysUtil = new AppPrefs(getContext());
        ModuleDispatcher.init();
        // dispatchCreate is queued on the main thread instead of being called here, so modules get
        // onCreate in a later main-thread message, after initComponents has returned.
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread().createWorker().schedule(new Runnable()
        {
            @Override
            public void run()
            {
                ModuleDispatcher.getInstance().dispatchCreate();
            }
        });
        ForegroundMonitor.getInstance(getContext()).addListener(new ForegroundMonitor.Listener()
        {

            @Override
            public void onForeground()
            {
                ModuleDispatcher.getInstance().dispatchForeground();
            }

            @Override
            public void onBackground()
            {
                ModuleDispatcher.getInstance().dispatchBackground();
            }

            // Rebuilds login state from storage. LoginManager restores first, then
            // AppSession.restore reads tokenId and clientId. Both headers are set from those
            // values before the modules are told and the launcher activity is started again.
            @Override
            public void onRestore()
            {
                LoginManager.getInstance().restoreSession();
                AppSession.getInstance().restore();
                ApiClient.getInstance().addHeader("X-Access-Token", LoginManager.getInstance().getAccessToken());
                ApiClient.getInstance().addHeader("X-Client-Id", AppSession.clientId);
                ModuleDispatcher.getInstance().dispatchRestore();

                launchMainActivity();
            }
        });
        HmsPushManager.getInstance().initHms((Application) appContext);
        // The constructor also sets AppSession's static instance, which onRestore and other code
        // read through getInstance.
        appSession = new AppSession(getContext());
        config = new Config(getContext());

        // Started after the session and config objects exist, as the last step before setup is
        // marked done.
        getContext().startService(new Intent(getContext(), DataInitService.class));
        initialized = true;
    }

    /**
     * Route classes that ARouter's RouteProcessor writes at build time (module "app") and those
     * of arouter-api itself. With no dex to scan on this host, ARouter cannot find them, so they
     * are registered by name before ARouter.init, through LogisticsCenter's register(String).
     */
    static final String[] ROUTE_CLASSES = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$app",
    };

    /**
     * Looks up LogisticsCenter's register(String) by reflection, makes it accessible, and calls it
     * statically for each name in ROUTE_CLASSES in array order. Any ReflectiveOperationException,
     * including one thrown inside register, becomes an IllegalStateException.
     */
    private static void registerRoutes()
    {
        try
        {
            java.lang.reflect.Method register = com.alibaba.android.arouter.core.LogisticsCenter.class
                    .getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String className : ROUTE_CLASSES)
            {
                register.invoke(null, className);
            }
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("cannot register the ARouter routes", e);
        }
    }

    /**
     * Finds this package's launcher activity by querying ACTION_MAIN with CATEGORY_LAUNCHER
     * limited to the package, takes the first match, and starts it, so a restored process opens at
     * its entry screen.
     */
    private void launchMainActivity()
    {
        String appPackageName = getContext().getPackageName();
        try
        {
            PackageInfo pi = getContext().getPackageManager().getPackageInfo(appPackageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            resolveIntent.setPackage(pi.packageName);

            List<ResolveInfo> apps = getContext().getPackageManager().queryIntentActivities(resolveIntent, 0);

            ResolveInfo ri = apps.iterator().next();
            if (ri != null)
            {
                String packagename = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK is needed because the start comes from the application context;
                // combined with CLEAR_TASK, it removes every activity already in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                ComponentName cn = new ComponentName(packagename, className);

                intent.setComponent(cn);

                getContext().startActivity(intent);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the own package can't be found, the trace is printed and no activity is started.
            e.printStackTrace();
        }
    }

    public String getAppKey()
    {
        return appKey;
    }

    /**
     * Requires init2 to have run, since getInstance returns null before that.
     */
    public static Resources getResources2()
    {
        return AppBootstrap.getInstance().getContext().getResources();
    }

    public static AppBootstrap getInstance()
    {
        return instance;
    }

    public Context getContext()
    {
        return appContext;
    }


    /**
     * Does nothing until storage permission is granted, so callers can call again after asking for
     * it. Once past that check, x5Initialized makes every later call a no-op.
     */
    public void initX5Environment()
    {
        if (x5Initialized)
        {
            return;
        }
        boolean hasPerm = com.yanzhenjie.permission.AndPermission.hasPermission(getContext(), PermissionUtils.storagePermissions);
        if (!hasPerm)
        {
            return;
        }
        dictionaryUtil = new DictionaryUtil(getContext());
        // Asks TBS whether a core download is needed before initialization; the listener below
        // logs download and install progress.
        TbsDownloader.needDownload(getContext(), false);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback()
        {
            @Override
            public void onCoreInitFinished()
            {

            }

            @Override
            public void onViewInitFinished(boolean isX5Core)
            {
                Log.d("app", " onViewInitFinished is " + isX5Core);
            }
        };
        QbSdk.setTbsListener(new TbsListener()
        {
            @Override
            public void onDownloadFinish(int i)
            {
                Log.d("apptbs", "onDownloadFinish");
            }

            @Override
            public void onInstallFinish(int i)
            {
                Log.d("apptbs", "onInstallFinish");
            }

            @Override
            public void onDownloadProgress(int i)
            {
                Log.d("apptbs", "onDownloadProgress:" + i);
            }
        });
        // The pre-init callback only logs whether the X5 core is the one in use.
        QbSdk.initX5Environment(getContext(), cb);
        EventStatistics.init(getContext());
        x5Initialized = true;
    }

    public String getCacheDir2()
    {
        return cacheDir;
    }
}
